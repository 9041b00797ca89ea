/*
 * Parses a contest's detail response after BaseJsonData's status check: the contest object becomes
 * a GameModel and the masters array becomes UserModel entries. gameModel stays null when the
 * response fails or has no contest, and masters is appended to on each parse.
 */
package com.solralix.snake.data;

import com.solralix.snake.entity.GameModel;
import com.solralix.snake.entity.UserModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取某一场比赛的详细数据
 */
public class GameDetailData extends BaseJsonData implements Serializable {

	private static final long serialVersionUID = 370883528641547764L;

	private GameModel gameModel;

	private ArrayList<UserModel> masters;

	private int ruleId;

	public GameDetailData(String jsonStr) {
		super(jsonStr);
		masters = new ArrayList<UserModel>();
	}

	public GameModel getGameModel() {
		return gameModel;
	}

	public ArrayList<UserModel> getMasters() {
		return masters;
	}

	public void parse() {
		JSONObject json = parseBaseJsonData();
		if (json != null) {
			JSONObject gameJson = json.optJSONObject("contest");
			// Without a contest object the masters are still read.
			if (gameJson != null) {
				gameModel = new GameModel();
				gameModel.fillThis(gameJson);
			}
			JSONArray masterJson = json.optJSONArray("masters");
			// A missing or empty masters array leaves the list empty; entries keep the array's
			// order.
			if (isValidateJsonArray(masterJson)) {
				for (int i = 0; i < masterJson.length(); i++) {
					UserModel userModel = new UserModel();
					userModel.fillThis(masterJson.optJSONObject(i));
					masters.add(userModel);
				}
			}
		}
	}

}
