/*
 * Parses a JSON reply string into an ordered list of SingModel entries read from the sings array
 * inside its attachment object, filling one new model per element.
 */
package com.solralix.snake.data;

import com.solralix.snake.entity.SingModel;
import com.solralix.snake.utils.dLog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongsRankData implements Serializable {

	private static final long serialVersionUID = -3317830562578201079L;
	public static final String TAG = "SongsRankData";
	
	public static ArrayList<SingModel> getSongsRank(String msg){
		ArrayList<SingModel> singModels = new ArrayList<SingModel>();
		try {
			JSONObject jObject = new JSONObject(msg);
			JSONObject attachment = jObject.optJSONObject("attachment");
			if (attachment != null) {
				JSONArray array = attachment.optJSONArray("sings");
				// An empty or absent sings array is only logged, and the caller gets an empty
				// list, as it also does when parsing throws JSONException.
				if (array != null && array.length()>0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						SingModel singModel = new SingModel();
						singModel.fillThis(object);
						singModels.add(singModel);
					}
				}else {
					dLog.d(TAG, "songs rank is null");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return singModels;
	}
	
}
