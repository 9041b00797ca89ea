/*
 * Parses a JSON reply string into an ordered list of UserModel entries taken from the singers
 * array inside its attachment object, one fresh model per array element.
 */
package com.solralix.snake.data;

import com.solralix.snake.entity.UserModel;
import com.solralix.snake.utils.dLog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingerRankData implements Serializable {

	private static final long serialVersionUID = -191810665726777171L;
	public static final String TAG = "SingerRankData";
	
	public static ArrayList<UserModel> getSongsRank(String msg){
		ArrayList<UserModel> infos = new ArrayList<UserModel>();
		try {
			JSONObject jObject = new JSONObject(msg);
			JSONObject attachment = jObject.optJSONObject("attachment");
			// A reply without an attachment object skips both logging and parsing. That case and
			// malformed text both return the empty list, never null.
			if (attachment!=null) {
				JSONArray array = attachment.optJSONArray("singers");
				if (array != null && array.length()>0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						UserModel info = new UserModel();
						info.fillThis(object);
						infos.add(info);
					}
				}else {
					dLog.d(TAG, "singer rank is null");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return infos;
	}
	
}
