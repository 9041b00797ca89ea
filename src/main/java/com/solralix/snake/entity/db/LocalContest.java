/*
 * Holds a contest message parsed from JSON by copying keys content, cid, time, name and hmid into
 * content, gameId, time, cotestName and hmid. The JSONObject overload reads a parsed object
 * directly. The String overload parses first and stops on a JSONException.
 */
package com.solralix.snake.entity.db;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalContest extends LocalMessage implements Serializable{

	private static final long serialVersionUID = 4855380243771233317L;
	
	private String content;
	
	private long gameId;
	
	private long time;

	private String cotestName;
	
	private long hmid;
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}

	public long getGameId() {
		return gameId;
	}

	public void setGameId(long gameId) {
		this.gameId = gameId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getCotestName() {
		return cotestName;
	}

	public void setCotestName(String cotestName) {
		this.cotestName = cotestName;
	}

	public long getHmid() {
		return hmid;
	}

	public void setHmid(long hmid) {
		this.hmid = hmid;
	}

	@Override
	public void fillThis(JSONObject jsonObject) {
		content = jsonObject.optString("content");
		// The JSON key for gameId is cid. Absent numeric keys become 0 and absent strings become
		// an empty string, so every field is overwritten on each call.
		gameId = jsonObject.optLong("cid");
		time = jsonObject.optLong("time");
		cotestName = jsonObject.optString("name");
		hmid = jsonObject.optLong("hmid");
	}

	/**
	 * Malformed text throws in the JSONObject constructor before any assignment, so the exception
	 * is printed and all five fields keep their earlier values.
	 */
	public void fillThis(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			content = jsonObject.optString("content");
			gameId = jsonObject.optLong("cid");
			time = jsonObject.optLong("time");
			cotestName = jsonObject.optString("name");
			hmid = jsonObject.optLong("hmid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	

}
