/*
 * Holds a user's profile and relationship state, filled from a JSON object by fillThis, which maps
 * server keys onto fields through the setters. Many String getters replace a null field with ""
 * and store it, so after one call the field itself is non-null; getNickname returns "" without
 * storing it. toString prints a fixed subset of the fields.
 */
package com.solralix.snake.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo implements Serializable {

	/**
	 * Public and fixed; changing it breaks deserialization of earlier serialized instances.
	 */
	public static final long serialVersionUID = -5585406275069497656L;

	/**
	 * Gender codes 0, 1 and 2; fillThis stores the raw gender int without checking it against
	 * them.
	 */
	public static final int GENDER_UNKNOWN = 0;

	public static final int GENDER_MALE = 1;

	public static final int GENDER_FEMALE = 2;
	
	/**
	 * Role codes 1000, 1100 and 1999; no field or method in this class refers to them.
	 */
	public static final int USER = 1000;
	
	public static final int TASK_MAN = 1100;
	
	public static final int ADMIN = 1999;

	/**
	 * Initialized to "", but setters accept null, and the getters for id, astar, level1, level2
	 * and mobile turn a stored null back into "".
	 */
	private String id = "";
	private String astar = "";
	private String nickname = "";
	private long hmid;
	private String mobile = "";
	
	private String level1 = "";
	private String level2 = "";

	private int gender;
	private int followed;
	private int followedMe;
	private int eachOther;
	private int rcode;
	private int user_level;
	private int score;
	/**
	 * No default and no null guard in getHeadface, so it stays null until fillThis or setHeadface
	 * sets it.
	 */
	private String headface;

	/**
	 * Never read from JSON; only setSelected changes it, so fillThis leaves an earlier selection
	 * in place.
	 */
	private boolean isSelected = false;

	//用户中心参数
	private int followCount;//关注数
	private int fansCount;//粉丝数
	private String sign = "";//个性签名
	/**
	 * fillThis sets neither this nor followeachother; it fills the int flags followed, followedMe
	 * and eachOther instead.
	 */
	private boolean hasFollowed;//是否关注
	private boolean followeachother;//是否互相关注
	
	private String intro;
	private String career;
	private String address;
	private String school;
	private long birthday;
	private String backpic;
	
	
	
	public String getHeadface() {
		return headface;
	}

	public void setHeadface(String headface) {
		this.headface = headface;
	}

	public String getCareer() {
		if(career==null){
			career="";
		}
		return career;
	}

	public void setCareer(String career) {
		this.career = career;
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

	public String getSchool() {
		if(school==null){
			school="";
		}
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getIntro() {
		if(intro==null){
			intro="";
		}
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getBackpic() {
		if(backpic==null){
			backpic="";
		}
		return backpic;
	}

	public void setBackpic(String backpic) {
		this.backpic = backpic;
	}

	public int getFollowCount() {
		return followCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}


	public long getHmid() {
		return hmid;
	}

	public void setHmid(long hmid) {
		this.hmid = hmid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public boolean isFolloweachother() {
		return followeachother;
	}

	public void setFolloweachother(boolean followeachother) {
		this.followeachother = followeachother;
	}

	public boolean isHasFollowed() {
		return hasFollowed;
	}

	public void setHasFollowed(boolean hasFollowed) {
		this.hasFollowed = hasFollowed;
	}

	public String getLevel1() {
		if(level1==null){
			level1="";
		}
		return level1;
	}

	public void setLevel1(String level1) {
		this.level1 = level1;
	}

	public String getLevel2() {
		if(level2==null){
			level2="";
		}
		return level2;
	}

	public void setLevel2(String level2) {
		this.level2 = level2;
	}

	public String getAstar() {
		if(astar==null){
			astar="";
		}
		return astar;
	}

	public void setAstar(String astar) {
		this.astar = astar;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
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

	public int getEachOther() {
		return eachOther;
	}

	public void setEachOther(int eachOther) {
		this.eachOther = eachOther;
	}

	public String getMobile() {
		if(mobile==null){
			mobile="";
		}
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getId() {
		if(id==null){
			id="";
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Unlike the other guarded getters, this leaves a null field as null and only returns "".
	 */
	public String getNickname() {
		return nickname == null ? "" : nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public boolean isSelected() {
		return isSelected;
	}

	public int getRcode() {
		return rcode;
	}
	public void setRcode(int rcode) {
		this.rcode = rcode;
	}
	
	public int getUser_level() {
		return user_level;
	}

	public void setUser_level(int user_level) {
		this.user_level = user_level;
	}

	/**
	 * A null argument leaves the object unchanged. Several key names differ from field names: uid
	 * fills id as a string, nick fills nickname, level fills user_level, follow fills followCount
	 * and fans fills fansCount.
	 */
	public void fillThis(JSONObject jsonObject){
		if(jsonObject!=null){
			setId(jsonObject.optString("uid"));
			setNickname(jsonObject.optString("nick"));
			setFollowed(jsonObject.optInt("followed"));
			setFollowedMe(jsonObject.optInt("followedMe"));
			setEachOther(jsonObject.optInt("eachOther"));
			setGender(jsonObject.optInt("gender"));
			setAstar(jsonObject.optString("astar"));
			setLevel1(jsonObject.optString("level1"));
			setLevel2(jsonObject.optString("level2"));
			setRcode(jsonObject.optInt("rcode"));
			setUser_level(jsonObject.optInt("level"));
			setScore(jsonObject.optInt("score"));
			setSign(jsonObject.optString("sign"));
			setCareer(jsonObject.optString("career"));
			setAddress(jsonObject.optString("address"));
			setSchool(jsonObject.optString("school"));
			setIntro(jsonObject.optString("intro"));
			setBirthday(jsonObject.optLong("birthday"));
			setBackpic(jsonObject.optString("backpic"));
			setFollowCount(jsonObject.optInt("follow"));
			setFansCount(jsonObject.optInt("fans"));
			// headFace is read twice, as a long into hmid and as a string into headface. With
			// "headFace": 123, hmid becomes 123 and headface "123"; a value that is not numeric
			// gives hmid 0.
			this.setHmid(jsonObject.optLong("headFace"));
			this.setHeadface(jsonObject.optString("headFace"));
			
		}
	}

	@Override
	public String toString() {
		// Reads fields directly rather than through the guarding getters, so a null field prints
		// as "null". hmid appears under the label headimage, and profile fields such as sign,
		// career and the counts are left out.
		return "UserInfo [id=" + id + ", astar=" + astar + ", nickname="
				+ nickname + ", headimage=" + hmid + ", mobile=" + mobile
				+ ", level1=" + level1 + ", level2=" + level2 + ", gender="
				+ gender + ", followed=" + followed + ", followedMe="
				+ followedMe + ", eachOther=" + eachOther + ", rcode=" + rcode
				+ ", user_level=" + user_level + ", score=" + score
				+ ", isSelected=" + isSelected + ", hasFollowed=" + hasFollowed
				+ ", followeachother=" + followeachother + "]";
	}
	
	
}
