/*
 * Turns a server JSON reply into two lists of GameModel entries: games, which gathers the "mines",
 * "follows", "school", "city" and "hots" parts in that order, and recommendGames, which gathers
 * "recommends". fillThis does all the parsing. The getters hand back the live lists, so callers
 * see anything a later fillThis call appends. gameIds is filled while parsing and lets "hots" skip
 * games already taken from "mines" or "follows".
 */
package com.solralix.snake.data;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.entity.GameModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListData implements Serializable {

	private static final long serialVersionUID = 6782378179180619636L;

	private ArrayList<GameModel> games= new ArrayList<GameModel>();

	private ArrayList<GameModel> recommendGames = new ArrayList<GameModel>();
	
	private int recommendCountsSize = 0;
	
	/**
	 * Only ids from "mines" and "follows" are recorded here, not ids from "school" or "city". It
	 * is never cleared, so ids from earlier calls still filter later "hots".
	 */
	private List<Long> gameIds = new ArrayList<Long>();
    
	public ArrayList<GameModel> getGames() {
		return games;
	}
	
	public ArrayList<GameModel> getRecommendGames() {
		return recommendGames;
	}
	
	
	public void setRecommendGames(ArrayList<GameModel> recommendGames) {
		this.recommendGames = recommendGames;
	}

	public int getRecommendCountsSize() {
		return recommendCountsSize;
	}
	
	/**
	 * Parses the server reply and appends to the lists without clearing them, so a second call
	 * adds on top of earlier results. The reply should carry an "attachment" object; without it
	 * nothing is added.
	 */
	public void fillThis(String jsonStr) {

		try {			
			JSONObject json = new JSONObject(jsonStr).optJSONObject("attachment");
			if (json == null) {
				return;
			}
			
			JSONArray minesJson = json.optJSONArray("mines");
			if (minesJson != null && minesJson.length() > 0) {
				for (int i = 0; i < minesJson.length(); i++) {
					JSONObject jobj = minesJson.optJSONObject(i);

					GameModel gm = new GameModel();
					gm.fillThis(jobj);
					// Entries whose getSingModel list is empty are dropped here and in the other
					// games sections, while "recommends" entries are kept without this check.
					if (gm.getSingModel().size() > 0) {
						games.add(gm);
						gameIds.add(gm.getGameId());
					}
				}
			}
			
			JSONArray followJson = json.optJSONArray("follows");
			if (followJson != null && followJson.length() > 0) {
				for (int i = 0; i < followJson.length(); i++) {
					JSONObject jobj = followJson.optJSONObject(i);

					GameModel gm = new GameModel();
					gm.fillThis(jobj);
					if (gm.getSingModel().size() > 0) {
						games.add(gm);
						gameIds.add(gm.getGameId());
					}
				}
			}
			
			JSONArray recommendsJson = json.optJSONArray("recommends");
			if (recommendsJson != null && recommendsJson.length() > 0) {
				for (int i = 0; i < recommendsJson.length(); i++) {
					JSONObject jobj = recommendsJson.optJSONObject(i);

					GameModel gm = new GameModel();
					gm.fillThis(jobj);
					recommendGames.add(gm);
				}
			}
			
			
			
			JSONObject schoolJson = json.optJSONObject("school");
			if (schoolJson != null) {
				GameModel gm = new GameModel();
				gm.fillThis(schoolJson);
				if (gm.getSingModel().size() > 0) {
					games.add(gm);
				}
				
			}
			
			JSONObject cityJson = json.optJSONObject("city");
			if (cityJson != null) {
				GameModel cs = new GameModel();
				cs.fillThis(cityJson);
				if (cs.getSingModel().size() > 0) {
					games.add(cs);
				}
			}
			
			
			JSONArray hotJson = json.optJSONArray("hots");
			if (hotJson != null && hotJson.length() > 0) {
				for (int i = 0; i < hotJson.length(); i++) {
					JSONObject hot = hotJson.optJSONObject(i);

					GameModel gm = new GameModel();
					gm.fillThis(hot);
					
					// hot games the user already follows or joined are skipped
					if (gm.getFollow() > 0 || gm.getJoin() > 0) {
						continue;
					}
					
					// A type 100 hot game is kept only if its sponsor differs, ignoring case, from
					// the user's school. For example, school "North" and sponsor "north" drop it.
					// Type 110 applies the same test against the user's address.
					if (gm.getType() == 100) {
						if(!SolraLixSnakeApp.user.getSchool().equalsIgnoreCase(gm.getSponsor())) {
							if (gm.getSingModel().size() > 0) {
								if (!gameIds.contains(gm.getGameId())) {
									games.add(gm);
								}
							}
						}
					} else if (gm.getType() == 110) {
						if(!SolraLixSnakeApp.user.getAddress().equalsIgnoreCase(gm.getSponsor())) {
							if (gm.getSingModel().size() > 0) {
								if (!gameIds.contains(gm.getGameId())) {
									games.add(gm);
								}
							 }
						}
						
					} else {
						// Other types only need a non-empty getSingModel list and an id not
						// already seen in "mines" or "follows".
						if (gm.getSingModel().size() > 0) {
							
							if (!gameIds.contains(gm.getGameId())) {
								games.add(gm);
							}
						}
					}
				}
			}
			
		} catch (JSONException e) {
			// A JSONException stops parsing partway through, and whatever was appended before it
			// stays in the lists.
			e.printStackTrace();
		}

	}
	

}
