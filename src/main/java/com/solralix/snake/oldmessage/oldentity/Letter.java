package com.solralix.snake.oldmessage.oldentity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One chat letter as the chat screen shows it: text (ctype 0), picture (300, photoFile), voice
 * (400, mediaEntity) or sticker (11000, item). time is the creation time in ms as a string; me is
 * 1 for the user's own letters. uploaded is false while a local letter is still being sent, and
 * isplayed marks the voice letter being played.
 * Server form: {"id": 1, "ctype": 0, "content": "..." or {...}, "createTime": ms, "me": 0}, where
 * content is an object for the other ctypes: {"mediaDetail"} for 300, {"times", "mediaDetail"}
 * for 400, {"aid", "adid", "mediaDetail"} for 11000.
 */
public class Letter implements Serializable {
	private static final long serialVersionUID = -2601512458541937424L;
	public static final int CTYPE_WORDS = 0;
	public static final int CTYPE_PICTURE = 300;
	public static final int CTYPE_VOICE = 400;
	public static final int CTYPE_STICKER = 11000;

	private int id;
	private String content;
	private int ctype;
	private int me;
	private String time;
	private boolean uploaded;
	private boolean isplayed;
	private XFile photoFile;
	private MediaEntity mediaEntity;
	private MotionItem item;

	public int getId() {
		return id;
	}

	/**
	 * Never returns null: a missing content reads as an empty string.
	 */
	public String getContent() {
		if (content == null) {
			content = "";
		}
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public int getMe() {
		return me;
	}

	public void setMe(int me) {
		this.me = me;
	}

	/**
	 * Never returns null: a missing time reads as "0".
	 */
	public String getTime() {
		if (time == null) {
			time = "0";
		}
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}

	public boolean isIsplayed() {
		return isplayed;
	}

	public void setIsplayed(boolean isplayed) {
		this.isplayed = isplayed;
	}

	public XFile getPhotoFile() {
		return photoFile;
	}

	public void setPhotoFile(XFile photoFile) {
		this.photoFile = photoFile;
	}

	public MediaEntity getMediaEntity() {
		return mediaEntity;
	}

	public void setMediaEntity(MediaEntity mediaEntity) {
		this.mediaEntity = mediaEntity;
	}

	public MotionItem getItem() {
		return item;
	}

	public void setItem(MotionItem item) {
		this.item = item;
	}

	/**
	 * Parses one letter the server holds, so it counts as uploaded. A null json changes nothing.
	 * The attachment matching ctype is always created, empty when content carries nothing.
	 */
	public void fillOne(JSONObject json) {
		if (json == null) {
			return;
		}
		id = json.optInt("id");
		ctype = json.optInt("ctype");
		me = json.optInt("me");
		time = String.valueOf(json.optLong("createTime"));
		uploaded = true;
		JSONObject contentJson = json.optJSONObject("content");
		JSONObject detail = contentJson == null ? null : contentJson.optJSONObject("mediaDetail");
		switch (ctype) {
		case CTYPE_PICTURE:
			photoFile = new XFile();
			photoFile.setmType(CTYPE_PICTURE);
			photoFile.fillAtom(detail);
			break;
		case CTYPE_VOICE:
			mediaEntity = new MediaEntity();
			XFile voice = new XFile();
			voice.setmType(CTYPE_VOICE);
			voice.fillAtom(detail);
			mediaEntity.getMediaDetails().add(voice);
			if (contentJson != null) {
				mediaEntity.setTimes(contentJson.optInt("times"));
			}
			break;
		case CTYPE_STICKER:
			item = new MotionItem();
			item.fillThis(contentJson);
			break;
		default:
			content = json.optString("content");
			break;
		}
	}
}
