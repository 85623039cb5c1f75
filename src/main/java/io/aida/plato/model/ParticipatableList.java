/*
 * A list of participatable items with linear lookups by item id and by member user id. Each lookup
 * returns the first match or null.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings("serial")
public class ParticipatableList extends ArrayList<Participatable> {

	public ParticipatableList() {
		super();
	}

	public ParticipatableList(Collection<? extends Participatable> collection) {
		super(collection);
	}

	public Participatable findById(String id) {
		for (Participatable item : this){
			// equals is called on the stored id, so a stored null id throws, while a null argument
			// simply never matches.
			if (item.getId().equals(id))
				return item;
		}
		return null;
	}

	public Participatable findByUserId(String userId) {
		for (Participatable item : this){
			for(User user : item.getUsers()) {
				if (user.getId().equals(userId))
					return item;
			}
		}
		return null;
	}
}
