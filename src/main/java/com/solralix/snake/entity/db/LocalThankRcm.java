/*
 * Holds a thank-you-for-recommending message parsed from JSON: the time, a SingModel built from
 * the sing object, and a UserModel built from the object read for the recommender. Both fillThis
 * overloads share these steps, and the String one parses the text first. recommentCount is kept
 * through its accessors, and ThankRcmdDBModel has a matching column.
 */
package com.solralix.snake.entity.db;

import com.solralix.snake.entity.SingModel;
import com.solralix.snake.entity.UserModel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalThankRcm extends LocalMessage implements Serializable{

	private static final long serialVersionUID = 7529848426604306457L;

	private int recommentCount;
	
	private long time;
	
	private SingModel singModel;
	
	private UserModel recommender;

	public int getRecommentCount() {
		return recommentCount;
	}

	public void setRecommentCount(int recommentCount) {
		this.recommentCount = recommentCount;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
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

	/**
	 * Malformed text is caught and printed before any field changes.
	 */
	public void fillThis(String string) {
		
		try {
			JSONObject jsonObject = new JSONObject(string);
			time = jsonObject.optLong("time");
			JSONObject jsonObject2 = jsonObject.optJSONObject("sing");
			if (jsonObject2!= null) {
				singModel = new SingModel();
				singModel.fillThis(jsonObject2);
			}
			jsonObject2 = jsonObject.optJSONObject("recommeder");
			if (jsonObject2!=null) {
				recommender = new UserModel();
				recommender.fillThis(jsonObject2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void fillThis(JSONObject jsonObject) {
		
		// time is overwritten on every call and becomes 0 when the key is absent.
		time = jsonObject.optLong("time");
		JSONObject jsonObject2 = jsonObject.optJSONObject("sing");
		// singModel is built only when the sing object exists. Otherwise it keeps any earlier
		// value, which is null on a fresh instance; the recommender step below behaves the same
		// way.
		if (jsonObject2!= null) {
			singModel = new SingModel();
			singModel.fillThis(jsonObject2);
		}
		jsonObject2 = jsonObject.optJSONObject("recommeder");
		if (jsonObject2!=null) {
			recommender = new UserModel();
			recommender.fillThis(jsonObject2);
		}
	}

	
}
