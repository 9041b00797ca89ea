/*
 * Topic entity read from JSON. getTopics parses a response string, walks attachment.list and fills
 * one Topic per element through fillThis, which in turn fills a SingSection for each entry of
 * sections.
 */
package com.solralix.snake.entity;

import com.solralix.snake.data.BaseJsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Topic implements Serializable{

	private static final long serialVersionUID = 924911730453998524L;

	private	int id;
	private	long createTime;
	private String title;
	private String intro;
	private long cover;
	/**
	 * Starts non-null and fillThis only appends to it, so repeated fills accumulate sections.
	 */
	private ArrayList<SingSection> sections = new ArrayList<SingSection>();
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public long getCover() {
		return cover;
	}
	public void setCover(long cover) {
		this.cover = cover;
	}
	public ArrayList<SingSection> getSections() {
		return sections;
	}
	public void setSections(ArrayList<SingSection> sections) {
		this.sections = sections;
	}
	
	public void fillThis(JSONObject json){
		
		if(json!=null&&json!=null){
			// The opt getters fall back to 0 or "" when a key is missing, so absent fields never
			// throw.
			this.id = json.optInt("id");
			this.cover = json.optLong("cover");
			this.createTime = json.optLong("createTime");
			this.title = json.optString("title");
			this.intro = json.optString("intro");
			
			JSONArray array = json.optJSONArray("sections");
			
			if(BaseJsonData.isValidateJsonArray(array)){
				for(int i=0;i<array.length();i++){
					SingSection s = new SingSection();
					s.fillThis(array.optJSONObject(i));
					sections.add(s);
				}
			}
			
		}
		
	}
	
	/**
	 * Returns an empty list, never null. For {"attachment":{"list":[{...},{...}]}} it yields two
	 * topics. When attachment or list is absent, or the array fails
	 * BaseJsonData.isValidateJsonArray, nothing is added.
	 */
	public static ArrayList<Topic> getTopics(String jsonStr){
		ArrayList<Topic> ts = new ArrayList<Topic>();
		// Any exception, including one from a malformed jsonStr, is swallowed; topics added before
		// the failure stay in the returned list.
		try {
			JSONObject json = new JSONObject(jsonStr).optJSONObject("attachment");
			if(json!=null){
				JSONArray array = json.optJSONArray("list");
				if(BaseJsonData.isValidateJsonArray(array)){
					for (int i = 0; i < array.length(); i++) {
						Topic t = new Topic();
						t.fillThis(array.optJSONObject(i));
						ts.add(t);
					}
				}
			}
		} catch (Exception e) {
		}
		return ts;
	}
	
	
	
}
