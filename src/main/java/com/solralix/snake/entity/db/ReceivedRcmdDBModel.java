/*
 * ActiveAndroid row for a received recommendation, holding the song, the singer and recommender
 * users, counters, and the shared per-user message columns. Comments are stored as text in
 * commentStr. parseComments turns a JSON array string into Comment objects in the comments list.
 */
package com.solralix.snake.entity.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solralix.snake.data.BaseJsonData;
import com.solralix.snake.entity.Comment;
import java.util.ArrayList;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "ReceivedRcmdDBModel")
public class ReceivedRcmdDBModel extends Model implements Serializable {
	private static final long serialVersionUID = 1864365669453139872L;

	@Column(name = "readStatus")
	public int readStatus;

	@Column(name = "viewCount")
	public int viewCount;

	@Column(name = "shareCount")
	public int shareCount;
	
	@Column(name = "contestName")
	public String contestName;
	
	@Column(name = "commentCount")
	public int commentCount;
	
	@Column(name = "currLoginUid")
	public String currLoginUid;
	
	@Column(name = "mid")
	public long mid;
	
	@Column(name = "sendTime")
	public long sendTime;
	
	@Column(name = "feeling")
	public String feeling;
	
	@Column(name = "hmid")
	public long hmid;
	
	@Column(name = "msgType")
	public int msgType;
	
	@Column(name = "sname")
	public String sname;
	
	@Column(name = "sid")
	public long sid;
	
	@Column(name = "singer")
	public UserDBModel singer;
	
	@Column(name = "recommender")
	public UserDBModel recommender;
	
	/**
	 * Only this string is persisted for the comments. The comments list is rebuilt from it by
	 * passing it to parseComments.
	 */
	@Column(name = "commentStr")
	public String commentStr;
	
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}

	/**
	 * Text that is not a JSON array throws a JSONException, which is printed, and comments stays
	 * unchanged. Elements that are not objects are skipped, so three entries with one non-object
	 * add two comments.
	 */
	public void parseComments(String ctStr) {
		try {
			JSONArray jsonArray = new JSONArray(ctStr);
			if (BaseJsonData.isValidateJsonArray(jsonArray)) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject one = jsonArray.optJSONObject(i);
					if (one != null) {
						Comment cmt = new Comment();
						cmt.fillThis(one);
						comments.add(cmt);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
