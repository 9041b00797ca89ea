/*
 * Container for a list of conversations and a message-data object, both created empty in the
 * constructor. fillThis does nothing, so fromJson yields one Notice per array element and never
 * reads its content from the JSON.
 */
package com.solralix.snake.entity;

import com.solralix.snake.data.Conversation;
import com.solralix.snake.data.MessageData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notice implements Serializable{
	private static final long serialVersionUID = 3186612867L;
	public static final int UNREAD = 0;
	public static final int READ = 10;
	private ArrayList<Conversation> conversations;
	private MessageData messageData;
	public Notice(){
		conversations = new ArrayList<Conversation>();
		messageData = new MessageData("");
	}

	public MessageData getMessageData() {
		return messageData;
	}

	public void setMessageData(MessageData messageData) {
		this.messageData = messageData;
	}

	public ArrayList<Conversation> getConversations() {
		return conversations;
	}

	public void setConversations(ArrayList<Conversation> conversations) {
		this.conversations = conversations;
	}

	public void fillThis(JSONObject json){
	}
	
	/**
	 * The array must be non-null. Elements that are not objects still produce a Notice, since the
	 * null from optJSONObject goes to the empty fillThis.
	 */
	public static ArrayList<Notice> fromJson(JSONArray jsonArray){
		JSONObject oneObject;
		ArrayList<Notice> comments = new ArrayList<Notice>();
		int len = jsonArray.length();
		for(int i=0; i<len; i++){
			oneObject = jsonArray.optJSONObject(i);
			Notice one = new Notice();
			one.fillThis(oneObject);
			comments.add(one);
		}
		return comments;
	}
}
