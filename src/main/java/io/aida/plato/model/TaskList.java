/*
 * Parses challenge tasks from a JSON array in array order; copy returns a new list holding the
 * same task objects.
 */
package io.aida.plato.model;

import io.aida.plato.components.list.BaseList;
import io.aida.plato.util.Json;

import org.json.JSONArray;

public class TaskList extends BaseList<ChallengeTask> {

	public TaskList(){}

	@Override
	public BaseList<ChallengeTask> copy() {
		TaskList c = new TaskList();
		c.addAll(this);
		return c;
	}

	public TaskList(JSONArray array){
		for (int i = 0, len = array.length(); i < len; i++){
			add(new ChallengeTask(Json.getObject(array, i)));
		}
	}
}
