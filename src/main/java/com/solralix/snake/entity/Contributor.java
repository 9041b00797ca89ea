package com.solralix.snake.entity;

import org.json.JSONObject;

/**
 * One contributor of a sing (PlayAddition "contributors"): the user who helped it along.
 */
public class Contributor {
	private UserModel user;

	/**
	 * Never returns null: an empty UserModel is created on the first read when none is set.
	 */
	public UserModel getUser() {
		if (user == null) {
			user = new UserModel();
		}
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}

	/**
	 * A null json changes nothing. The user is read from "user" and replaced only when it is an
	 * object.
	 */
	public void fillThis(JSONObject json) {
		if (json != null) {
			JSONObject userJson = json.optJSONObject("user");
			if (userJson != null) {
				user = new UserModel();
				user.fillThis(userJson);
			}
		}
	}
}
