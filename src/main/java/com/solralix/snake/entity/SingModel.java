/*
 * Describes one sing: counters, ids, text, the singer, a media record, and links to a previous and
 * a following sing. fillThis builds it from JSON and recurses into the lastChgSing and chgToSing
 * objects, so nesting in the JSON becomes nesting of SingModel instances. getName, getFeeling and
 * getSinger never return null: the first time they find none, they store an empty string or a
 * fresh UserModel.
 */
package com.solralix.snake.entity;

import com.solralix.snake.utils.dLog;

import java.io.Serializable;

import org.json.JSONObject;

public class SingModel implements Serializable{
	public final static String TAG = "SingModel";
	private static final long serialVersionUID = 7768109824553104847L;
	private MediaEntity mediaEntity;
	private int viewCount;
	private int winCount;
	private int commentCount;
	private int shareCount;
	private int recommendCount;
	private long hmid;
	private long createTime;
	private String name;
	private int detRank;
	private long id;
	private long songId;
	private String feeling;
	private UserModel singer;
	private SingModel lastChgSing;
	private SingModel chgToSing;
	

	public MediaEntity getMediaEntity() {
		return mediaEntity;
	}

	public void setMediaEntity(MediaEntity mediaEntity) {
		this.mediaEntity = mediaEntity;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		if (name == null) {
			name = "";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The empty UserModel created here is stored, so later calls return the same object and
	 * callers can use the singer without a null check.
	 */
	public UserModel getSinger() {
		if (singer == null) {
			singer = new UserModel();
		}
		return singer;
	}

	public void setSinger(UserModel singer) {
		this.singer = singer;
	}

	public long getSongId() {
		return songId;
	}

	public void setSongId(long songId) {
		this.songId = songId;
	}
	public long getHmid() {
		return hmid;
	}

	public void setHmid(long hmid) {
		this.hmid = hmid;
	}

	public String getFeeling() {
		if (feeling == null) {
			feeling = "";
		}
		return feeling;
	}

	public void setFeeling(String feeling) {
		this.feeling = feeling;
	}


	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getWinCount() {
		return winCount;
	}

	public void setWinCount(int winCount) {
		this.winCount = winCount;
	}


	public int getRecommendCount() {
		return recommendCount;
	}

	public void setRecommendCount(int recommendCount) {
		this.recommendCount = recommendCount;
	}

	public SingModel getLastChgSing() {
		return lastChgSing;
	}

	public void setLastChgSing(SingModel lastChgSing) {
		this.lastChgSing = lastChgSing;
	}

	public SingModel getChgToSing() {
		return chgToSing;
	}

	public void setChgToSing(SingModel chgToSing) {
		this.chgToSing = chgToSing;
	}



	public int getDetRank() {
		return detRank;
	}

	public void setDetRank(int detRank) {
		this.detRank = detRank;
	}

	/**
	 * A null object only logs and leaves every field as it was.
	 */
	public void fillThis(JSONObject json){
		if(json == null){
			dLog.d(TAG, "sing model json is null");
		}else {
			name = json.optString("name");
			id = json.optLong("id");
			createTime = json.optLong("createTime");
			winCount = json.optInt("winCount");
			commentCount = json.optInt("commentCount");
			hmid = json.optLong("hmid");
			shareCount = json.optInt("shareCount");
			songId = json.optLong("songId");
			viewCount = json.optInt("viewCount");
			// singer and mediaEntity are always replaced with new objects, even when their keys
			// are absent. The singer's fillThis then receives whatever optJSONObject returns, null
			// included, and the media entity is filled only when "record" exists.
			singer = new UserModel();
			singer.fillThis(json.optJSONObject("singer"));
			feeling = json.optString("feeling");
			recommendCount = json.optInt("recommentCount");
			detRank = json.optInt("detRank");
			mediaEntity = new MediaEntity();
			JSONObject record = json.optJSONObject("record");
			if(record != null)
				mediaEntity.fillOne(record);
			JSONObject lastChgSingJson = json.optJSONObject("lastChgSing");
			// The linked sings are set only when present, so a reused instance keeps an old link
			// if the new JSON lacks that key. Each link is parsed recursively, so the depth
			// follows the JSON nesting.
			if(lastChgSingJson != null){
				lastChgSing = new SingModel();
				lastChgSing.fillThis(lastChgSingJson);
			}
			JSONObject chgToSingJson = json.optJSONObject("chgToSing");
			if(chgToSingJson != null){
				chgToSing = new SingModel();
				chgToSing.fillThis(chgToSingJson);
			}

		}
	}
}
