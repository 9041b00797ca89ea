package com.solralix.snake.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The media of a sing (SingModel "record"): its items, the first one holding the audio formats.
 * Server form: {"mediaDetails": [{mediaDetail}, ...]}.
 */
public class MediaEntity implements Serializable {
	private static final long serialVersionUID = 4733466021930575719L;
	private ArrayList<MediaDetail> mediaDetails = new ArrayList<MediaDetail>();

	public ArrayList<MediaDetail> getMediaDetails() {
		return mediaDetails;
	}

	public void setMediaDetails(ArrayList<MediaDetail> mediaDetails) {
		this.mediaDetails = mediaDetails;
	}

	/**
	 * A null json changes nothing. Items from "mediaDetails" are appended in server order.
	 */
	public void fillOne(JSONObject json) {
		if (json != null) {
			JSONArray array = json.optJSONArray("mediaDetails");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject one = array.optJSONObject(i);
					if (one != null) {
						MediaDetail detail = new MediaDetail();
						detail.fillAtom(one);
						mediaDetails.add(detail);
					}
				}
			}
		}
	}
}
