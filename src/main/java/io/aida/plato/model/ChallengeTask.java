/*
 * Builds a read-only challenge task from a JSON object, keeping the raw JSON text in the parent
 * and giving typed fields defaults when keys are missing. The position value becomes the sort
 * order for the ordered-model parent. Scoring combines the task's points with a submission.
 * Non-quiz tasks give their full points, and quiz tasks give points in proportion to the questions
 * answered correctly or left ungraded.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import java.util.List;

import org.json.JSONObject;

public class ChallengeTask extends OrderedModel<ChallengeTask> {

	private final String id;
	private final String title;
	private final int points;
	private final String description;
	private final int position;
	private final int challengeType;
	private final QuestionBank questionBank;
	private final Location location;
	private final String qrCodeText;
	private final int checkinRadius;

	public ChallengeTask(JSONObject json){
		super(json.toString());
		id = Json.getString(json, "id");
		title = Json.getString(json, "title");
		points = Json.getInt(json, "points", 0);
		description = Json.getString(json, "description");
		position = Json.getInt(json, "position", 0);
		challengeType = Json.getInt(json, "challenge_type", 0);
		// Without a checkin_radius key the radius defaults to 10.
		checkinRadius = Json.getInt(json, "checkin_radius", 10);
		qrCodeText = Json.getString(json, "qr_code_text");
		// A missing question_bank becomes a bank built from an empty object, so question lookups
		// never meet a null bank.
		questionBank = new QuestionBank(Json.getObject(json, "question_bank", new JSONObject()));

		// The location key is read twice. A task without one keeps a null location, so callers of
		// getLocation must check for null.
		location = Json.getObject(json, "location", null) != null
				? new Location(Json.getObject(json, "location", null))
				: null;
	}

	public int getCheckinRadius(){
		return checkinRadius;
	}

	// quiz tasks earn the share of the points that matches the share of correct answers
	public int computeScore(TaskSubmission submission){
		if (! isQuizTask()){
			return points;
		}
		QuestionList questions = getQuestions();
		int corrects = 0;
		for (Question q: questions){
			// getAnswer gives an empty answer rather than null for an unanswered question, so this
			// loop needs no null check.
			List<String> answerOptions = submission.getAnswer(q.getId()).getOptions();
			if (q.isUngraded() || q.isCorrect(answerOptions)){
				corrects++;
			}
		}
		// Example: 3 of 4 questions right with 10 points gives 0.75 * 10 = 7.5, which rounds to 8.
		// With no questions the division yields NaN, which Math.round turns into 0.
		return (int)Math.round(
				new Double(corrects) / new Double(questions.size())
					* new Double(points)
		);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public Location getLocation(){
		return location;
	}

	public String getQrCodeText(){
		return qrCodeText;
	}

	@Override
	public int getSortOrder() {
		return position;
	}

	public boolean isQuizTask(){
		// Only challenge type 2 is scored per question; every other type earns its full points.
		return challengeType == 2;
	}

	public int getQuestionCount(){
		return questionBank.getQuestions().size();
	}

	public QuestionList getQuestions() {
		return questionBank.getQuestions();
	}

	public boolean isTypeThreeTask() {
		return challengeType == 3;
	}

	public boolean isTypeZeroTask() {
		return challengeType == 0;
	}

	public boolean isTypeOneTask(){
		return challengeType == 1;
	}

	public boolean hasPoints() {
		return points != 0;
	}
}
