/*
 * Wraps org.json lookups in methods that return defaults instead of throwing, and turns parse
 * failures into unchecked exceptions. getDate normalises the zone and then tries each of
 * DATE_FORMATS with SimpleDateFormat, in order.
 */
package io.aida.plato.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads JSON without checked exceptions. A missing key or a JSON null gives the default (null,
 * 0 or the one passed in); a missing array gives an empty array.
 */
public class Json {

    /**
     * The date forms read by getDate: ISO 8601 with or without milliseconds, the zone as "Z" or
     * an offset, for example "2017-05-01T10:00:00.000Z" or "2017-05-01T15:30:00+05:30".
     */
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ"};

    /**
     * Text that is not a JSON object throws IllegalArgumentException.
     */
    public static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            // Wrapped in an unchecked exception so callers need no try block. The JSONException
            // stays as the cause.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Null when the element is null or not an object.
     */
    public static JSONObject getObject(JSONArray array, int index) {
        return array.optJSONObject(index);
    }

    public static JSONObject getObject(JSONObject json, String key, JSONObject defaultValue) {
        JSONObject value = json.optJSONObject(key);
        return value != null ? value : defaultValue;
    }

    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        // isNull is true both for a missing key and for JSON null. Without this check, optString
        // would return the text "null" for a JSON null.
        if (json.isNull(key)) {
            return defaultValue;
        }
        // Numbers and booleans come back as text, so 5 gives "5".
        return json.optString(key, defaultValue);
    }

    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        // optInt also reads numeric strings and doubles. A double such as 2.9 gives 2.
        return json.optInt(key, defaultValue);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        // optBoolean also accepts the strings "true" and "false".
        return json.optBoolean(key, defaultValue);
    }

    /**
     * An empty array, never null, when the key is missing or not an array.
     */
    public static JSONArray getArray(JSONObject json, String key) {
        JSONArray value = json.optJSONArray(key);
        return value != null ? value : new JSONArray();
    }

    /**
     * Null when the key is missing or the text is not in one of the DATE_FORMATS.
     */
    public static Date getDate(JSONObject json, String key) {
        String text = getString(json, key);
        if (text == null) {
            return null;
        }
        // "Z" and "+05:30" become "+0000" and "+0530", the forms SimpleDateFormat reads with Z.
        String normalized = text.endsWith("Z")
                ? text.substring(0, text.length() - 1) + "+0000"
                : text.replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        // The form with milliseconds is tried first. Text without milliseconds fails it at the
        // missing "." and is read by the second form.
        for (String format : DATE_FORMATS) {
            try {
                // A new SimpleDateFormat is made each time, because sharing one across threads is
                // unsafe. For example, "2017-05-01T10:00:00Z" becomes "2017-05-01T10:00:00+0000",
                // fails the first form and is read by the second.
                return new SimpleDateFormat(format, Locale.US).parse(normalized);
            } catch (ParseException e) {
                // try the next form
            }
        }
        // Reached only when neither form matches, so badly formed text gives null rather than an
        // exception.
        return null;
    }
}
