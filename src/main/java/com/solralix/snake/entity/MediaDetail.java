package com.solralix.snake.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * One media item: its file suffix ("gif", "jpg", "aac"...) and its formats by key ("300-0" the
 * original picture, "300-200" a thumbnail, "400-100"/"400-300" audio, "200-102" video...).
 * Server form: {"suffix": "jpg", "mediaInfo": {"300-0": {"url": "..."}, ...}}.
 */
public class MediaDetail implements Serializable {
	private static final long serialVersionUID = -6059316893567427203L;
	private String suffix;
	private HashMap<String, MediaFormat> mediaInfoHashMap = new HashMap<String, MediaFormat>();

	/**
	 * Never returns null: a missing suffix reads as an empty string.
	 */
	public String getSuffix() {
		if (suffix == null) {
			suffix = "";
		}
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * Never null; callers put formats straight into it.
	 */
	public HashMap<String, MediaFormat> getMediaInfoHashMap() {
		return mediaInfoHashMap;
	}

	public void setMediaInfoHashMap(HashMap<String, MediaFormat> mediaInfoHashMap) {
		this.mediaInfoHashMap = mediaInfoHashMap;
	}

	/**
	 * A null json changes nothing. Formats from "mediaInfo" are added to the map; an entry whose
	 * value is not an object is skipped.
	 */
	public void fillAtom(JSONObject json) {
		if (json != null) {
			suffix = json.optString("suffix");
			JSONObject info = json.optJSONObject("mediaInfo");
			if (info != null) {
				Iterator<String> keys = info.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					JSONObject one = info.optJSONObject(key);
					if (one != null) {
						MediaFormat format = new MediaFormat();
						format.setUrl(one.optString("url"));
						mediaInfoHashMap.put(key, format);
					}
				}
			}
		}
	}
}
