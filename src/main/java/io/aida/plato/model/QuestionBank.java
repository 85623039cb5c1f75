/*
 * Holds the questions of a quiz task, parsed in order into a QuestionList when the bank is built.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import org.json.JSONObject;

/**
 * The questions of a quiz task, from "questions". An empty bank has an empty list.
 */
public class QuestionBank {

    private final QuestionList questions;

    public QuestionBank(JSONObject json) {
        questions = new QuestionList(Json.getArray(json, "questions"));
    }

    public QuestionList getQuestions() {
        return questions;
    }
}
