/*
 * Base for response wrappers: it keeps the raw response string, and parseBaseJsonData reads status
 * and message and returns the attachment object only when status is 200. Subclasses call
 * parseBaseJsonData first and then read their own fields from the object it returns; status and
 * message stay unset until that call.
 */
package com.solralix.snake.data;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonData implements Serializable {

	private static final long serialVersionUID = 5934639550418624490L;

	public static final int RESPONSE_STATUS_SUCCESS = 200;

	public static final int RESPONSE_STATUS_NOTLOGIN = 400;

	public static final int RESPONSE_STATUS_SERVER_ERROR = 500;

	private String responseStr;

	private String message;
	
	private int status;

	public BaseJsonData(String jsonStr) {
		responseStr = jsonStr;
	}

	/**
	 * Returns an empty string instead of null before parsing.
	 */
	public String getMessage() {
		if (this.message == null) {
			this.message = "";
		}
		return message;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Returns null for status 400, for any other status besides 200, for a missing attachment and
	 * for text that isn't valid JSON. For example, {"status":500} sets status to 500 and returns
	 * null.
	 */
	public JSONObject parseBaseJsonData() {
		JSONObject object = null;
		try {
			JSONObject json = new JSONObject(responseStr);
			status = json.optInt("status");
			message = json.optString("message");
			switch (status) {
			case RESPONSE_STATUS_SUCCESS:
				object = json.optJSONObject("attachment");
				break;
			case RESPONSE_STATUS_NOTLOGIN:
				object = null;
				break;

			default:
				object = null;
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}

	/**
	 * True only for a non-null array with at least one element.
	 */
	public static boolean isValidateJsonArray(JSONArray array) {
		return array != null && array.length() > 0;
	}
}
