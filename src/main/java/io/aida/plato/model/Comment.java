/*
 * Parses a comment from JSON and exposes it both as a feed item and as an identifiable entity,
 * with defaults for missing text, user and vote counts. Natural ordering goes by time with newer
 * comments first, while equality and hashing go by id. getTime delegates to getDate and
 * getIdentity to getId, so each pair always agrees.
 */
package io.aida.plato.model;

import io.aida.plato.app.R;
import io.aida.plato.util.Json;

import java.util.Date;

import org.json.JSONObject;

public class Comment extends JsonModel implements FeedItem, Identifiable{

	private final String text;
	private final String id;
	private final User user;
	private final int upVotes;
	private final int downVotes;
	private final int netVotes;
	private final Date time;

	public Comment(JSONObject json){
		super(json.toString());
		text = Json.getString(json, "text", "");
		id = Json.getString(json, "id");
		// A missing user object yields a User built from an empty JSON object, so getUserName does
		// not meet a null user.
		user = new User(Json.getObject(json, "user", new JSONObject()));
		upVotes = Json.getInt(json, "up_votes", 0);
		downVotes = Json.getInt(json, "down_votes", 0);
		netVotes = Json.getInt(json, "net_votes", 0);
		time = Json.getDate(json, "time");
	}

	@Override
	public String getIdentity() {
		return this.getId();
	}

	public int getNetVotes() {
		return this.netVotes;
	}

	public String getText(){
		return text;
	}

	public User getUser(){
		return user;
	}

	@Override
	public Date getDate() {
		return time;
	}

	@Override
	public Date getTime() {
		return getDate();
	}

	@Override
	public String getBody() {
		return text;
	}

	@Override
	public String getUserName() {
		return user.getName();
	}

	@Override
	public int getDefaultAvatarResId() {
		return R.drawable.profile_default;
	}

	@Override
	public String getTypeName() {
		return "Comment";
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public int compareTo(Object another) {
		// Comparing with anything that is not a Comment throws a RuntimeException.
		if (!(another instanceof Comment)) throw new RuntimeException("Incompatible comparison");
		Comment other = (Comment)another;
		// Newer comments sort first, because an earlier comment returns 1. Example: a comment at
		// 10:00 compared with one at 11:00 gives 1. A null time on this comment throws
		// NullPointerException.
		return this.getDate().equals(other.getDate())
			? 0 : this.getDate().before(other.getDate())
			? 1 : -1;
	}

	/**
	 * Equality is by id. A comment without an id equals only itself, and no other kind of item
	 * equals a comment.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		if (getId() != null && obj instanceof Comment){
			return getId().equals(((Comment) obj).getId());
		}
		else {
			return false;
		}
	}

	/**
	 * By id, as equality is. A comment without an id equals only itself, so the parent hash serves.
	 */
	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : super.hashCode();
	}

}
