/*
 * Story entity built from a JSON object by fillThis, which copies the scalar fields, appends a
 * Comment for each entry of the comments array and replaces the nested SingModel. The getters for
 * sing, intro and comments put a new empty value in place of null and store it, so callers can
 * dereference them without checks.
 */
package com.solralix.snake.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 话题故事实体
 *
 */
public class StoryModel implements Serializable{

	private static final long serialVersionUID = 18360360943942042L;

	public static final int TYPE_SING = 1;
	public static final int TYPE_FORWARD = 2;
	
	
	private long id;
	private int type;
	private	long createTime;
	private String intro;
	private String contest;
	private SingModel sing;
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	
	
	
	public String getContest() {
		return contest;
	}
	public void setContest(String contest) {
		this.contest = contest;
	}
	
	/**
	 * 歌曲model，为空时创建
	 */
	public SingModel getSing() {
		if(sing==null){
			sing = new SingModel();
		}
		return sing;
	}
	public void setSing(SingModel sing) {
		this.sing = sing;
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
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
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public ArrayList<Comment> getComments() {
		if(comments==null){
			comments = new ArrayList<Comment>();
		}
		return comments;
	}
	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}
	
	public void fillThis(JSONObject json){
		if(json!=null){
			this.setId(json.optLong("id"));
			this.setType(json.optInt("type"));
			this.setIntro(json.optString("intro"));
			this.setCreateTime(json.optLong("createTime"));
			this.setContest(json.optString("contest"));
			
			// Parsed comments are appended to the current list, which is not cleared first, so
			// calling fillThis twice on one object leaves both sets in it.
			JSONArray jsoncomments = json.optJSONArray("comments");
			if(jsoncomments!=null&&jsoncomments.length()>0){
				for(int i=0;i<jsoncomments.length();i++){
					Comment comment = new Comment();
					comment.fillThis(jsoncomments.optJSONObject(i));
					comments.add(comment);
				}
			}
			
			// sing is replaced before the key is checked, so a story whose JSON lacks sing ends up
			// with a fresh empty SingModel rather than keeping an earlier one.
			sing = new SingModel();
			JSONObject jsonSing = json.optJSONObject("sing");
			if(jsonSing!=null){
				sing.fillThis(jsonSing);
			}
		}
	}
	
}
