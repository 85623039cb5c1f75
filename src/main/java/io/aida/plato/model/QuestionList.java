/*
 * The questions of a bank in JSON array order; QuestionBank builds it from its "questions" array.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import java.util.ArrayList;

import org.json.JSONArray;

@SuppressWarnings("serial")
public class QuestionList extends ArrayList<Question> {

    /**
     * One Question per element, in array order.
     */
    public QuestionList(JSONArray array) {
        for (int i = 0, len = array.length(); i < len; i++) {
            add(new Question(Json.getObject(array, i)));
        }
    }
}
