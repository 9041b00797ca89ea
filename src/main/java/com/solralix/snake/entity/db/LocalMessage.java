package com.solralix.snake.entity.db;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A message kept in the local message table: its type (1 comment, 2 received recommendation,
 * 3 contest, 4 thanks, 5 new fan, 6 system), read status (0 unread) and the logged-in user it
 * belongs to. Subclasses parse the message body.
 */
public abstract class LocalMessage implements Serializable {
	private static final long serialVersionUID = 3404766618745412297L;
	private int msgType;
	private int readStatuts;
	private String uid;

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getReadStatuts() {
		return readStatuts;
	}

	public void setReadStatuts(int readStatuts) {
		this.readStatuts = readStatuts;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public abstract void fillThis(JSONObject json);
}
