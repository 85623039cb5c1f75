/*
 * Reads a quiz question's id, grading flag and correct options from JSON, and checks an answer
 * against those options.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A quiz question with its correct options, each kept in its string form as QuizOption keeps
 * the answered ones.
 */
public class Question extends JsonModel {

    private final String id;
    private final boolean ungraded;
    private final List<String> correctOptions;

    /**
     * A missing "is_ungraded" counts as graded.
     */
    public Question(JSONObject json) {
        super(json.toString());
        id = Json.getString(json, "id");
        ungraded = Json.getBoolean(json, "is_ungraded", false);
        JSONArray options = Json.getArray(json, "correct_options");
        correctOptions = new ArrayList<>();
        for (int i = 0; i < options.length(); i++) {
            try {
                // Each option is stored in its string form, so a numeric 2 and a text "2" both
                // become "2" and match an answer of "2".
                correctOptions.add(options.get(i).toString());
            }
            catch (JSONException ex) {
                // ignore
            }
        }
    }

    public String getId() {
        return id;
    }

    public boolean isUngraded() {
        return ungraded;
    }

    /**
     * Correct when the answered options are exactly the correct options, in any order.
     */
    public boolean isCorrect(List<String> answerOptions) {
        // Both sides become sets, so order and duplicates are ignored: correct ["1","2"] and
        // answer ["2","1","1"] match, while ["1"] does not.
        return new HashSet<>(correctOptions).equals(new HashSet<>(answerOptions));
    }
}
