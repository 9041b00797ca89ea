/*
 * Holds a received-recommendation message parsed from JSON. It keeps the time, the contest name, a
 * SingModel from the sing object, a UserModel from recommender, and one Comment per entry of the
 * cts array. The String and JSONObject overloads of fillThis perform the same steps; the String
 * one parses first and prints any JSONException.
 */
package com.solralix.snake.entity.db;

import com.solralix.snake.data.BaseJsonData;
import com.solralix.snake.entity.Comment;
import com.solralix.snake.entity.SingModel;
import com.solralix.snake.entity.UserModel;
import java.util.ArrayList;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalReceivedRcm extends LocalMessage implements Serializable{

	private static final long serialVersionUID = 1610067502778746709L;
	
	private UserModel user;
	
	private long time;
	
	private String contestName;
	
	private SingModel singModel;
	
	private UserModel recommender;
	
	/**
	 * Starts as an empty list and the fill methods only append to it. Filling the same instance
	 * twice therefore holds each comment twice, and after setComments later fills add to the
	 * caller's list.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();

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

	public String getContestName() {
		return contestName;
	}

	public void setContestName(String contestName) {
		this.contestName = contestName;
	}

	public SingModel getSingModel() {
		return singModel;
	}

	public void setSingModel(SingModel singModel) {
		this.singModel = singModel;
	}

	public UserModel getRecommender() {
		return recommender;
	}

	public void setRecommender(UserModel recommender) {
		this.recommender = recommender;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}

	/**
	 * Text that fails to parse is printed and nothing is filled. Otherwise this follows the
	 * JSONObject overload step for step.
	 */
	public void fillThis(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			time = jsonObject.optLong("time");
			contestName = jsonObject.optString("contestName");
			JSONObject jsonObject2 = jsonObject.optJSONObject("sing");
			if (jsonObject2!=null) {
				singModel = new SingModel();
				singModel.fillThis(jsonObject2);
			}
			jsonObject2 = jsonObject.optJSONObject("recommender");
			if (jsonObject2!=null) {
				recommender = new UserModel();
				recommender.fillThis(jsonObject2);
			}
			JSONArray jsonArray = jsonObject.optJSONArray("cts");
			// The loop runs only when BaseJsonData.isValidateJsonArray accepts what optJSONArray
			// returned, which is null when cts is absent or not an array.
			if (BaseJsonData.isValidateJsonArray(jsonArray)) {
				for (int i = 0; i < jsonArray.length(); i++) {
					Comment comment = new Comment();
					// Unlike ReceivedRcmdDBModel.parseComments, no null check is made here. A
					// non-object element passes null to Comment.fillThis and still adds a Comment.
					comment.fillThis(jsonArray.optJSONObject(i));
					comments.add(comment);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * time and contestName are overwritten on every call, becoming 0 and an empty string when
	 * absent. singModel and recommender keep earlier values when their object is missing.
	 */
	@Override
	public void fillThis(JSONObject jsonObject) {
		time = jsonObject.optLong("time");
		contestName = jsonObject.optString("contestName");
		JSONObject jsonObject2 = jsonObject.optJSONObject("sing");
		if (jsonObject2!=null) {
			singModel = new SingModel();
			singModel.fillThis(jsonObject2);
		}
		jsonObject2 = jsonObject.optJSONObject("recommender");
		if (jsonObject2!=null) {
			recommender = new UserModel();
			recommender.fillThis(jsonObject2);
		}
		JSONArray jsonArray = jsonObject.optJSONArray("cts");
		if (BaseJsonData.isValidateJsonArray(jsonArray)) {
			for (int i = 0; i < jsonArray.length(); i++) {
				Comment comment = new Comment();
				comment.fillThis(jsonArray.optJSONObject(i));
				comments.add(comment);
			}
		}
	}
	
	
}
