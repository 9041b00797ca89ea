/*
 * Builds a comment message from JSON. The comment body goes into a Comment, the nested
 * singQuestion object supplies sqId and sqName, and the nested sing object supplies sid and sname.
 * Both fillThis overloads run the same steps: one on a parsed JSONObject, the other on raw text it
 * parses first.
 */
package com.solralix.snake.entity.db;

import com.solralix.snake.entity.Comment;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalComment extends LocalMessage implements Serializable{

	private static final long serialVersionUID = -2056311680717381290L;
	private Comment comment;
	private long sid;
	private String sname;
	private long sqId;
	private String sqName;
	
	public long getSid() {
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public long getSqId() {
		return sqId;
	}

	public void setSqId(long sqId) {
		this.sqId = sqId;
	}

	public String getSqName() {
		return sqName;
	}

	public void setSqName(String sqName) {
		this.sqName = sqName;
	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	/**
	 * Each call replaces comment with a fresh Comment. The sqId, sqName, sid and sname fields are
	 * overwritten only when their nested object exists, so refilling an instance can keep values
	 * from an earlier JSON.
	 */
	@Override
	public void fillThis(JSONObject jsonObject) {
		comment = new Comment();
		comment.fillThis(jsonObject);
		JSONObject jsonObject2 = jsonObject.optJSONObject("singQuestion");
		if (jsonObject2!=null) {
			// Within a present nested object, optLong gives 0 for a missing id and optString gives
			// an empty string for a missing name.
			this.setSqId(jsonObject2.optLong("id"));
			this.setSqName(jsonObject2.optString("name"));
		}
		jsonObject2 = jsonObject.optJSONObject("sing");
		if (jsonObject2!=null) {
			this.setSid(jsonObject2.optLong("id"));
			this.setSname(jsonObject2.optString("name"));
		}
	}

	/**
	 * Text that is not valid JSON makes the JSONObject constructor throw before any assignment.
	 * The exception is printed and every field keeps its prior value.
	 */
	public void fillThis(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			comment = new Comment();
			comment.fillThis(jsonObject);
			JSONObject jsonObject2 = jsonObject.optJSONObject("singQuestion");
			if (jsonObject2!=null) {
				this.setSqId(jsonObject2.optLong("id"));
				this.setSqName(jsonObject2.optString("name"));
			}
			jsonObject2 = jsonObject.optJSONObject("sing");
			if (jsonObject2!=null) {
				this.setSid(jsonObject2.optLong("id"));
				this.setSname(jsonObject2.optString("name"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
