/*
 * ActiveAndroid row for a system announcement message: the text and an int type, plus
 * currLoginUid, readStatus, sendTime and mid columns as in the other message tables. Unlike those
 * tables, it has no msgType column.
 */
package com.solralix.snake.entity.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name="SystemMsgModel")
public class SystemMsgModel extends Model implements Serializable{
	
	private static final long serialVersionUID = 6864574834319559388L;

	@Column(name="content")
	public String content;
	
	@Column(name="type")
	public int type;
	
	@Column(name="currLoginUid")
	public String currLoginUid;
	
	@Column(name="readStatus")
	public int readStatus;
	
	@Column(name="sendTime")
	public long sendTime;
	
	@Column(name="mid")
	public long mid;
	
	
}
