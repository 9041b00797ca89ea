/*
 * Level entry filled from JSON: fillThis maps the "name" key to levelDetail, alongside level and
 * hot.
 */
package com.solralix.snake.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class LevelModel implements Serializable{
	private static final long serialVersionUID = -8301198445064559631L;
	private int level;
	private int hot;
	private String levelDetail;
	
	public int getLevel() {
		return level;
	}
	public int getHot() {
		return hot;
	}
	public String getLevelDetail() {
		if (levelDetail == null) {
			levelDetail = "";
		}
		return levelDetail;
	}
	
	/**
	 * Expects a non-null object; missing keys give 0 or an empty string.
	 */
	public void fillThis(JSONObject json){
		levelDetail = json.optString("name");
		level = json.optInt("level");
		hot = json.optInt("hot");
	}
	
}
