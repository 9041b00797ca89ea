/*
 * ActiveAndroid row for a new-follower message. It stores the follower's uid, a UserDBModel
 * reference and three int relationship flags, next to the shared currLoginUid, readStatus,
 * msgType, sendTime and mid columns. Column followMe matches LocalFans's followedMe field, which
 * comes from JSON key followedMe.
 */
package com.solralix.snake.entity.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name="FansDBModel")
public class FansDBModel extends Model implements Serializable{
	
	private static final long serialVersionUID = 4177607190814825826L;

	@Column(name="uid")
	public long uid;
	
	@Column(name="eachOther")
	public int eachOther;
	
	@Column(name="followMe")
	public int followMe;
	
	@Column(name="followed")
	public int followed;
	
	@Column(name="user")
	public UserDBModel user;

	@Column(name="readStatus")
	public int readStatus;
	
	@Column(name="msgType")
	public int msgType;
	
	@Column(name="currLoginUid")
	public String currLoginUid;
	
	@Column(name="sendTime")
	public long sendTime;
	
	@Column(name="mid")
	public long mid;
	
}
