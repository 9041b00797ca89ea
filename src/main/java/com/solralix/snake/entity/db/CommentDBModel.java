/*
 * ActiveAndroid row for one comment message in the CommentDBModel table, where each public
 * annotated field becomes a column. It pairs the comment's id, text, time, type and song with the
 * per-user message columns: currLoginUid, readStatus, msgType and mid. Those same columns recur in
 * the other message tables.
 */
package com.solralix.snake.entity.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name="CommentDBModel")
public class CommentDBModel extends Model implements Serializable{

	private static final long serialVersionUID = 2322955671139633366L;

	@Column(name="cid")
	public long cid;

	@Column(name="content")
	public String content;

	@Column(name="createTime")
	public long createTime;
	
	@Column(name="ctype")
	public int ctype;
	
	@Column(name="singId")
	public long singId;
	
	/**
	 * ActiveAndroid stores a Model-typed column as the referenced row's id, so the UserDBModel
	 * must be saved before this row for the link to hold; toUser works the same way.
	 */
	@Column(name="user")
	public UserDBModel user;
	
	@Column(name="toUser")
	public UserDBModel toUser;
	
	@Column(name="readStatus")
	public int readStatus;
	
	@Column(name="songName")
	public String songName;
	
	@Column(name="currLoginUid")
	public String currLoginUid;
	
	@Column(name="msgType")
	public int msgType;
	
	@Column(name="mid")
	public long mid;
	
	
	
}
