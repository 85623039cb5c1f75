/*
 * Parses a quest from JSON with its tasks, cover, title, description, closed flag and time; the
 * tasks come from the challenge_tasks array. Natural order goes by time, newest first.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import java.util.Date;

import org.json.JSONObject;

public class Quest extends JsonModel implements Comparable {

    private final String identity;
    private final CoverConfig cover;
    private final String title;
    private final String description;
    private final boolean closed;
    private final Date time;
    private final TaskList tasks;

    @Override
    public int compareTo(Object another) {
        // The argument is cast to Quest, so comparing with any other type throws
        // ClassCastException.
        return compareByTime((Quest)another);
    }

    public Quest(JSONObject json) {
        super(json.toString());
        identity = Json.getString(json, "identity");
        tasks = new TaskList(Json.getArray(json, "challenge_tasks"));
        cover = new CoverConfig(Json.getArray(json, "cover"));
        title = Json.getString(json, "title");
        description = Json.getString(json, "description");
        closed = Json.getBoolean(json, "is_closed", false);
        time = Json.getDate(json, "time");
    }

    public String getIdentity() {
        return identity;
    }

    public CoverConfig getCover(){
        return cover;
    }

    public boolean hasCover() {
        return !cover.isEmpty();
    }

    public String getTitle() {
        return title;
    }

    public TaskList getTasks() {
        return tasks;
    }

    public int compareByTime(Quest other) {
        // Example: a quest at noon compared with one at 13:00 gives 1, placing the earlier quest
        // after the later one. A null time on this quest throws NullPointerException.
        return this.time.equals(other.time)
                ? 0 : time.before(other.time)
                ? 1 : -1;
    }
}
