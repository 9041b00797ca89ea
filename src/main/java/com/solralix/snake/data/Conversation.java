/*
 * Holds one private-message thread: the other user, the last letter, an unread count and the list
 * of letters. fillThis reads only user and letters from JSON; lastLetter and unReadCount are set
 * only through their setters. The getters for user and letters create empty objects on demand, so
 * they never return null.
 */
package com.solralix.snake.data;

import com.solralix.snake.entity.Letter;
import com.solralix.snake.entity.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 表示一个具体的私信对话
 */
public class Conversation implements Serializable{
	
	private static final long serialVersionUID = -4869370324045440316L;
	
	private UserInfo user;
	
	private Letter lastLetter;
	
	private int unReadCount;
	
	/*
	 * 具体与一个用户对话内容
	 */
	private ArrayList<Letter> letters;
	
	public void setUser(UserInfo user) {
		this.user = user;
	}

	public void setLetters(ArrayList<Letter> letters) {
		this.letters = letters;
	}

	public Letter getLastLetter() {
		return lastLetter;
	}
	
	public void setLastLetter(Letter lastLetter) {
		this.lastLetter = lastLetter;
	}

	public int getUnReadCount() {
		return unReadCount;
	}
	
	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
	
	public UserInfo getUser() {
		if(this.user == null)
			this.user = new UserInfo();
		return user;
	}
	
	public ArrayList<Letter> getLetters() {
		if(this.letters == null)
			this.letters = new ArrayList<Letter>();
		return letters;
	}

	/**
	 * Null JSON does nothing. A user object replaces the current user, and letters are appended to
	 * any existing list, so calling fillThis twice duplicates them. Keys that are missing keep
	 * their previous values.
	 */
	public void fillThis(JSONObject json){
		if(json != null){
			JSONObject userJson = json.optJSONObject("user");
			if(userJson != null){
				this.user = new UserInfo();
				this.user.fillThis(userJson);
			}
			JSONArray lettersJson = json.optJSONArray("letters");
			if(lettersJson != null && lettersJson.length() > 0){
				if(this.letters == null)
					this.letters = new ArrayList<Letter>();
				for(int i = 0; i < lettersJson.length(); i ++){
					Letter letter = new Letter();
					letter.fillThis(lettersJson.optJSONObject(i));
					this.letters.add(letter);
				}
			}
		}
	}
}
