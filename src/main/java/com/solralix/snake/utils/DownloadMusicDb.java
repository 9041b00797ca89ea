/*
 * Makes sure the local database file for SolraLixSnakeApp.newdbversion exists, fetching and
 * unpacking it when needed. call() returns true at once when the stored version in the "idb"
 * preferences is current and the versioned file exists. Otherwise it streams the remote file into
 * music.zip through download(), which uses HttpClients, and unpacks it with Decompress into the
 * base file path. Only after a successful unzip does it remove the old versioned file and the
 * archive, commit the new version and update SolraLixSnakeApp.dbversion. A failed run therefore
 * leaves the stored version unchanged, and the next call tries again.
 */
package com.solralix.snake.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solralix.snake.SolraLixSnakeApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

public class DownloadMusicDb implements Callable<Boolean> {

	@Override
	public Boolean call() throws Exception {

		SharedPreferences dbsp = SolraLixSnakeApp.app.getSharedPreferences("idb",
				Context.MODE_PRIVATE);

		// -1 is the default when no version was ever saved, so a first run always falls through to
		// the download.
		int version = dbsp.getInt("version", -1);
		// 数据库已经更新，退出下载

		String databaseFilename = Utils.getBaseFilePath() + File.separator
				+ SolraLixSnakeApp.newdbversion + ".idb";

		File dbpfile = new File(databaseFilename);

		// Both conditions are needed: a stored version equal to newdbversion with the file deleted
		// still triggers a new download.
		if (version >= SolraLixSnakeApp.newdbversion && dbpfile.exists()) {

			return true;
		} 
						

		// 默认数据库不存在，准备下载
		String musicZipFilePath = Utils.getBaseFilePath() + File.separator
				+ "music.zip";
		File mulisZipFile = new File(musicZipFilePath);
		if (!mulisZipFile.exists()) {
			mulisZipFile.createNewFile();
		}
		// download() deletes a short or failed file before returning false, so unzip never runs on
		// a truncated archive.
		if (!download("http://download.cdn.example/xingjidownload/db/"
				   + SolraLixSnakeApp.newdbversion + ".idb", musicZipFilePath)) {
			return false;
		}

		// 下载完成之后，解压文件到指定目录
		Decompress d = new Decompress(Utils.getBaseFilePath() + "/music.zip",
				Utils.getBaseFilePath());
		boolean rslt= d.unzip();
		
		if (rslt) {
			//删除旧的数据库
			
			String olddatabaseFilename = Utils.getBaseFilePath() + File.separator
					+ SolraLixSnakeApp.dbversion + ".idb";

			File file= new File(olddatabaseFilename);

			try {
				// When the stored version was already current (only the file was missing and has
				// just been restored), this delete is skipped.
				if(file.isFile() && file.exists() && version<SolraLixSnakeApp.newdbversion){
					
					file.delete();
				}
			} catch (Exception e) {
			}
			
			//删除下载的压缩包
			String zipdatabaseFilename = Utils.getBaseFilePath() + File.separator
					+ "music.zip";

			File zfile= new File(zipdatabaseFilename);

			try {
				if(zfile.isFile() && zfile.exists()){
					
					zfile.delete();
				}
			} catch (Exception e) {
			}
			
			
			
			
			//设置数据库版本号
			SharedPreferences.Editor editor = dbsp.edit();
			// The version is written only after unzip succeeds, and dbversion follows it, so the
			// next cleanup targets this file as the old one.
			editor.putInt("version", SolraLixSnakeApp.newdbversion);
			editor.commit();
			SolraLixSnakeApp.dbversion = SolraLixSnakeApp.newdbversion;
		}
				
		return rslt;
	}

	/**
	 * Returns true only on status 200 with every announced byte written to mToFile. A missing or
	 * unparsable Content-Length gives total 0, which disables both the progress log and the
	 * short-read check.
	 */
	public boolean download(String mUrl, String mToFile) {
		HttpClients mHc = new HttpClients(mUrl, null);
		mHc.openConnection();
		mHc.postRequest(null);
		int responseCode = mHc.getResponseCode();
		if (responseCode != 200) {
			System.out.println("thumb responseCode :" + responseCode);
			return false;
		}

		boolean error = false;
		int got = 0;
		int total = mHc.getDownloadLength();

		File file = null;
		try {
			InputStream input = mHc.getInputStream();
			if (input != null) {
				File mydir = new File(Utils.getPictempPath());
				if (!mydir.exists()) {
					mydir.mkdir();
				}
				file = new File(mToFile);
				if (!file.exists()) {
					file.createNewFile();
				}

				FileOutputStream fos = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = input.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						got += len;
						if (total != 0) {
							// Logs a percentage, e.g. 4096 of 8192 bytes logs 50.
							dLog.d("download", "" + (got * 100 / total));

						}
					}
				} finally {
					fos.close();

					mHc.closeInputStream(input);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			error = true;
		}

		// Covers a stream that ended early, e.g. 6000 of 8192 bytes; the partial file is removed.
		if (error || got < total) {
			if (file != null) {
				file.delete();
			}
			error = true;
		}

		return !error;

	}

}
