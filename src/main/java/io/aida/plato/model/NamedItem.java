/*
 * Parses an item with an id, a name and an image URL from JSON, orders items by the initial of
 * their name, and matches them against a search term.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;
import io.aida.plato.util.StringUtils;

import org.json.JSONObject;

public class NamedItem extends JsonModel implements Searchable, Comparable{

	private final String id;
	private final String name;
	private final String imageUrl;


	@Override
	public int compareTo(Object obj) {
		NamedItem otherItem = (NamedItem)obj;
		return compareByName(otherItem);
	}

	public NamedItem(JSONObject json){
		super(json.toString());
		this.id = Json.getString(json, "id");
		this.name = Json.getString(json, "name");
		this.imageUrl = Json.getString(json, "image_url");
	}

	public String getId(){
		return this.id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getName(){
		return this.name;
	}

	public int compareByName(NamedItem otherItem) {
		// Only the upper-cased first letters are compared, so "apple" and "Avocado" compare equal.
		// An empty or null name throws.
		char letter = getName().toUpperCase().charAt(0);
		char otherLetter = otherItem.getName().toUpperCase().charAt(0);
		if (letter != otherLetter)
			return letter < otherLetter ? -1 : 1;
		else // same first letter
			return 0;
	}

	@Override
	public boolean matches(String searchTerm) {
		// An empty search term matches every item. Any other term is matched as a case-insensitive
		// substring of the name.
		return StringUtils.isEmpty(searchTerm) ||
				getName().toLowerCase().contains(searchTerm.toLowerCase());
	}
}
