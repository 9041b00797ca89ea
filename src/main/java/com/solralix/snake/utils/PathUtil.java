/*
 * Builds the local file paths and remote URLs for a song's lyrics, recording, audio tracks and
 * pictures from Utils directories, Constants bases and Song fields.
 */
package com.solralix.snake.utils;

import com.solralix.snake.entity.Song;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class PathUtil {
	public static String getLrcUrl(Song song){
		String url = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// modifyTime must follow the pattern above and is read in the device's time zone; a
			// mismatch lands in the catch, and the method returns an empty string.
			long timeLong = sdf.parse(song.getModifyTime()).getTime();
			// signature is built from the shifted time, but the plain time is appended
			String fenghao = String.valueOf(timeLong + 20110822L);
			// EncryptUtils must return at least six characters here, or substring throws.
			fenghao = EncryptUtils.encrypt(fenghao).substring(0, 6);
			fenghao  = fenghao + timeLong;
			url = Constants.audioPreUrl + "gs/"+song.getSongId() + "/" + fenghao + ".isn";
			dLog.d("url_get", url);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Null for a null song; the millisecond stamp keeps takes of one song apart, e.g.
	 * 42_<millis>.aac.
	 */
	public static String genRecordPath(Song song) {
		return song != null ? Utils.getRecordPath() +"/" + String.valueOf(song.getSongId() + "_" + System.currentTimeMillis() + ".aac") : null;
	}

	/**
	 * Unlike MusicDownload's cache names, these start with the song id: id 42 with URL hash 123
	 * gives 42_123.aac. The Temp variants put the same name under Utils.getMusicTempPath().
	 */
	public static String getAccompanyPath(Song song) {
		String accompanyurl = Song.getPath(song.getAaac());
		return Utils.getMusicPath() +"/"+ song.getSongId() + "_"
				+ String.valueOf(accompanyurl.hashCode()) + ".aac";
	}
	public static String getAccompanyTempPath(Song song) {
		String url = Song.getPath(song.getAaac());
		return Utils.getMusicTempPath() +"/"+ song.getSongId() + "_"
				+ String.valueOf(url.hashCode()) + ".aac";
	}
	public static String getOrigTempPath(Song song) {
		String url = Song.getPath(song.getOaac());
		return Utils.getMusicTempPath() +"/"+ song.getSongId() + "_"
				+ String.valueOf(url.hashCode()) + ".aac";
	}
	public static String getOrigPath(Song song) {
		String songurl = Song.getPath(song.getOaac());
		return Utils.getMusicPath() + "/" + song.getSongId() + "_"
				+ String.valueOf(songurl.hashCode() + ".aac");
	}
	
	/**
	 * Joins the parts with underscores: mid 7, 200 by 200, type 1, quality 80 and suffix jpg give
	 * the base plus 7_200_200_1_80.jpg.
	 */
	public static String getPictureUrl(long mid, int width, int height, int type, int quality, String suffix){
		StringBuilder url = new StringBuilder(Constants.BASE_PICTURE_URL);
		url.append(mid).append("_").append(width).append("_").append(height).append("_").append(type).append("_").
		append(quality).append(".").append(suffix);

		return url.toString();
	}
}
