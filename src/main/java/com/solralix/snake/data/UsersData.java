/*
 * Converts a JSON reply into an ordered list of UserModel entries, one per element of the users
 * array under attachment.
 */
package com.solralix.snake.data;

import com.solralix.snake.entity.UserModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注列表或粉丝列表
 *
 */
public class UsersData implements Serializable{
	
	private static final long serialVersionUID = -7110693659620647679L;
	
	
	public static ArrayList<UserModel> getUsers(String msg){
		ArrayList<UserModel> userinfos = new ArrayList<UserModel>();
		try {
			JSONObject jObject = new JSONObject(msg);
			JSONObject attachment = jObject.optJSONObject("attachment");
			if (attachment != null) {
				JSONArray array = attachment.optJSONArray("users");
				// Unlike the ranking parsers, an absent or empty users array is not logged;
				// malformed JSON and missing keys all return an empty list.
				if (array != null && array.length()>0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						UserModel userInfo = new UserModel();
						userInfo.fillThis(object);
						userinfos.add(userInfo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userinfos;
	}
}
