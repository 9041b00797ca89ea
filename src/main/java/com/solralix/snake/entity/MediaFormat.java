package com.solralix.snake.entity;

import java.io.Serializable;

/**
 * One stored format of a media item (a key such as "300-0" or "400-100" in
 * MediaDetail.getMediaInfoHashMap()): where it can be fetched.
 */
public class MediaFormat implements Serializable {
	private static final long serialVersionUID = 2967307141532318526L;
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
