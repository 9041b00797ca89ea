package com.solralix.snake.entity.db;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * System notice: its text and time.
 */
public class LocalSystem extends LocalMessage implements Serializable {
	private static final long serialVersionUID = -4725390105307950916L;
	private String content;
	private long time;

	/**
	 * Never returns null: a missing content reads as an empty string.
	 */
	public String getContent() {
		if (content == null) {
			content = "";
		}
		return content;
	}

	public long getTime() {
		return time;
	}

	@Override
	public void fillThis(JSONObject jsonObject) {
		content = jsonObject.optString("content");
		time = jsonObject.optLong("time");
	}

	/**
	 * Same parsing from raw JSON text. Malformed text is only printed, and all fields stay
	 * unchanged.
	 */
	public void fillThis(String string) {
		try {
			fillThis(new JSONObject(string));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
