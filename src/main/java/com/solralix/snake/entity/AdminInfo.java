/*
 * Holds the logged-in account's profile on top of UserInfo: which third-party and contact channels
 * are bound, per-source sync version numbers, profile text, counts and a token. It is populated
 * from two sources: fromLoginJson reads the server's login reply, and fromSharedPreferences reads
 * the version numbers and registration flag kept on the device. Fields a call does not touch keep
 * their previous values. Most string getters substitute an empty string for null, and
 * getServerSNSID maps the class's client-side SNS codes to server codes.
 */
package com.solralix.snake.entity;

import android.content.SharedPreferences;

import org.json.JSONObject;

public class AdminInfo extends UserInfo {

	private static final long serialVersionUID = 112342354L;

	private String city;
	/**
	 * Defaults to 0, the same value fromSharedPreferences falls back to when no hasregist entry is
	 * stored.
	 */
	private int hasRegist = 0;
	private boolean hasSina;
	private boolean hasQQ;
	private boolean hasRenren;
	private boolean hasMobile;
	private boolean hasEmail;
	private boolean hasFace;

	private boolean isFirstSNSLogin;
	/**
	 * Starts as an empty string; getEmail still guards against null because setEmail accepts one.
	 */
	private String email="";


	/**
	 * fromSharedPreferences stores -1 for any version key never saved. fromLoginJson writes 0 for
	 * any of the four versions it reads (all but emailVer) that the reply lacks, which is optInt's
	 * default.
	 */
	private int contactVer;
	private int sinaVer;
	private int renrenVer;
	private int qqVer;
	private int emailVer;

	private int maxBest;
	private String intro;
	private String career;
	private String address;
	private String school;

	private long birthday;
	private int push;
	private String backpic;

	/**
	 * Client-side SNS codes that getServerSNSID translates, e.g. SNSID_ZONE (3) becomes 0 and
	 * SNSID_TENGXUN_AND_ZONE (6) becomes 3.
	 */
	public static final int SNSID_SINA = 1;
	public static final int SNSID_RENREN = 2;
	public static final int SNSID_ZONE = 3;
	public static final int SNSID_TENGXUN = 4;
	public static final int SNSID_TENGXUN_AND_ZONE = 6;
	public static final int SNSID_LOCAL = 999;// 默认本地账号

	public static final int RIGHT_ADMIN = 0;// 超级管理员
	public static final int RIGHT_PASS = 101;// 该审核
	public static final int RIGHT_UPDATA = 102;// 更新数据一类的权限
	public static final int RIGHT_ADDSP = 103;// 增加属性（版本，表情，彩蛋包等）
	public static final int RIGHT_TITLE = 104;// 编辑神奇网
	public static final int RIGHT_DEL = 200;// 拥有删除图片和删除评论的权限
	public static final int RIGHT_APPRAISE = 110;// 好评额度交给前端做
	public static final int RIGHT_BEST = 111;
	public static final int RIGHT_SAVEAPPIMG = 300;// 有保存appimg的权限，但没有加锁权限
	public static final int RIGHT_LOCKAPPIMG = 310;// 有加锁保存appimg的权限

	private int followCount;
	private int fansCount;
	private int isFirst;
	private String toke;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Lazily replaces null with an empty string and keeps it, so later reads return the same
	 * non-null value; getAddress, getSchool, getIntro, getBackpic and getToke behave the same way.
	 */
	public String getCareer() {
		if (career == null)
			career = "";
		return career;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public String getAddress() {
		if (address == null)
			address = "";
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSchool() {
		if (school == null) {
			school = "";
		}
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getIntro() {
		if (intro == null) {
			intro = "";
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

	public int getPush() {
		return push;
	}

	public void setPush(int push) {
		this.push = push;
	}

	public String getBackpic() {
		if (backpic == null)
			backpic = "";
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

	public int getIsFirst() {
		return isFirst;
	}

	public void setIsFirst(int isFirst) {
		this.isFirst = isFirst;
	}

	public String getToke() {
		if (toke == null)
			toke = "";
		return toke;
	}

	public void setToke(String toke) {
		this.toke = toke;
	}

	public int getMaxBest() {
		return maxBest;
	}

	public void setMaxBest(int maxBest) {
		this.maxBest = maxBest;
	}

	public void setHasRegist(int hasRegist) {
		this.hasRegist = hasRegist;
	}

	/**
	 * 是否已经有登录账号
	 * 
	 * @return
	 */
	public boolean hasLogin() {
		// True when any of QQ, Renren or Sina is bound; mobile and email bindings do not count, so
		// an account with only a mobile bound reports false.
		return isHasQQ() || isHasRenren() || isHasSina();
	}

	/**
	 * Copies the stored version numbers from contactvers and the registration flag from sp into
	 * user; missing version keys become -1 and a missing hasregist becomes 0. Both preference
	 * objects are read, so both must be non-null.
	 */
	public static void fromSharedPreferences(AdminInfo user,
			SharedPreferences sp, SharedPreferences contactvers) {
		user.setContactVer(contactvers.getInt("contactver", -1));// 通讯录版本
		user.setSinaVer(contactvers.getInt("sinaver", -1));
		user.setQqVer(contactvers.getInt("qqver", -1));
		user.setRenrenVer(contactvers.getInt("renrenver", -1));
		user.setEmailVer(contactvers.getInt("emailver", -1));
		user.setHasRegist(sp.getInt("hasregist", 0));
	}

	/**
	 * Overwrites info from a login reply. Every read uses opt*, so an absent key becomes 0, false
	 * or an empty string instead of throwing. Each has* flag is true only for the exact value 1,
	 * while any positive isfirst sets firstSNSLogin: isfirst 2 gives true and also stores 2 in
	 * isFirst. Fields it never reads, such as emailVer, city and hasFace, keep their values.
	 */
	public static void fromLoginJson(AdminInfo info, JSONObject json) {

		info.setToke(json.optString("token"));
		info.setUser_level(json.optInt("level"));
		info.setSign(json.optString("sign"));
		info.setId(json.optString("uid"));
		info.setNickname(json.optString("nick"));

		info.setContactVer(json.optInt("contactversion"));
		info.setSinaVer(json.optInt("sinaversion"));
		info.setRenrenVer(json.optInt("renrenversion"));
		info.setQqVer(json.optInt("qqversion"));
		info.setEmail(json.optString("email"));
		info.setHasRegist(json.optInt("hasregist"));
		info.setRcode(json.optInt("rcode"));
		info.setMaxBest(json.optInt("maxBest"));
		info.setHasRegist(json.optInt("hasregist"));

		// When hasmobile is not 1 the mobile number is not written, so any earlier value stays.
		if (json.optInt("hasmobile") == 1) {
			info.setHasMobile(true);
			info.setMobile(json.optString("mobile"));
		} else {
			info.setHasMobile(false);
		}
		if (json.optInt("hassina") == 1) {
			info.setHasSina(true);
		} else {
			info.setHasSina(false);
		}
		if (json.optInt("hasrenren") == 1) {
			info.setHasRenren(true);
		} else {
			info.setHasRenren(false);
		}
		if (json.optInt("hasqq") == 1) {
			info.setHasQQ(true);
		} else {
			info.setHasQQ(false);
		}
		if (json.optInt("hasemail") == 1) {
			info.setHasEmail(true);
		} else {
			info.setHasEmail(false);
		}
		// Reset first so that an object reused from an earlier login does not keep true when this
		// reply lacks a positive isfirst.
		info.setFirstSNSLogin(false);
		if (json.optInt("isfirst") > 0) {
			info.setFirstSNSLogin(true);
		}
		info.setCareer(json.optString("career"));
		info.setAddress(json.optString("address"));
		info.setSchool(json.optString("school"));
		info.setIntro(json.optString("intro"));
		info.setBirthday(json.optLong("birthday"));
		info.setPush(json.optInt("push"));
		info.setBackpic(json.optString("backpic"));
		info.setFollowCount(json.optInt("follow"));
		info.setFansCount(json.optInt("fans"));
		info.setIsFirst(json.optInt("isfirst"));
		info.setHmid(json.optLong("headface"));

	}

	/**
	 * 是否绑定了邮箱
	 * 
	 * @return
	 */
	public boolean isHasEmail() {
		return hasEmail;
	}

	public void setHasEmail(boolean hasEmail) {
		this.hasEmail = hasEmail;
	}

	public int getEmailVer() {
		return emailVer;
	}

	public void setEmailVer(int emailVer) {
		this.emailVer = emailVer;
	}

	public int getContactVer() {
		return contactVer;
	}

	public void setContactVer(int contactVer) {
		this.contactVer = contactVer;
	}

	public int getSinaVer() {
		return sinaVer;
	}

	public void setSinaVer(int sinaVer) {
		this.sinaVer = sinaVer;
	}

	public int getRenrenVer() {
		return renrenVer;
	}

	public void setRenrenVer(int renrenVer) {
		this.renrenVer = renrenVer;
	}

	public int getQqVer() {
		return qqVer;
	}

	public void setQqVer(int qqVer) {
		this.qqVer = qqVer;
	}

	/**
	 * 是否连接了新浪账号
	 * 
	 * @return
	 */
	public boolean isHasSina() {
		return hasSina;
	}

	public void setHasSina(boolean hasSina) {
		this.hasSina = hasSina;
	}

	/**
	 * 是否绑定了QQ账号
	 * 
	 * @return
	 */
	public boolean isHasQQ() {
		return hasQQ;
	}

	public void setHasQQ(boolean hasQQ) {
		this.hasQQ = hasQQ;
	}

	/**
	 * 是否绑定了人人账号
	 * 
	 * @return
	 */
	public boolean isHasRenren() {
		return hasRenren;
	}

	public void setHasRenren(boolean hasRenren) {
		this.hasRenren = hasRenren;
	}

	/**
	 * 是否有绑定手机
	 * 
	 * @return
	 */
	public boolean isHasMobile() {
		return hasMobile;
	}

	public void setHasMobile(boolean hasMobile) {
		this.hasMobile = hasMobile;
	}

	public String getEmail() {
		// Returns an empty string for null without storing it, unlike the lazy getters above.
		return email == null ? "" : email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * 此登录是否是通过第三方账号登录的第一次登录。
	 * 
	 * @return true 第三方账号第一次登录。false 该用户曾经登录过。
	 */
	public boolean isFirstSNSLogin() {
		return isFirstSNSLogin;
	}

	public void setFirstSNSLogin(boolean isfirst) {
		this.isFirstSNSLogin = isfirst;
	}

	public void setHasFace(boolean hasFace) {
		this.hasFace = hasFace;
	}

	public boolean isHasFace() {
		return hasFace;
	}

	@Override
	public String toString() {
		// Lists the binding and first-login flags, the email, the five version numbers and
		// hasRegist; profile text, token, counts and the UserInfo fields are not included.
		return "AdminInfo [hasSina=" + hasSina + ", hasQQ=" + hasQQ
				+ ", hasRenren=" + hasRenren + ", hasMobile=" + hasMobile
				+ ", hasEmail=" + hasEmail + ", isFirstSNSLogin="
				+ isFirstSNSLogin + ", email=" + email + ", contactVer="
				+ contactVer + ", sinaVer=" + sinaVer + ", renrenVer="
				+ renrenVer + ", qqVer=" + qqVer + ", emailVer=" + emailVer
				+ ", hasRegist=" + hasRegist + "]";
	}
	
	// 客户端SNS编号转换为服务器端编号
	public static int getServerSNSID(int clientid) {
		// Any code other than 1, 2, 3, 4 or 6, including 5 and SNSID_LOCAL (999), falls through to
		// -1.
		switch (clientid) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 0;
		case 4:
			return 4;
		case 6:
			return 3;
		}
		return -1;
	}
	
	public int getHasRegist() {
		return hasRegist;
	}


}
