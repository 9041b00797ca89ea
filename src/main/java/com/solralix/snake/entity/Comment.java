/*
 * Models one comment parsed from a JSON object by fillThis. That method reads author, ids, counts
 * and timestamps, then chooses how to read content by ctype: plain text for word comments, or a
 * nested object with sticker ids or audio details plus a MediaDetail for sticker and audio
 * comments. The author is created even when its JSON is missing, and getUser and getMediaDetail
 * create empty objects on demand, so those two getters never return null. removeByCid edits a list
 * in place by matching ids as text.
 */
package com.solralix.snake.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 评论
 * 
 * 
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = -4213689704844346772L;
	/*==========学唱歌类型========*/
	public static final long TYPE_SING = 160;
	/*==========学口语===========*/
	public static final long TYPE_LEARNSING_WORDS = 195;
	public static final long TYPE_LEARNSING_VOICE = 10195;
	
	public static final int CTYPE_WORDS_COMMENT = 0;
	public static final int CTYPE_PICTURE_COMMENT = 300;
	public static final int CTYPE_STICKER_COMMENT = 11000;
	public static final int CTYPE_AUDIO_COMMENAT = 400;

	private long type;
	private long createTime;
	private long msgTime;// 获取从某个点开始的各类型消息
	private long cid;
	private int ctype;
	private String content;
	private long theId;
	private int upCount;
	private int reply;
	private UserModel user;
	private UserModel toUser;
	private MediaDetail mediaDetail;
	// 贴纸
	private long adid;

	private String audioCommentName;
	private int playCount;
	private int times;

	private long aid;

	public String getAudioCommentName() {
		return audioCommentName;
	}

	public void setAudioCommentName(String audioCommentName) {
		this.audioCommentName = audioCommentName;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public void setMediaDetail(MediaDetail mediaDetail) {
		this.mediaDetail = mediaDetail;
	}

	/**
	 * The int overloads of setAid and setAdid widen into the long fields; the long overloads below
	 * set the same fields.
	 */
	public void setAid(int aid) {
		this.aid = aid;
	}

	public void setAdid(int adid) {
		this.adid = adid;
	}

	public long getType() {
		return type;
	}

	public void setType(long type) {
		this.type = type;
	}

	public int getPlayCount() {
		return playCount;
	}

	public int getTimes() {
		return times;
	}

	/**
	 * Creates and keeps an empty MediaDetail when none is set, so callers never see null.
	 */
	public MediaDetail getMediaDetail() {
		if (mediaDetail == null) {
			mediaDetail = new MediaDetail();
		}
		return mediaDetail;
	}

	public long getAid() {
		return aid;
	}

	public void setAid(long aid) {
		this.aid = aid;
	}

	public long getAdid() {
		return adid;
	}

	public void setAdid(long adid) {
		this.adid = adid;
	}

	/** Removes the comment with this cid from the list, wherever it stands by now. */
	public static void removeByCid(List<Comment> comments, String cid) {
		// Compares the cid's decimal text with the given string, e.g. cid 42 matches "42" but not
		// "042". The loop returns after the first removal, so a later duplicate stays, and a null
		// list throws.
		for (int i = 0; i < comments.size(); i++) {
			if (String.valueOf(comments.get(i).getCid()).equals(cid)) {
				comments.remove(i);
				return;
			}
		}
	}

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public long getTheId() {
		return theId;
	}

	public void setTheId(long theId) {
		this.theId = theId;
	}

	public UserModel getUser() {
		if (user == null) {
			user = new UserModel();
		}
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}

	public int getReply() {
		return reply;
	}

	public void setReply(int reply) {
		this.reply = reply;
	}

	public UserModel getToUser() {
		return toUser;
	}

	public void setToUser(UserModel toUser) {
		this.toUser = toUser;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public String getContent() {
		if (content == null) {
			content = "";
		}
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getUpCount() {
		return upCount;
	}

	public void setUpCount(int upCount) {
		this.upCount = upCount;
	}

	public void fillThis(JSONObject json) {
		if (json != null) {
			type = json.optLong("type");
			createTime = json.optLong("createTime");
			msgTime = json.optLong("time");
			JSONObject jsonUser = json.optJSONObject("user");
			// A new UserModel replaces any previous author even when the reply has no user object,
			// so data from an earlier fill is not kept.
			user = new UserModel();
			if (jsonUser != null) {
				user.fillThis(jsonUser);
			}
			cid = json.optLong("cid");
			ctype = json.optInt("ctype");
			// CTYPE_PICTURE_COMMENT (300) and any other unmatched ctype leave content, aid, adid,
			// the audio fields and mediaDetail with whatever they held before.
			switch (ctype) {
			case CTYPE_WORDS_COMMENT:
				content = json.optString("content");
				break;
			case CTYPE_STICKER_COMMENT:
				JSONObject jsonObject = json.optJSONObject("content");
				// mediaDetail is rebuilt only when a content object exists; without one the
				// previous value stays.
				if (jsonObject != null) {
					aid = jsonObject.optInt("aid");
					adid = jsonObject.optInt("adid");
					jsonObject = jsonObject.optJSONObject("mediaDetail");
					mediaDetail = new MediaDetail();
					mediaDetail.fillAtom(jsonObject);
				}
				break;
				case CTYPE_AUDIO_COMMENAT:
					JSONObject obj = json.optJSONObject("content");
					if (obj != null) {
						audioCommentName = obj.optString("name");
						playCount = obj.optInt("playCount");
						times = obj.optInt("times");
						obj = obj.optJSONObject("mediaDetail");
						mediaDetail = new MediaDetail();
						mediaDetail.fillAtom(obj);
					}
			}
			theId = json.optLong("theId");
			upCount = json.optInt("upCount");
			reply = json.optInt("reply");
			// toUser is built only when reply equals TYPE_REPLY (1); for other values the previous
			// toUser is kept, and getToUser may return null.
			if (reply == TYPE_REPLY) {
				toUser = new UserModel();
				JSONObject jObject = json.optJSONObject("toUser");
				if (jObject != null) {
					toUser.fillThis(jObject);
				}
			}
		}

	}
	/**未回复*/
	public static final int TYPE_NOTREPLY = 0;
	/**已经回复*/
	public static final int TYPE_REPLY = 1;

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

}
