/*
 * Base of the JSON-backed models: subclasses pass their source text up and read their own fields
 * from it.
 */
package io.aida.plato.model;

/**
 * Keeps the JSON text a model was built from. toString gives that text back, and two models are
 * equal when they are of the same class and were built from the same text.
 */
public abstract class JsonModel {

    private final String json;

    public JsonModel(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // This compares text, so the same content with keys in another order or with different
        // spacing is not equal.
        return json.equals(((JsonModel) obj).json);
    }

    @Override
    public int hashCode() {
        return json.hashCode();
    }
}
