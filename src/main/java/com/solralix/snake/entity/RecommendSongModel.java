package com.solralix.snake.entity;

import com.solralix.snake.data.BaseJsonData;
import com.solralix.snake.utils.dLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A recommended song list (a card on the select-songs page): name, intro, cover picture (omid),
 * header picture (imid) and its songs. The lists of the last recommendsongs.json answer are kept
 * in two static caches: the header cards and the public cards.
 */
public class RecommendSongModel implements Serializable {
	private static final long serialVersionUID = -2416914468829960937L;
	private static final String TAG = "RecommendSongModel";

	private static ArrayList<RecommendSongModel> headerRecommend = new ArrayList<RecommendSongModel>();
	private static ArrayList<RecommendSongModel> publicRecommend = new ArrayList<RecommendSongModel>();

	private String name;
	private String intro;
	private long omid;
	private long imid;
	private ArrayList<Song> songs = new ArrayList<Song>();

	public static ArrayList<RecommendSongModel> getHeaderRecommend() {
		return headerRecommend;
	}

	public static ArrayList<RecommendSongModel> getPublicRecommend() {
		return publicRecommend;
	}

	/**
	 * Parses a recommendsongs.json answer: {"status":200,"attachment":{"headers":[list...],
	 * "publics":[list...]}}. Lists are appended to the caches, so callers clear them first. A
	 * failed or malformed answer adds nothing.
	 */
	public static void parseJson(String response) {
		BaseJsonData data = new BaseJsonData(response);
		JSONObject attachment = data.parseBaseJsonData();
		if (attachment == null) {
			dLog.d(TAG, "no recommend lists, status " + data.getStatus());
			return;
		}
		fillList(attachment.optJSONArray("headers"), headerRecommend);
		fillList(attachment.optJSONArray("publics"), publicRecommend);
	}

	private static void fillList(JSONArray array, ArrayList<RecommendSongModel> target) {
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject one = array.optJSONObject(i);
			if (one != null) {
				RecommendSongModel model = new RecommendSongModel();
				model.fillThis(one);
				target.add(model);
			}
		}
	}

	/**
	 * Reads name, intro, omid, imid and "songs"; each song uses the catalogue's column names as
	 * keys.
	 */
	private void fillThis(JSONObject json) {
		name = json.optString("name");
		intro = json.optString("intro");
		omid = json.optLong("omid");
		imid = json.optLong("imid");
		JSONArray array = json.optJSONArray("songs");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject one = array.optJSONObject(i);
				if (one != null) {
					songs.add(parseSong(one));
				}
			}
		}
	}

	private static Song parseSong(JSONObject json) {
		Song song = new Song();
		song.setSongId(json.optLong("id"));
		song.setSongName(json.optString("name"));
		song.setSingerName(json.optString("artistname"));
		song.setPinyin(json.optString("pinyin"));
		song.setArtristPinyin(json.optString("artistpinyin"));
		song.setTagName(json.optString("tag"));
		song.setDuration(json.optInt("duration"));
		song.setOaac(json.optString("oaac"));
		song.setOmp3(json.optString("omp3"));
		song.setAaac(json.optString("aaac"));
		song.setAmp3(json.optString("amp3"));
		song.setHmid(json.optInt("hmid"));
		song.setModifyTime(json.optString("modifytime"));
		song.setType(json.optInt("type"));
		song.setGuidepoint(json.optInt("guidepoint"));
		return song;
	}

	public String getName() {
		if (name == null) {
			name = "";
		}
		return name;
	}

	public String getIntro() {
		if (intro == null) {
			intro = "";
		}
		return intro;
	}

	public long getOmid() {
		return omid;
	}

	public long getImid() {
		return imid;
	}

	public List<Song> getSongs() {
		return songs;
	}
}
