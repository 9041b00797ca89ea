/*
 * Turns a favorites response into FavData records by joining three parallel attachment arrays,
 * sings, comments and times, by index. It reads the attachment with its own private helper instead
 * of extending BaseJsonData, so no status check is made. parseJson is an instance method, but it
 * builds new FavData objects and leaves the instance it is called on unchanged.
 */
package com.solralix.snake.data;

import com.solralix.snake.entity.Comment;
import com.solralix.snake.entity.SingModel;
import java.util.ArrayList;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavData implements Serializable {

	private static final long serialVersionUID = 3347113224473296537L;
	/**
	 * 收藏时间
	 */
	private int time;

	/**
	 * 歌曲
	 */
	private SingModel sing;

	/**
	 * 精选评论
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();

	public int getTime() {
		return time;
	}

	public SingModel getSing() {
		return sing;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	/**
	 * The result has one record per entry in times: record i takes times[i], the i-th sing and the
	 * i-th comment array. For example, times [10,20] with two sings and two comment arrays gives
	 * two records.
	 */
	public List<FavData> parseJson(String jsonStr) {
		List<Integer> times = new ArrayList<Integer>();
		List<ArrayList<Comment>> comments = new ArrayList<ArrayList<Comment>>();
		List<SingModel> sing = new ArrayList<SingModel>();
		List<FavData> favs = new ArrayList<FavData>();
		JSONObject jsonObject = parseBaseJsonData(jsonStr);
		if (jsonObject != null) {
			JSONArray singJsonArray = jsonObject.optJSONArray("sings");
			if (BaseJsonData.isValidateJsonArray(singJsonArray)) {
				int len = singJsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject oneObj = singJsonArray.optJSONObject(i);
					SingModel one = new SingModel();
					one.fillThis(oneObj);
					sing.add(one);
				}
			}

			JSONArray commentJsonArray = jsonObject.optJSONArray("comments");
			if (BaseJsonData.isValidateJsonArray(commentJsonArray)) {
				int len = commentJsonArray.length();
				for (int i = 0; i < len; i++) {
					// Each element of comments is itself an array of comments. A missing or empty
					// one still adds an empty list, so the indices stay aligned with sings and
					// times.
					JSONArray oneJsonArray = commentJsonArray.optJSONArray(i);
					ArrayList<Comment> cm = new ArrayList<Comment>();
					if (BaseJsonData.isValidateJsonArray(oneJsonArray)) {
						for (int j = 0; j < oneJsonArray.length(); j++) {
							JSONObject oneJson = oneJsonArray.optJSONObject(j);
							Comment one = new Comment();
							one.fillThis(oneJson);
							cm.add(one);
						}
					}
					comments.add(cm);
				}
			}

			// A missing or empty times array gives an empty result, even when sings were parsed.
			JSONArray timesJsonArray = jsonObject.optJSONArray("times");

			if (BaseJsonData.isValidateJsonArray(timesJsonArray)) {
				int len = timesJsonArray.length();
				for (int i = 0; i < len; i++) {
					times.add(timesJsonArray.optInt(i));
				}
			}
		}
		for (int i = 0; i < times.size(); i++) {
			FavData fd = new FavData();
			fd.time = times.get(i);
			fd.sing = sing.get(i);
			fd.comments = comments.get(i);
			favs.add(fd);
		}
		return favs;
	}
	
	/**
	 * Returns the attachment object, or null when it is missing or the string isn't valid JSON;
	 * status is not read.
	 */
	private static JSONObject parseBaseJsonData(String responseStr) {
		JSONObject object = null;
		try {
			JSONObject json = new JSONObject(responseStr);
			object = json.optJSONObject("attachment");
			if (object == null) {
				object = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
}
