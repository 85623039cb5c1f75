/*
 * Wraps an audience JSON object and keeps only its text, for equality and hashing.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/**
 * The audience a timed item is meant for. Two audiences built from the same JSON are equal.
 */
public class Audience extends JsonModel {

    public Audience(JSONObject json) {
        super(json.toString());
    }
}
