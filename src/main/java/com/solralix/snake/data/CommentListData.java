/*
 * Parses a page of comments: total and the comments array from the attachment, each entry filled
 * into a Comment.
 */
package com.solralix.snake.data;

import com.solralix.snake.entity.Comment;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListData extends BaseJsonData implements Serializable {

	private static final long serialVersionUID = 3797553633465728089L;

	private int total;

	private ArrayList<Comment> comments = new ArrayList<Comment>();

	public CommentListData(String jsonStr) {
		super(jsonStr);
	}

	public int getTotal() {
		return total;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	/**
	 * total stays 0 when the base parse returns null, and comments are appended, so calling parse
	 * twice adds the same entries again.
	 */
	public void parse() {
		JSONObject json = parseBaseJsonData();
		if (json != null) {
			total = json.optInt("total");
			JSONArray commentArray = json.optJSONArray("comments");
			// A missing or empty comments array leaves the list empty while total may still be
			// set.
			if (isValidateJsonArray(commentArray)) {
				for (int i = 0; i < commentArray.length(); i++) {
					Comment comment = new Comment();
					comment.fillThis(commentArray.optJSONObject(i));
					comments.add(comment);
				}
			}
		}
	}
}
