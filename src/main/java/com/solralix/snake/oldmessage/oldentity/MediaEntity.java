package com.solralix.snake.oldmessage.oldentity;

import java.io.Serializable;

/**
 * The voice attachment of a chat letter: its files (the first one holds the "400-300" audio) and
 * its length in seconds.
 */
public class MediaEntity implements Serializable {
	private static final long serialVersionUID = -2738227011860350473L;
	private ArrayList<XFile> mediaDetails = new ArrayList<XFile>();
	private int times;

	public ArrayList<XFile> getMediaDetails() {
		return mediaDetails;
	}

	public void setMediaDetails(ArrayList<XFile> mediaDetails) {
		this.mediaDetails = mediaDetails;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}
}
