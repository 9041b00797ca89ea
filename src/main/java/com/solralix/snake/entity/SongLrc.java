/*
 * Holds a song id with its lyric and score strings; no field has a default, so both strings read
 * as null until set.
 */
package com.solralix.snake.entity;

public class SongLrc {

	private long songid;
	private String lrc;
	private String score;
	public long getSongid() {
		return songid;
	}
	public void setSongid(long songid) {
		this.songid = songid;
	}
	public String getLrc() {
		return lrc;
	}
	public void setLrc(String lrc) {
		this.lrc = lrc;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	
	
	
}
