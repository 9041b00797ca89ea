/*
 * Pairs a Song with a download progress value; both fields are public and mutable.
 */
package com.solralix.snake.data;

import com.solralix.snake.entity.Song;

public class DownloadProgressEvent {
	public Song song;
	public int progress;
	
	public DownloadProgressEvent(Song song, int progress) {
		this.song = song;
		this.progress = progress;
	}
}
