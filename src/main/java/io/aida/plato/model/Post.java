/*
 * Parses a blog post from JSON into a title, content, cover, creators, time, likes, comment count,
 * top likers and an optional location. Likes and comments arrive as nested objects holding a
 * count. When either is missing, a default object with count 0 is built, so both counts fall back
 * to zero. Every post returns sort order 0, so position plays no part in ordering posts.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;
import io.aida.plato.util.JsonBuilder;

import java.util.Date;

import org.json.JSONObject;

public class Post extends OrderedModel<Post> implements Reactable {

	private final String title;
	private final String content;
	private final CoverConfig cover;
	private final String identity;
	private final UserList creators;
	private final Date time;
	private final LikeSummary likes;
	private final int commentCount;
	private final UserList topLikers;
	private final Location location;

	public Post(JSONObject json){
		super(json.toString());
		title = Json.getString(json, "title", "");
		content = Json.getString(json, "content", "");
		cover = new CoverConfig(Json.getArray(json, "cover"));
		identity = Json.getString(json, "identity");
		creators = new UserList(Json.getArray(json, "creators"));
		time = Json.getDate(json, "time");
		likes = new LikeSummary(Json.getObject(json, "likes", new JsonBuilder().put("count", 0).build()));
		JSONObject locationObj = Json.getObject(json, "location", null);
		location = locationObj != null ? new Location(locationObj) : null;
		// The comment count is read from the count key inside the comments object, not from a
		// top-level key.
		commentCount = Json.getInt(
				Json.getObject(json, "comments", new JsonBuilder().put("count", 0).build()),
				"count",
				0);
		topLikers = new UserList(Json.getArray(json, "top_likers"));
	}

	public Location getLocation(){
		return this.location;
	}

	@Override
	public int getLikeCount(){
		return likes.getCount();
	}

	@Override
	public int getCommentCount(){
		return commentCount;
	}

	public Date getTime(){
		return time;
	}

	@Override
	public String getIdentity(){
		return identity;
	}

	public String getTitle(){
		return title;
	}

	public String getContent(){
		return content;
	}

	public boolean hasCover(){
		// A cover counts as present only when it holds at least one item.
		return cover != null && cover.getItems().size() > 0;
	}

	public CoverConfig getCover(){
		return cover;
	}

	public User getFirstCreator(){
		// Returns null when the creators list is empty.
		return creators.size() > 0 ? creators.get(0) : null;
	}

	@Override
	public int getSortOrder() {
		return 0;
	}

	@Override
	public UserList getTopLikers() {
		return topLikers;
	}
}
