package com.solralix.snake.oldmessage.oldentity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A sticker album: its id, whether it is free or bought by the user, its cover and its stickers.
 * stickers holds the albums of the last catalogue download, in server order; a download should
 * assign a new list rather than change this one, as the input panel iterates it.
 * Server form: {"aid": "...", "free": 1, "bought": 0, "cover": {item},
 * "items": [{item}, ...]} with items as in MotionItem.
 */
public class Sticker {
	public static ArrayList<Sticker> stickers = new ArrayList<Sticker>();

	private String aid;
	private boolean free;
	private boolean bought;
	private MotionItem coverItem;
	private ArrayList<MotionItem> items = new ArrayList<MotionItem>();

	public String getAid() {
		return aid;
	}

	public ArrayList<MotionItem> getItems() {
		return items;
	}

	/**
	 * The "cover" item, else the first sticker, else an empty item; never null.
	 */
	public MotionItem getCoverItem() {
		if (coverItem != null) {
			return coverItem;
		}
		if (items.size() > 0) {
			return items.get(0);
		}
		return new MotionItem();
	}

	/**
	 * Whether the user may send stickers of this album: it is free or bought. An album not in
	 * stickers is not available.
	 */
	public static boolean isItemAvailable(String aid) {
		Sticker sticker = find(aid);
		return sticker != null && (sticker.free || sticker.bought);
	}

	/**
	 * Whether the album is free. An album not in stickers is not.
	 */
	public static boolean isItemFree(String aid) {
		Sticker sticker = find(aid);
		return sticker != null && sticker.free;
	}

	private static Sticker find(String aid) {
		if (aid == null) {
			return null;
		}
		for (Sticker sticker : stickers) {
			if (aid.equals(sticker.getAid())) {
				return sticker;
			}
		}
		return null;
	}

	/**
	 * A null json changes nothing. Items are appended; each one gets this album's aid when it has
	 * none of its own.
	 */
	public void fillThis(JSONObject json) {
		if (json != null) {
			aid = json.optString("aid");
			free = json.optInt("free") == 1;
			bought = json.optInt("bought") == 1;
			JSONObject cover = json.optJSONObject("cover");
			if (cover != null) {
				coverItem = new MotionItem();
				coverItem.fillThis(cover);
			}
			JSONArray array = json.optJSONArray("items");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject one = array.optJSONObject(i);
					if (one != null) {
						MotionItem item = new MotionItem();
						item.fillThis(one);
						if (item.getAid() == null || item.getAid().length() == 0) {
							item.setAid(aid);
						}
						items.add(item);
					}
				}
			}
		}
	}
}
