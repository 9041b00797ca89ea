package com.solralix.snake.entity;

/**
 * Artist row of the local song catalogue: the name and its pinyin, whose first letter places the
 * artist in the A-Z index.
 */
public class LiteArtist {
	private String artistName = "";
	private String pinyin = "";

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName == null ? "" : artistName;
	}

	/**
	 * An artist without pinyin is filed under "#", so the first letter can always be taken.
	 */
	public String getPinyin() {
		return pinyin.length() == 0 ? "#" : pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin == null ? "" : pinyin;
	}
}
