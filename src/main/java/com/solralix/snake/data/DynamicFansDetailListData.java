/*
 * Parses a page of StoryModel entries and a total count from the attachment's list and total
 * fields. parseContent appends to storys, so a second call adds the same entries again.
 */
package com.solralix.snake.data;

import com.solralix.snake.entity.StoryModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicFansDetailListData extends BaseJsonData implements Serializable {

	private static final long serialVersionUID = -7068418561508119858L;
	private ArrayList<StoryModel> storys;
	private int totalSize;

	public DynamicFansDetailListData(String jsonStr) {
		super(jsonStr);
		storys = new ArrayList<StoryModel>();
	}

	public ArrayList<StoryModel> getStorys() {
		return storys;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void parseContent() {
		JSONObject jsonObject = parseBaseJsonData();
		if (jsonObject != null) {
			// totalSize stays 0 when the status isn't 200 or the JSON is invalid; a missing or
			// empty list leaves storys empty.
			totalSize = jsonObject.optInt("total");
			JSONArray jsons = jsonObject.optJSONArray("list");
			if (jsons != null && jsons.length() > 0) {
				for (int i = 0; i < jsons.length(); i++) {
					StoryModel sm = new StoryModel();
					sm.fillThis(jsons.optJSONObject(i));
					storys.add(sm);
				}
			}
		}
	}
}
