/*
 * Parses conversation entries from two attachment arrays, tops first and then untops, into one
 * list, and marks only the first group as top. Each entry's unread count is added to a static
 * counter shared by every instance.
 */
package com.solralix.snake.data;

import com.solralix.snake.entity.StoryConversation;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicFansFriendListData extends BaseJsonData implements Serializable {

	private static final long serialVersionUID = 4163965692337001850L;
	
	/**
	 * Static and only ever added to in this class, so parsing two responses sums both. For
	 * example, entries with 2 and 3 unread, starting from 0, leave 5.
	 */
	public static int unreadcount = 0;
	
	private ArrayList<StoryConversation>storys;

	public DynamicFansFriendListData(String jsonStr) {
		super(jsonStr);
		this.storys = new ArrayList<StoryConversation>();
	}
	

	public void parseFansFriendsList(){
		JSONObject jsonObject = parseBaseJsonData();
		if(jsonObject!=null){
			JSONArray tops = jsonObject.optJSONArray("tops");
			if(tops!=null&& tops.length()>0){
				for(int i =0;i<tops.length();i++){
					StoryConversation sc = new StoryConversation();
					sc.fillThis(tops.optJSONObject(i));
					// Only entries from tops get setTop(true); entries from untops keep whatever
					// fillThis sets.
					sc.setTop(true);
					unreadcount += sc.getUnreadcount();
					storys.add(sc);
				}
			}
			
			JSONArray uptops = jsonObject.optJSONArray("untops");
			if(uptops!=null&& uptops.length()>0){
				for(int i =0;i<uptops.length();i++){
					StoryConversation sc = new StoryConversation();
					sc.fillThis(uptops.optJSONObject(i));
					unreadcount += sc.getUnreadcount();
					storys.add(sc);
				}
			}
			
		}
	}

	public ArrayList<StoryConversation> getStorys() {
		return storys;
	}
}
