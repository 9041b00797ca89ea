package com.solralix.snake.oldmessage.oldentity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solralix.snake.StubActivity;
import com.solralix.snake.fragments.WebViewFragment;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One sticker: the album it belongs to (aid), its own id (adid) and its picture, whose "300-0" is
 * the original and "300-350" the thumbnail.
 * Server form: {"aid": "...", "adid": "...", "mediaDetail": {see XFile}}.
 */
public class MotionItem implements Serializable {
	private static final long serialVersionUID = 6113902757457945034L;
	private String aid;
	private String adid;
	private XFile picture;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	/**
	 * Never returns null: an empty picture is created on the first read when none is set.
	 */
	public XFile getPicture() {
		if (picture == null) {
			picture = new XFile();
		}
		return picture;
	}

	public void setPicture(XFile picture) {
		this.picture = picture;
	}

	/**
	 * Opens the original picture full size in the app's web view page.
	 */
	public void gotoBigPic(Activity activity) {
		Intent intent = new Intent(activity, StubActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", getPicture().getPicUrl("300-0"));
		bundle.putString("title", "表情");
		intent.putExtras(bundle);
		intent.putExtra("fragmentclass", WebViewFragment.class);
		activity.startActivity(intent);
	}

	/**
	 * A null json changes nothing. The picture is replaced only when "mediaDetail" is an object.
	 */
	public void fillThis(JSONObject json) {
		if (json != null) {
			aid = json.optString("aid");
			adid = json.optString("adid");
			JSONObject detail = json.optJSONObject("mediaDetail");
			if (detail != null) {
				picture = new XFile();
				picture.fillAtom(detail);
			}
		}
	}
}
