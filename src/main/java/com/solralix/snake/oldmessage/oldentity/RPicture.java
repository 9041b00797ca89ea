package com.solralix.snake.oldmessage.oldentity;

import java.io.Serializable;

/**
 * One stored format of a chat picture, voice or sticker (a key such as "300-0" in
 * XFile.getMediaInfoHashMap()): its URL, or a local path before the upload.
 */
public class RPicture implements Serializable {
	private static final long serialVersionUID = 8817440045905567047L;
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
