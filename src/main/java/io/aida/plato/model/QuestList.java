/*
 * Parses quests from a JSON array in array order; copy returns a new list holding the same quest
 * objects.
 */
package io.aida.plato.model;

import io.aida.plato.components.list.BaseList;
import io.aida.plato.util.Json;

import org.json.JSONArray;

public class QuestList extends BaseList<Quest> {

	public QuestList(){}

	@Override
	public BaseList<Quest> copy() {
		QuestList c = new QuestList();
		c.addAll(this);
		return c;
	}

	public QuestList(JSONArray array){
		for (int i = 0, len = array.length(); i < len; i++){
			add(new Quest(Json.getObject(array, i)));
		}
	}
}
