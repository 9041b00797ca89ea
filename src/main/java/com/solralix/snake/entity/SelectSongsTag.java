package com.solralix.snake.entity;

/**
 * A tag of the song catalogue (an artist tag or a song category) shown as a selectable entry.
 */
public class SelectSongsTag {
	private String artistTagName = "";

	public String getArtistTagName() {
		return artistTagName;
	}

	public void setArtistTagName(String artistTagName) {
		this.artistTagName = artistTagName == null ? "" : artistTagName;
	}
}
