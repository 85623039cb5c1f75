/*
 * Wraps one submitted task: its task id, photo URL, completion flag, and answers keyed by question
 * id. The task id serves as the entity key. Answers are looked up one question at a time and
 * returned as QuizOption objects.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskSubmission extends Entity{

    private final String taskId;
    private final JSONObject assessmentAnswers;
    private final String photoUrl;
    private final Boolean complete;

    private boolean submitted = false;

    public TaskSubmission(JSONObject json) {
        super(json.toString());
        this.taskId = Json.getString(json, "challenge_task_id");
        this.photoUrl = Json.getString(json, "photo_url");
        // A missing assessment_answers becomes an empty object, so getAnswer finds no key and
        // returns an empty answer.
        this.assessmentAnswers = Json.getObject(json, "assessment_answers", new JSONObject());
        this.complete = Json.getBoolean(json, "is_complete", false);
    }

    public JSONObject getAssessmentAnswers() {
        return assessmentAnswers;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public String getKey() {
        return this.taskId;
    }

    public Boolean isComplete(){
        return complete;
    }

    // returns an empty answer when none was given for the key
    public QuizOption getAnswer(String key){
        Iterator<String> iterator = assessmentAnswers.keys();
        try {
            while (iterator.hasNext()){
                String k = iterator.next();
                if (k.equals(key)){
                    // Each answer value must be a JSON object, or the cast throws
                    // ClassCastException. JSON errors from get are rethrown unchecked.
                    return new QuizOption((JSONObject)assessmentAnswers.get(k));
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return new QuizOption(new JSONObject());
    }
}
