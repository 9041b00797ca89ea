/*
 * ActiveAndroid table user_model holding a user snapshot: uid, headface, mid, nick, level, gender
 * and stype. The message rows point to these rows through their UserDBModel fields: user, toUser,
 * singer and recommender.
 */
package com.solralix.snake.entity.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name="user_model")
public class UserDBModel extends Model implements Serializable{
	
	
	private static final long serialVersionUID = 1248935296433877460L;

	@Column(name="uid")
	public long uid;
	
	@Column(name = "headface")
	public long headface;
	
	@Column(name="mid")
	public long mid;
	
	@Column(name="nick")
	public String nick;
	
	@Column(name="level")
	public int level;
	
	@Column(name="gender")
	public int gender;
	
	@Column(name="stype")
	public int stype;
	
}
