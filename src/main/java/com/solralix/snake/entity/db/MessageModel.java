/*
 * Plain serializable holder for one entry of a message list: icon, title, content, type, unread
 * count, headface and time. msgType is compared against the six MSG_TYPE constants defined here.
 * It does not extend the ActiveAndroid Model, so it has no table.
 */
package com.solralix.snake.entity.db;

import java.io.Serializable;

public class MessageModel implements Serializable{
	
	private static final long serialVersionUID = 7714671281123962143L;

	//评论
	public static final int MSG_TYPE_COMMENT = 1;
	
    //推荐
	public static final int MSG_TYPE_RECOMMEND = 2;
	
	//新的预备队员
	public static final int MSG_TYPE_CONTEST = 3;
	
	//感谢推荐
	public static final int MSG_TYPE_THANKSRECOMMEND = 4;
	
	//新增粉丝
	public static final int MSG_TYPE_FANS = 5;
	
	//系统公告
	public static final int MSG_TYPE_SYSTEM = 6;
	
	public int msgImageIcon;
	
	public String msgTitle;
	
	public String msgContent;
	
	public int msgType;
	
	public int unReadCount;
	
	public long msgHeadface;
	
	public long messageTime;
	
}
