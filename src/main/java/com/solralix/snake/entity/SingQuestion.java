package com.solralix.snake.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A learn-to-sing question: its text, counters, the answer video (SingAnswer) and the user who
 * answered it. answer and answerUser stay null until the server sends them.
 */
public class SingQuestion implements Serializable {
	private static final long serialVersionUID = 5216190432957326071L;
	private long id;
	private String content;
	private int sameCount;
	private int viewCount;
	private int upCount;
	private int shareCount;
	private int commentCount;
	private SingAnswer answer;
	private UserInfo answerUser;

	public long getId() {
		return id;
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

	public int getSameCount() {
		return sameCount;
	}

	public void setSameCount(int sameCount) {
		this.sameCount = sameCount;
	}

	public int getViewCount() {
		return viewCount;
	}

	public int getUpCount() {
		return upCount;
	}

	public void setUpCount(int upCount) {
		this.upCount = upCount;
	}

	public int getShareCount() {
		return shareCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public SingAnswer getAnswer() {
		return answer;
	}

	public UserInfo getAnswerUser() {
		return answerUser;
	}

	/**
	 * A null json changes nothing. answer and answerUser are replaced only when "answer" and
	 * "answerUser" are objects.
	 */
	public void fillThis(JSONObject json) {
		if (json != null) {
			id = json.optLong("id");
			content = json.optString("content");
			sameCount = json.optInt("sameCount");
			viewCount = json.optInt("viewCount");
			upCount = json.optInt("upCount");
			shareCount = json.optInt("shareCount");
			commentCount = json.optInt("commentCount");
			JSONObject answerJson = json.optJSONObject("answer");
			if (answerJson != null) {
				answer = new SingAnswer();
				answer.fillThis(answerJson);
			}
			JSONObject userJson = json.optJSONObject("answerUser");
			if (userJson != null) {
				answerUser = new UserInfo();
				answerUser.fillThis(userJson);
			}
		}
	}
}
