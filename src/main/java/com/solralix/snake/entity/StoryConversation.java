package com.solralix.snake.entity;

import org.json.JSONObject;

/**
 * One row of the fans/friends conversation list: the other user, the last message and its time,
 * the unread count and whether the row is pinned on top.
 */
public class StoryConversation {
	private UserModel user;
	private int unreadcount;
	private long createTime;
	private String content;
	private boolean top;

	/**
	 * Never returns null: an empty UserModel is created on the first read when none is set.
	 */
	public UserModel getUser() {
		if (user == null) {
			user = new UserModel();
		}
		return user;
	}

	public int getUnreadcount() {
		return unreadcount;
	}

	public void setUnreadcount(int unreadcount) {
		this.unreadcount = unreadcount;
	}

	public long getCreateTime() {
		return createTime;
	}

	/**
	 * Never returns null: a missing content reads as an empty string.
	 */
	public String getContent() {
		if (content == null) {
			content = "";
		}
		return content;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	/**
	 * A null json changes nothing. The user is read from "user"; the top flag is set by the caller
	 * from the array the row came in.
	 */
	public void fillThis(JSONObject json) {
		if (json != null) {
			JSONObject userJson = json.optJSONObject("user");
			if (userJson != null) {
				user = new UserModel();
				user.fillThis(userJson);
			}
			unreadcount = json.optInt("unreadcount");
			createTime = json.optLong("createTime");
			content = json.optString("content");
		}
	}
}
