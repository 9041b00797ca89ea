/*
 * ActiveAndroid row for a thanks-for-recommending message. It holds the song name and id, a uid,
 * recommentCount and a user reference to a UserDBModel row, plus the shared currLoginUid,
 * readStatus, msgType, sendTime and mid columns. LocalThankRcm holds the song and recommender as
 * objects rather than flat columns.
 */
package com.solralix.snake.entity.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name="ThankRcmdDBModel")
public class ThankRcmdDBModel extends Model implements Serializable{
	

	private static final long serialVersionUID = -519547733671590646L;

	@Column(name="sname")
	public String sname;
	
	@Column(name="sid")
	public long sid;
	
	@Column(name="uid")
	public long uid;
	
	@Column(name="recommentCount")
	public int recommentCount;
	
	@Column(name="user")
	public UserDBModel user;
	
	@Column(name="readStatus")
	public int readStatus;
	
	@Column(name="currLoginUid")
	public String currLoginUid;
	
	@Column(name="msgType")
	public int msgType;
	
	@Column(name="sendTime")
	public long sendTime;
	
	@Column(name="mid")
	public long mid;
}
