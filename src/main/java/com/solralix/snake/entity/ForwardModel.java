package com.solralix.snake.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of a user's forward list: the sing, its latest comments, the entry type (2 = a forward
 * with the user's own words in intro) and that intro.
 */
public class ForwardModel {
	public static final int TYPE_FORWARD = 2;

	private int type;
	private String intro;
	private SingModel sing;
	private ArrayList<Comment> comments;

	public ForwardModel() {
		super();
		this.comments = new ArrayList<Comment>();
	}

	/**
	 * Never returns null: an empty SingModel is created on the first read when none is set.
	 */
	public SingModel getSing() {
		if (sing == null) {
			sing = new SingModel();
		}
		return sing;
	}

	public void setSing(SingModel sing) {
		this.sing = sing;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIntro() {
		if (intro == null) {
			intro = "";
		}
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * A null json changes nothing. The sing comes from "sing", the comments from "comments"
	 * (appended).
	 */
	public void fillThis(JSONObject json) {
		if (json != null) {
			type = json.optInt("type");
			intro = json.optString("intro");
			JSONObject singJson = json.optJSONObject("sing");
			if (singJson != null) {
				sing = new SingModel();
				sing.fillThis(singJson);
			}
			JSONArray array = json.optJSONArray("comments");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					Comment one = new Comment();
					one.fillThis(array.optJSONObject(i));
					comments.add(one);
				}
			}
		}
	}
}
