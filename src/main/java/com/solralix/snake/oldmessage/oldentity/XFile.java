package com.solralix.snake.oldmessage.oldentity;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * A chat media file: the upload file (path, type, mid, suffix... of entity.net.XFile, which it
 * extends, so it can be uploaded as it is) plus its formats by key ("300-0" original picture,
 * "300-550"/"300-150" chat sizes, "300-350" sticker thumbnail, "400-300" voice).
 * Server form: {"mid": "...", "suffix": "jpg", "mediaInfo": {"300-0": {"url": "..."}, ...}}.
 */
public class XFile extends com.solralix.snake.entity.net.XFile {
	private static final long serialVersionUID = -1312046562289002549L;
	private int mType;
	private HashMap<String, RPicture> mediaInfoHashMap = new HashMap<String, RPicture>();

	public void setmType(int mType) {
		this.mType = mType;
	}

	/**
	 * Never null; callers put formats straight into it.
	 */
	public HashMap<String, RPicture> getMediaInfoHashMap() {
		return mediaInfoHashMap;
	}

	public void setMediaInfoHashMap(HashMap<String, RPicture> mediaInfoHashMap) {
		this.mediaInfoHashMap = mediaInfoHashMap;
	}

	/**
	 * The URL of the format under key. Without one it falls back to the local path, then to an
	 * empty string, so it never returns null (callers test startsWith("http")).
	 */
	public String getPicUrl(String key) {
		RPicture picture = mediaInfoHashMap.get(key);
		if (picture != null && picture.getUrl() != null) {
			return picture.getUrl();
		}
		return getFullPath() == null ? "" : getFullPath();
	}

	/**
	 * A null json changes nothing. Formats from "mediaInfo" are added to the map; an entry whose
	 * value is not an object is skipped.
	 */
	public void fillAtom(JSONObject json) {
		if (json != null) {
			setMid(json.optString("mid"));
			setSuffix(json.optString("suffix"));
			JSONObject info = json.optJSONObject("mediaInfo");
			if (info != null) {
				Iterator<String> keys = info.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					JSONObject one = info.optJSONObject(key);
					if (one != null) {
						RPicture picture = new RPicture();
						picture.setUrl(one.optString("url"));
						mediaInfoHashMap.put(key, picture);
					}
				}
			}
		}
	}
}
