/*
 * Parses the conversations array of a chat list response into Conversation objects kept in one
 * list. parseJson takes the object from parseBaseJsonData and appends one Conversation per
 * element, and getConversations creates the list on first use so callers never receive null.
 */
package com.solralix.snake.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天列表解析
 * 
 */
public class PrivateLettersListData extends BaseJsonData implements
		Serializable {
	private static final long serialVersionUID = -1808303287676117996L;

	/**
	 * 聊天列表
	 */
	private ArrayList<Conversation> conversations;

	public PrivateLettersListData(String result) {
		super(result);
	}

	public ArrayList<Conversation> getConversations() {
		if (this.conversations == null) {
			this.conversations = new ArrayList<Conversation>();
		}
		return conversations;
	}

	/**
	 * 解析服务器返回的聊天列表
	 */
	public void parseJson() {
		JSONObject json = parseBaseJsonData();
		if (json != null) {
			JSONArray jsons = json.optJSONArray("conversations");
			if (jsons != null && jsons.length() > 0) {
				// Created lazily, as in getConversations; a repeated parse appends to the existing
				// list rather than replacing it.
				if (this.conversations == null)
					this.conversations = new ArrayList<Conversation>();
				for (int i = 0; i < jsons.length(); i++) {
					JSONObject oneJson = jsons.optJSONObject(i);
					Conversation ca = new Conversation();
					ca.fillThis(oneJson);
					this.conversations.add(ca);
				}
			}
		}
	}
}
