package com.solralix.snake.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One issue ("第N期") of the best-sings list: its number, name, intro and the sings it holds.
 */
public class DulcetSingModel {
	private int num;
	private String name;
	private String intro;
	private ArrayList<SingModel> sings;

	public DulcetSingModel() {
		super();
		this.sings = new ArrayList<SingModel>();
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getName() {
		if (name == null) {
			name = "";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public ArrayList<SingModel> getSings() {
		return sings;
	}

	public void setSings(ArrayList<SingModel> sings) {
		this.sings = sings;
	}

	/**
	 * A null json changes nothing. Sings from "sings" are appended, so filling twice repeats them.
	 */
	public void fillThis(JSONObject json) {
		if (json != null) {
			num = json.optInt("num");
			name = json.optString("name");
			intro = json.optString("intro");
			JSONArray array = json.optJSONArray("sings");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					SingModel one = new SingModel();
					one.fillThis(array.optJSONObject(i));
					sings.add(one);
				}
			}
		}
	}
}
