/*
 * Gathers counters, a user list, album ids, text fields and nested lists of sings, contributors
 * and hot comments from one JSON object. The constructor gives every list, plus feeling and name,
 * a starting value, so those getters return non-null until a setter replaces them; contestName
 * starts null. fillThis fills everything and hands each nested element to that element type's own
 * fillThis.
 */
package com.solralix.snake.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayAddition {
	private int duration;
	private int cid;
	/**
	 * Written through the synchronized setRest, including from fillThis; the getter is not
	 * synchronized.
	 */
	private int rest;
	private int commentCount;
	private int winCount;
	private int shareCount;
	private int innershareCount;
	private int recommendCount;
	private int followed;
	private int followMeCount;
	private int viewCount;
	private String feeling;
	private String name;
	private String contestName;
	private ArrayList<UserModel> users;
	private ArrayList<Integer> albumMids;
	private ArrayList<SingModel> chgSings;
	private ArrayList<Contributor> contributs;
	private ArrayList<Comment> hotComments;
	
	
	
	public PlayAddition() {
		super();
		this.users = new ArrayList<UserModel>();
		this.albumMids = new ArrayList<Integer>();
		this.feeling = "";
		this.name = "";
		this.chgSings = new ArrayList<SingModel>();
		this.contributs = new ArrayList<Contributor>();
		this.hotComments = new ArrayList<Comment>();
	}
	
	public int getInnershareCount() {
		return innershareCount;
	}



	public void setInnershareCount(int innershareCount) {
		this.innershareCount = innershareCount;
	}



	public int getFollowMeCount() {
		return followMeCount;
	}



	public void setFollowMeCount(int followMeCount) {
		this.followMeCount = followMeCount;
	}



	public ArrayList<Contributor> getContributs() {
		return contributs;
	}



	public void setContributs(ArrayList<Contributor> contributs) {
		this.contributs = contributs;
	}



	public int getRest() {
		return rest;
	}



	public synchronized void setRest(int rest) {
		this.rest = rest;
	}



	public ArrayList<Comment> getHotComments() {
		return hotComments;
	}



	public void setHotComments(ArrayList<Comment> hotComments) {
		this.hotComments = hotComments;
	}



	public ArrayList<SingModel> getChgSings() {
		return chgSings;
	}


	public void setChgSings(ArrayList<SingModel> chgSings) {
		this.chgSings = chgSings;
	}


	public int getCid() {
		return cid;
	}


	public void setCid(int cid) {
		this.cid = cid;
	}


	public String getContestName() {
		return contestName;
	}


	public void setContestName(String contestName) {
		this.contestName = contestName;
	}


	public ArrayList<UserModel> getUsers() {
		return users;
	}


	public void setUsers(ArrayList<UserModel> users) {
		this.users = users;
	}
	
	public int getFollowed() {
		return followed;
	}

	public void setFollowed(int followed) {
		this.followed = followed;
	}
	/**
	 * Same field as getUsers and setUsers; both pairs read and replace the one users list.
	 */
	public ArrayList<UserModel> getUser() {
		return users;
	}

	public void setUser(ArrayList<UserModel> users) {
		this.users = users;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public ArrayList<Integer> getAlbumMids() {
		return albumMids;
	}

	public void setAlbumMids(ArrayList<Integer> albumMids) {
		this.albumMids = albumMids;
	}

	public String getFeeling() {
		return feeling;
	}

	public void setFeeling(String feeling) {
		this.feeling = feeling;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRecommendCount() {
		return recommendCount;
	}

	public void setRecommendCount(int recommendCount) {
		this.recommendCount = recommendCount;
	}

	public int getWinCount() {
		return winCount;
	}

	public void setWinCount(int winCount) {
		this.winCount = winCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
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

	/**
	 * Lists are appended to, not cleared, so calling this twice on one instance doubles their
	 * entries. All five arrays (users, albumMids, chgSings, contributors, hotComments) must be
	 * present: optJSONArray returns null for a missing key, and each length is read without a
	 * check. Absent scalar keys read as 0 or an empty string.
	 */
	public void fillThis(JSONObject jsonObject){
		if(jsonObject != null){
			JSONArray usersObj = jsonObject.optJSONArray("users");
			int ulen = usersObj.length();
			for(int i=0; i<ulen; i++){
				UserModel user = new UserModel();
				user.fillThis(usersObj.optJSONObject(i));
				users.add(user);
			}
			duration = jsonObject.optInt("duration");
			JSONArray mids = jsonObject.optJSONArray("albumMids");
			// optInt gives 0 for an element that is not a number, so such an entry is stored as 0
			// rather than skipped.
			int len = mids.length();
			for(int i=0; i<len; i++){
				albumMids.add(mids.optInt(i));
			}
			feeling = jsonObject.optString("feeling");
			name = jsonObject.optString("name");
			winCount = jsonObject.optInt("winCount");
			commentCount = jsonObject.optInt("commentCount");
			shareCount = jsonObject.optInt("shareCount");
			innershareCount = jsonObject.optInt("innershareCount");
			recommendCount = jsonObject.optInt("recommendCount");
			followed = jsonObject.optInt("followed");
			cid = jsonObject.optInt("cid");
			contestName = jsonObject.optString("contestName");
			// Going through setRest means this write takes the same lock as any other setRest
			// caller.
			setRest(jsonObject.optInt("rest"));
			followMeCount = jsonObject.optInt("followMeCount");
			viewCount = jsonObject.optInt("viewCount");

			JSONArray chgSingsArray = jsonObject.optJSONArray("chgSings");
			int slen = chgSingsArray.length();
			for(int i=0; i<slen; i++){
				JSONObject oneObj = chgSingsArray.optJSONObject(i);
				SingModel one = new SingModel();
				one.fillThis(oneObj);
				chgSings.add(one);
			}
			JSONArray ctrSingArray = jsonObject.optJSONArray("contributors");
			// length() is evaluated on every pass here, while the other loops cache it; the result
			// is the same because the array is not changed.
			for(int i = 0; i<ctrSingArray.length(); i++){
				Contributor model = new Contributor();
				model.fillThis(ctrSingArray.optJSONObject(i));
				contributs.add(model);
			}
			JSONArray hotCommentsArray = jsonObject.optJSONArray("hotComments");
			int clen = hotCommentsArray.length();
			for(int i=0; i<clen; i++){
				JSONObject oneObj = hotCommentsArray.optJSONObject(i);
				Comment one = new Comment();
				one.fillThis(oneObj);
				hotComments.add(one);
			}
		}
	}
}
