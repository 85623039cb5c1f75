/*
 * Holds an answer as a list of option strings read from the options array, plus an answer text.
 * getKey always returns null.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizOption extends Entity{
    private List<String> options;
    private final String answerText;

    public QuizOption(JSONObject json) {
        super(json.toString());
        JSONArray options = Json.getArray(json, "options");

        this.options = new ArrayList<>();
        for (int i = 0; i < options.length(); i ++){
            try {
                // Each element is stored through toString, so numbers become strings. An element
                // that get fails to read is skipped rather than failing the whole answer.
                this.options.add(options.get(i).toString());
            }
            catch (JSONException ex){
                // ignore
            }
        }

        this.answerText = Json.getString(json, "answer_text");
    }

    public List<String> getOptions() {
        return options;
    }

    @Override
    public String getKey() {
        return null;
    }
}
