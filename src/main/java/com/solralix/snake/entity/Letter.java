/*
 * Holds one message parsed from a JSON object: fillThis copies id, ctype, createTime, status, me
 * and watchTime, and takes the text only for plain-word messages. The getters and setters expose
 * the same fields, and getContent never returns null.
 */
package com.solralix.snake.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class Letter implements Serializable {
	public static final int STATUS_UNREAD = 0;
	public static final int FRIEND = 0;

	public static final int TYPE_WORDS = 0;
	public static final int TYPE_PICTURE = 300;
	public static final int TYPE_AUDIO = 400;
	public static final int TYPE_STICKER = 11000;
	private static final long serialVersionUID = -1824955133126105529L;
	private String uid;
	private long id;
	private String content;
	private long createTime;
	private int status;
	private int ctype;
	private int me;
	private int watchTime;
	
	public void setId(long id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getContent() {
		if (content == null) {
			content = "";
		}
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public int getMe() {
		return me;
	}

	public void setMe(int me) {
		this.me = me;
	}

	public int getWatchTime() {
		return watchTime;
	}

	public void setWatchTime(int watchTime) {
		this.watchTime = watchTime;
	}



	public long getId() {
		return id;
	}

	/**
	 * Null input leaves every field as it was. Absent keys read as 0 through optLong and optInt,
	 * so a partial object resets those fields to 0 rather than keeping the old values.
	 */
	public void fillThis(JSONObject json){
		if(json != null){
			id = json.optLong("id");

			ctype = json.optInt("ctype");

			// Only ctype 0, the same value as TYPE_WORDS, reads content. For 300, 400, 11000 or
			// any other type, content keeps its previous value, which is null on a fresh instance
			// and shows as an empty string through getContent.
			switch (ctype) {
			case 0:
				content = json.optString("content");
				break;

			default:
				break;
			}
			createTime = json.optLong("createTime");
			status = json.optInt("status");
			me = json.optInt("me");
			watchTime = json.optInt("watchTime");
		}
	}
}
