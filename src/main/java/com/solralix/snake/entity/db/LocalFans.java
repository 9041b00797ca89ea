/*
 * Holds a new-follower message parsed from JSON: the time, three int relationship flags, and a
 * nested user object turned into a UserModel. Both fillThis overloads do the same work, one from a
 * JSONObject and one from text parsed first. FansDBModel stores these values as columns.
 */
package com.solralix.snake.entity.db;

import com.solralix.snake.entity.UserModel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalFans extends LocalMessage implements Serializable{

	private static final long serialVersionUID = -8466755621188538821L;
	private UserModel user;
	
	private long time;
	
	private int eachOther;
	
	private int followed;
	
	private int followedMe;

	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getEachOther() {
		return eachOther;
	}

	public void setEachOther(int eachOther) {
		this.eachOther = eachOther;
	}

	public int getFollowed() {
		return followed;
	}

	public void setFollowed(int followed) {
		this.followed = followed;
	}

	public int getFollowedMe() {
		return followedMe;
	}

	public void setFollowedMe(int followedMe) {
		this.followedMe = followedMe;
	}

	@Override
	public void fillThis(JSONObject jsonObject) {
		time = jsonObject.optLong("time");
		// optInt yields 0 for an absent flag, so a missing key reads the same as an explicit 0.
		eachOther = jsonObject.optInt("eachOther");
		followed = jsonObject.optInt("followed");
		followedMe = jsonObject.optInt("followedMe");
		// user is replaced with a new UserModel on every call. When the JSON has no user object,
		// optJSONObject returns null and that null is passed to UserModel.fillThis.
		user = new UserModel();
		user.fillThis(jsonObject.optJSONObject("user"));
	}

	/**
	 * Invalid JSON text is caught and printed before any field is touched, leaving time, the flags
	 * and user unchanged.
	 */
	public void fillThis(String string) {

		try {
			JSONObject jsonObject = new JSONObject(string);
			time = jsonObject.optLong("time");
			eachOther = jsonObject.optInt("eachOther");
			followed = jsonObject.optInt("followed");
			followedMe = jsonObject.optInt("followedMe");
			user = new UserModel();
			user.fillThis(jsonObject.optJSONObject("user"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
}
