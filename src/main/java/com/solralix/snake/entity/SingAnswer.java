/*
 * Answer record with a name, times and play count, plus an optional media detail that fillThis
 * builds from a nested object.
 */
package com.solralix.snake.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class SingAnswer implements Serializable{

	private static final long serialVersionUID = -1048192168318480488L;
	private String name;
	private int times;
	private int playCount;
	private MediaDetail mediaDetail;
	public String getName() {
		if (name == null) {
			name = "";
		}
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getTimes() {
		return times;
	}
	public void setTimes(int times) {
		this.times = times;
	}
	public int getPlayCount() {
		return playCount;
	}
	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}
	public MediaDetail getMediaDetail() {
		return mediaDetail;
	}
	public void setMediaDetail(MediaDetail mediaDetail) {
		this.mediaDetail = mediaDetail;
	}
	
	public void fillThis(JSONObject json){
		if(json != null){
			name = json.optString("name");
			playCount = json.optInt("playCount");
			times = json.optInt("times");
			JSONObject mJson = json.optJSONObject("mediaDetail");
			// mediaDetail is replaced only when the nested object exists. Otherwise it keeps its
			// earlier value, which is null on a fresh instance, so getMediaDetail can return null.
			if(mJson != null){
				mediaDetail = new MediaDetail();
				mediaDetail.fillAtom(mJson);
			}
		}
	}
	
}
