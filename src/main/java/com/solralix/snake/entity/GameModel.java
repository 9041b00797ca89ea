/*
 * Holds one game or contest entry parsed from JSON by fillThis, which copies its scalar fields and
 * appends a SingModel for each element of the sings array. Both list fields start empty, and their
 * getters recreate them if they were set to null, so callers always get a list back. The int
 * constants name follow states and game categories.
 */
package com.solralix.snake.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameModel implements Serializable{

	private static final long serialVersionUID = 6827543828035533720L;

	
	private int showGametype;
	/**
	 * Starts as an empty string, but fillThis overwrites it with optString, which gives an empty
	 * string when name is absent.
	 */
	private String gName = "";
	private long gameId;
	private int type;
	private long createTime;
	private int follow;
	private long hmid;
	private String intro;
	private String sponsor;
	private int ruidId;
	private int rank;
	private int recommend;
	/**
	 * Nothing in this class fills usersHmid; it stays empty unless it is set or filled through the
	 * list its getter returns.
	 */
	private ArrayList<Long> usersHmid = new ArrayList<Long>();
	private ArrayList<SingModel> singModels = new ArrayList<SingModel>();
	
	
	public int getRecommend() {
		return recommend;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}

	public ArrayList<Long> getUsersHmid() {
		if (usersHmid == null) {
			usersHmid = new ArrayList<Long>();
		}
		return usersHmid;
	}

	public void setUsersHmid(ArrayList<Long> usersHmid) {
		this.usersHmid = usersHmid;
	}

	public ArrayList<SingModel> getSingModel() {
		if (singModels == null) {
			singModels = new ArrayList<SingModel>();
		}
		return singModels;
	}

	public void setSingModel(ArrayList<SingModel> singModel) {
		this.singModels = singModel;
	}

	public int getShowGametype() {
		return showGametype;
	}

	public void setShowGametype(int showGametype) {
		this.showGametype = showGametype;
	}

	/**
	 * A null json leaves the object untouched. Each key is read with opt*, so missing numbers
	 * become 0 and missing strings become empty; the ruleId key lands in ruidId.
	 */
	public void fillThis(JSONObject json){
		if (json != null) {
			gName = json.optString("name");
			gameId = json.optLong("id");
			type = json.optInt("type");
			createTime = json.optLong("createTime");
			follow = json.optInt("follow");
			hmid = json.optLong("hmid");
			sponsor = json.optString("sponsor");
			intro = json.optString("intro");
			rank = json.optInt("rank");
			ruidId = json.optInt("ruleId");
			// join and url are declared further down but are set here like the others.
			join = json.optInt("join");
			recommend = json.optInt("recommend");
			url = json.optString("url");
			
			JSONArray singArray = json.optJSONArray("sings");
			// Sings are appended to the current list rather than replacing it, so filling the same
			// object twice doubles the entries, e.g. a 3-song reply filled twice gives 6.
			if (singArray != null && singArray.length() > 0) {
				for (int j = 0; j < singArray.length(); j++) {
					SingModel singModel = new SingModel();
					singModel.fillThis(singArray.optJSONObject(j));
					
					this.singModels.add(singModel);
				}
			}
			
			
		}
	}
	
	//已经关注
	public static final int FOLLOWED = 1;
	//没有关注
	public static final int UNFOLLOW = 0;
	
	
	public static final int GAME_ALL = 10;
	public static final int GAME_SCHOOL = 100;
	public static final int GAME_CITY = 110;
	public static final int GAME_UNSCHOOL = 200;
	public static final int GAME_CUSTOM = 3000;

	private String url;
	private int join;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getgName() {
		return gName;
	}

	public void setgName(String gName) {
		this.gName = gName;
	}

	public long getGameId() {
		return gameId;
	}

	public void setGameId(long gameId) {
		this.gameId = gameId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getFollow() {
		return follow;
	}

	public void setFollow(int follow) {
		this.follow = follow;
	}

	public long getHmid() {
		return hmid;
	}

	public void setHmid(long hmid) {
		this.hmid = hmid;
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

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getSponsor() {
		if (sponsor == null) {
			sponsor = "";
		}
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	public int getRuidId() {
		return ruidId;
	}

	public void setRuidId(int ruidId) {
		this.ruidId = ruidId;
	}

	public int getJoin() {
		return join;
	}

	public void setJoin(int join) {
		this.join = join;
	}
	
}
