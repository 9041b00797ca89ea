/*
 * ActiveAndroid row for a contest message, holding the text, contest name, gameId, type and hmid
 * alongside the same currLoginUid, readStatus, msgType, sendTime and mid columns the other message
 * tables carry. LocalContest holds the content, gameId, name and hmid values parsed from JSON.
 */
package com.solralix.snake.entity.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name="ContestDBModel")
public class ContestDBModel extends Model implements Serializable{
	
	
	private static final long serialVersionUID = -4128975787383823513L;

	@Column(name="content")
	public String content;
	
	@Column(name="gameId")
	public long gameId;
	
	@Column(name="msgType")
	public int msgType;
	
	@Column(name="readStatus")
	public int readStatus;
	
	@Column(name="currLoginUid")
	public String currLoginUid;
	
	@Column(name="sendTime")
	public long sendTime;
	
	@Column(name="contestName")
	public String contestName;
	
	@Column(name="type")
	public int type;
	
	@Column(name="hmid")
	public long hmid;
	
	@Column(name = "mid")
	public long mid;
	
}
