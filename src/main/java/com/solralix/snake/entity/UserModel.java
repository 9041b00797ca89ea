/*
 * User detail entity whose fillThis copies each JSON key straight into the matching field,
 * bypassing the setters. Null handling differs from member to member: getSign, getAddress and
 * getNick replace a null field with "" and store it, setCareer maps a null argument to "", and the
 * other String accessors return whatever is stored.
 */
package com.solralix.snake.entity;

import com.solralix.snake.utils.dLog;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户详情
 *
 */
public class UserModel implements Serializable{
	
	/**
	 * Fixed value keeps earlier serialized UserModel objects readable.
	 */
	private static final long serialVersionUID = 5326446550444336692L;
	public static final int GENDER_UNKNOWN = 0;

	public static final int GENDER_MALE = 1;

	public static final int GENDER_FEMALE = 2;
	
	/**
	 * Log tag used by fillThis when it receives null.
	 */
	public static final String TAG = "UserModel";
	
	
	/**
	 * Numeric user id, whereas UserInfo keeps its id as a String read from the same uid key.
	 */
	private long uid;
	private int level;
	private String nick;
	/**
	 * Held as a long and read with optLong from headFace, unlike UserInfo, which keeps that key
	 * both as a long and as a string.
	 */
	private long headface;
	private int gender;
	private long birthday;
	private String career;
	private int followMeCount;
	private String intro;
	
	private int shareCount;
	private int albumCount;
	private String sign;
	private int favoriteCount;
	private String address;
	private int mySingCount;
	private int giftCount;
	private int myFollowCount;
	private String school;
	
	private int winCount;
	
	private int push;
	
	private int followed;
	
	private int followedMe;
	
	//类型   歌唱家=0   音乐人=100
	private int stype;
	
	private int eachOther;

	/**
	 * stype values; fillThis stores the raw int from stype without checking it against these two.
	 */
	public static final int S_TYPE_SINGER = 0;
	public static final int S_TYPE_MASTER = 100;
	
	
	public int getEachOther() {
		return eachOther;
	}
	public void setEachOther(int eachOther) {
		this.eachOther = eachOther;
	}
	public int getStype() {
		return stype;
	}
	public void setStype(int stype) {
		this.stype = stype;
	}
	public int getFollowed() {
		return followed;
	}
	public void setFollowed(int followed) {
		this.followed = followed;
	}
	public int getFollowedMe() {
		return followedMe;
	}
	public void setFollowedMe(int followedMe) {
		this.followedMe = followedMe;
	}
	public int getPush() {
		return push;
	}
	public void setPush(int push) {
		this.push = push;
	}
	public String getSchool() {
		return school;
	}
	public void setSchool(String school) {
		this.school = school;
	}
	public int getWinCount() {
		return winCount;
	}
	public void setWinCount(int winCount) {
		this.winCount = winCount;
	}
	public void setHeadface(long headface) {
		this.headface = headface;
	}
	public long getBirthday() {
		return birthday;
	}
	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}
	public String getCareer() {
		return career;
	}
	public void setCareer(String career) {
		// Only this setter guards against null; fillThis assigns career directly, so the guard
		// applies only to calls made through setCareer.
		this.career = career==null?"":career;
	}
	public int getFollowMeCount() {
		return followMeCount;
	}
	public void setFollowMeCount(int followMeCount) {
		this.followMeCount = followMeCount;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public int getShareCount() {
		return shareCount;
	}
	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}
	public int getAlbumCount() {
		return albumCount;
	}
	public void setAlbumCount(int albumCount) {
		this.albumCount = albumCount;
	}
	public String getSign() {
		if(sign==null)
			sign="";
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public int getFavoriteCount() {
		return favoriteCount;
	}
	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}
	public String getAddress() {
		if(address==null){
			address="";
		}
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getMySingCount() {
		return mySingCount;
	}
	public void setMySingCount(int mySingCount) {
		this.mySingCount = mySingCount;
	}
	public int getGiftCount() {
		return giftCount;
	}
	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}
	public int getMyFollowCount() {
		return myFollowCount;
	}
	public void setMyFollowCount(int myFollowCount) {
		this.myFollowCount = myFollowCount;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	/**
	 * Stores "" on the first read when nick is null, as on a UserModel that fillThis has never
	 * filled.
	 */
	public String getNick() {
		if(nick==null){
			nick="";
		}
		return nick;
	}
	public long getHeadface() {
		return headface;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	/**
	 * A null argument is only logged through dLog; every field keeps its previous value.
	 */
	public void fillThis(JSONObject json){
		if(json==null){
			dLog.d(TAG, "user model json is null!");
		}else {
			// Missing keys fall back to 0 for numbers and "" for strings, so a partial JSON object
			// resets the absent fields rather than keeping their old values.
			uid = json.optLong("uid");
			level = json.optInt("level");
			nick = json.optString("nick");
			headface = json.optLong("headFace");
			gender = json.optInt("gender");
			birthday = json.optLong("birthday");
			career = json.optString("career");
			followMeCount = json.optInt("followMeCount");
			intro = json.optString("intro");
			
			shareCount = json.optInt("shareCount");
			albumCount = json.optInt("albumCount");
			sign = json.optString("sign");
			favoriteCount = json.optInt("favoriteCount");
			// nick is read a second time from the same key, so its value matches the earlier
			// assignment.
			nick = json.optString("nick");
			address = json.optString("address");
			mySingCount = json.optInt("mySingCount");
			giftCount = json.optInt("giftCount");
			myFollowCount = json.optInt("myFollowCount");
			winCount = json.optInt("winCount");
			school=json.optString("school");
			push = json.optInt("push");
			
			// Relationship flags and stype are stored as raw ints; nothing here checks their
			// range.
			followed = json.optInt("followed");
			followedMe = json.optInt("followedMe");
			stype = json.optInt("stype");
			eachOther = json.optInt("eachOther");
		}
		
	}
	
	
}
