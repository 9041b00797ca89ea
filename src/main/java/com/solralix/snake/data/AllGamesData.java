/*
 * Parses a response whose attachment holds a list array into GameModel objects, after
 * BaseJsonData's status check. Call parse after construction; each call appends to games.
 */
package com.solralix.snake.data;

import com.solralix.snake.entity.GameModel;
import java.util.ArrayList;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取所有的歌星大赛
 */
public class AllGamesData extends BaseJsonData implements Serializable {

	private static final long serialVersionUID = -1118729131479889484L;

	private ArrayList<GameModel> games;

	public AllGamesData(String jsonStr) {
		super(jsonStr);
		games = new ArrayList<GameModel>();
	}

	/**
	 * Recreates the list if it is null, so callers never get null.
	 */
	public ArrayList<GameModel> getGames() {
		if (this.games == null) {
			this.games = new ArrayList<GameModel>();
		}
		return games;
	}

	public void parse() {
		JSONObject json = parseBaseJsonData();
		if (json != null) {
			JSONArray array = json.optJSONArray("list");
			// A missing or empty list leaves games empty, and entries keep the array's order.
			if (isValidateJsonArray(array)) {
				for (int i = 0; i < array.length(); i++) {
					GameModel gm = new GameModel();
					JSONObject oneJson = array.optJSONObject(i);
					gm.fillThis(oneJson);
					this.games.add(gm);
				}
			}
		}
	}
}
