/*
 * Fetches the sticker album list with a blocking request on the calling thread. It then parses
 * each album into a fresh list, storing every sticker that has no row yet for its adid, and only
 * at the end publishes the list. A sticker whose thumbnail cannot be fetched is not inserted, so a
 * later run tries it again. Nothing is published when the request or its "list" array fails, so
 * the previous albums stay in place.
 */
package com.solralix.snake.oldmessage.oldservice;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.oldmessage.db.StickerConfig;
import com.solralix.snake.oldmessage.oldentity.MotionItem;
import com.solralix.snake.oldmessage.oldentity.Sticker;
import com.solralix.snake.oldmessage.provider.StickerProvider;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.ServerStub;
import com.solralix.snake.utils.Utils;
import com.solralix.snake.utils.dLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the sticker catalogue (GETEMOJIPCK): the albums become Sticker.stickers, and every
 * sticker not stored yet is saved, with its thumbnail bytes, through StickerProvider. Run on the
 * shared executor each time the sticker panel opens.
 */
public class DownloadMotionThread extends Thread {

	private static final String TAG = "DownloadMotionThread";

	@Override
	public void run() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		// Names the two format keys read later in saveItem: "300-0" for the original and "300-350"
		// for the thumbnail.
		params.put("pmtfs", "300-0,300-350");
		String url = ServerStub.buildURL(params, Constants.GETEMOJIPCK);
		dLog.d(TAG, url);
		JSONObject object = ServerStub.JSONRequest(url, true, false);
		// A null result or any status other than REQUESTOK ends the run, leaving Sticker.stickers
		// as it was.
		if (object == null || object.optInt("status") != Constants.REQUESTOK) {
			dLog.e(TAG, "catalogue request failed");
			return;
		}
		JSONObject attachment = object.optJSONObject("attachment");
		JSONArray list = attachment == null ? null : attachment.optJSONArray("list");
		if (list == null) {
			return;
		}
		ArrayList<Sticker> stickers = new ArrayList<Sticker>();
		for (int i = 0; i < list.length(); i++) {
			Sticker sticker = new Sticker();
			// A null array entry still adds an empty album, since fillThis ignores a null json.
			sticker.fillThis(list.optJSONObject(i));
			stickers.add(sticker);
			for (MotionItem item : sticker.getItems()) {
				// Stickers are saved while albums are parsed, one download after another. A failed
				// download returns null instead of throwing, so the remaining stickers are still
				// processed.
				saveItem(item);
			}
		}
		// A new list, since the input panel may be iterating the old one.
		Sticker.stickers = stickers;
	}

	private void saveItem(MotionItem item) {
		ContentResolver resolver = SolraLixSnakeApp.app.getContentResolver();
		// Looks the sticker up by its unique adid. A null cursor counts as not stored, and the
		// insert is attempted.
		Cursor cursor = resolver.query(StickerProvider.CONTENT_URI,
				new String[] { StickerConfig.COLUMN_ID }, StickerConfig.COLUMN_ADID + "=?",
				new String[] { item.getAdid() }, null);
		if (cursor != null) {
			boolean stored = cursor.getCount() > 0;
			cursor.close();
			if (stored) {
				return;
			}
		}
		// getPicUrl never returns null. Without a "300-350" URL it yields the local path or an
		// empty string, and download rejects both because they do not start with "http".
		String thumbnail = item.getPicture().getPicUrl("300-350");
		byte[] image = download(thumbnail);
		if (image == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(StickerConfig.COLUMN_AID, item.getAid());
		values.put(StickerConfig.COLUMN_ADID, item.getAdid());
		values.put(StickerConfig.COLUMN_MID, item.getPicture().getMid());
		values.put(StickerConfig.COLUMN_SUFFIX, item.getPicture().getSuffix());
		values.put(StickerConfig.COLUMN_ORIGINAL, item.getPicture().getPicUrl("300-0"));
		values.put(StickerConfig.COLUMN_THUMBNAILS, thumbnail);
		values.put(StickerConfig.COLUMN_IMAGE, image);
		resolver.insert(StickerProvider.CONTENT_URI, values);
	}

	/**
	 * The body of url, or null when it cannot be fetched.
	 */
	private byte[] download(String url) {
		if (url == null || !url.startsWith("http")) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			// Any code other than 200 yields no image, so the sticker is skipped for this run.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			byte[] data = Utils.read(in);
			in.close();
			// An empty body is treated as a failure too.
			return data.length > 0 ? data : null;
		} catch (Exception e) {
			dLog.e(TAG, "download failed: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early return for a non-200 code and any
				// exception.
				conn.disconnect();
			}
		}
	}
}
