package com.solralix.snake.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The offline cache on the card. Server answers (SaveCacheStringRequest writes them, LoadCacheTask
 * reads them) live under Utils.getCachePath(), one file per request URL. Downloaded pictures live
 * under Utils.getPictempPath(), named as loadBmpFromNetTask names them.
 */
public class OfflineUtil {

	private static final String TAG = "offline";

	/**
	 * The local file a picture URL is downloaded to: "<pictemp>/<|url hash|>.ish".
	 */
	public static String makeCacheBitmapPath(String url) {
		return Utils.getPictempPath() + File.separator + Math.abs(url.hashCode()) + ".ish";
	}

	/**
	 * The cache file of a request URL: "<cache>/<|url hash|>.json".
	 */
	public static String makeCacheFilePath(String key) {
		return Utils.getCachePath() + File.separator + Math.abs(key.hashCode()) + ".json";
	}

	/**
	 * The cached content for key, or an empty array when nothing is cached or it cannot be read.
	 */
	public static byte[] loadFile(String key) {
		File file = new File(makeCacheFilePath(key));
		if (!file.isFile()) {
			return new byte[0];
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			dLog.e(TAG, "cannot read " + file, e);
			return new byte[0];
		} finally {
			close(in);
		}
	}

	/**
	 * Stores data as the cached content for key. It is written to a side file first and then
	 * renamed, so a LoadCacheTask running at the same time never reads half a file.
	 */
	public static void saveFile(String key, byte[] data) {
		File file = new File(makeCacheFilePath(key));
		File dir = file.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File tmp = new File(file.getPath() + ".tmp");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			out = null;
			if (!tmp.renameTo(file)) {
				dLog.e(TAG, "cannot rename " + tmp);
			}
		} catch (IOException e) {
			dLog.e(TAG, "cannot write " + file, e);
			tmp.delete();
		} finally {
			close(out);
		}
	}

	/**
	 * Deletes every file under dir, in sub-folders too. The folders themselves stay, since the
	 * path helpers in Utils create only one level.
	 */
	public static void deleteFiles(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteFiles(f.getPath());
			} else if (!f.delete()) {
				dLog.d(TAG, "cannot delete " + f);
			}
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				dLog.e(TAG, "close", e);
			}
		}
	}
}
