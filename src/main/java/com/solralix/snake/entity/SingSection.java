/*
 * Section with an id, a title and a list of SingQuestion items parsed from the "list" array of a
 * JSON object.
 */
package com.solralix.snake.entity;

import com.solralix.snake.data.BaseJsonData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingSection implements Serializable {
	private static final long serialVersionUID = 3345984492400054800L;
	private int id;
	private String title;
	private ArrayList<SingQuestion> questions;
	
	public SingSection() {
		super();
		this.questions = new ArrayList<SingQuestion>();
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		if (title == null) {
			title = "";
		}
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public ArrayList<SingQuestion> getQuestions() {
		return questions;
	}
	public void setQuestions(ArrayList<SingQuestion> questions) {
		this.questions = questions;
	}
	
	/**
	 * json must be non-null. The list is walked only when BaseJsonData.isValidateJsonArray accepts
	 * it. Questions are appended to the existing list, so refilling one instance keeps the earlier
	 * questions.
	 */
	public void fillThis(JSONObject json){
		id = json.optInt("id");
		title = json.optString("title");
		JSONArray array = json.optJSONArray("list");
		if(BaseJsonData.isValidateJsonArray(array)){
			for(int i=0; i<array.length(); i++){
				SingQuestion question = new SingQuestion();
				JSONObject one = array.optJSONObject(i);
				question.fillThis(one);
				questions.add(question);
			}
		}
	}

}
