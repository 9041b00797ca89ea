/*
 * Downloads a song's two audio tracks, the one from getAaac and then the one from getOaac, into
 * cache files on background tasks and reports the result through a DownloadListener. The first
 * task's completion callback starts the second. Both stages drive one shared ProgressWheel. The
 * field task holds whichever stage is running so that cancel() can stop it. Success is reported
 * only through tryInitEnd, once origdownloaded is set.
 */
package com.solralix.snake.utils;

import com.solralix.snake.entity.Song;
import com.solralix.snake.widget.ProgressWheel;

import java.io.File;

public class MusicDownload {
	private boolean origdownloaded;
	private boolean convert;

	/**
	 * Holds the most recently started task; the second stage overwrites it, so cancel() reaches
	 * the stage now running.
	 */
	private DownloadFileTask task;

	public static final int ERROR = -1;
	public static final int DOWNLOAD = 0;
	public static final int GO = 1;
	public static final int DOWNLOADING = 2;

	private DownloadListener downloadListener;
	private ProgressWheel progressWheel;

	private boolean click = false;

	public boolean isClick() {
		return click;
	}

	public void setClick(boolean click) {
		this.click = click;
	}

	public void onGetSongInfo(final Song mySong, final DownloadListener downloadListener,final ProgressWheel progressWheel) {
		final Song mSong = mySong;
		final String musicPath = Song.getPath(mySong.getAaac());
		// Cache names come from the URL path's hash alone, e.g. a hash of -52 gives the base path
		// plus "/-52.aac", so one URL always maps to one file.
		final String musicFile = Utils.getBaseFilePath() +"/"
				+ String.valueOf(musicPath.hashCode() + ".aac");
		final String origPath = Song.getPath(mySong.getOaac());
		final String origFile = Utils.getBaseFilePath() +"/" + String.valueOf(origPath.hashCode() + ".aac");
		dLog.d("music download", "music url=" + musicPath + ",music local=" + musicFile + ";orig url=" + origPath + ",orig local=" + origFile);
		final File origf = new File(origFile);
		File musicf = new File(musicFile);
		// GO is reported at once only when both files exist; otherwise the first download starts
		// even if that file alone is cached.
		if(origf.exists()&&musicf.exists()){
			convert = true;
			origdownloaded = true;
			tryInitEnd(mSong, GO, downloadListener);
		}else{
			// accompaniment first, then the original track if it is not cached yet
			DownloadFileTask.DownloadProgressListener listener = new DownloadFileTask.DownloadProgressListener() {
			
				@Override
				public void onProgressUpdate(int progress) {
					// The first stage fills the lower range: if progress runs 0 to 100, the wheel
					// shows 0 to 150.
					progressWheel.setProgress(progress*3/2);
				}
			
				@Override
				public void onFinish(boolean result) {
					if(result){
						File f = new File(origFile);
						if(f.exists()){
							origdownloaded = true;
							tryInitEnd(mSong, GO, downloadListener);
						}else{
							DownloadFileTask.DownloadProgressListener listener = new DownloadFileTask.DownloadProgressListener() {

								@Override
								public void onProgressUpdate(int progress) {
									// The second stage continues from 150, so progress 40 shows as
									// 60 + 150 = 210.
									progressWheel.setProgress(progress*3/2+150);
								}

								@Override
								public void onFinish(boolean result) {
									if(result){
										origdownloaded = true;
										tryInitEnd(mSong, GO, downloadListener);
									}else{
										if(downloadListener != null){
											downloadListener.onFinish(ERROR, mSong);
										}
									}
									progressWheel.setProgress(0);
								}
								
							};
							DownloadFileTask task = new DownloadFileTask(origPath,origFile,listener);
							MusicDownload.this.task = task;
							task.executeOnThreadPool(new String[]{null, null});
						}
					}else{
						progressWheel.setProgress(0);
						if(downloadListener != null){
							downloadListener.onFinish(ERROR, mSong);
						}
					}
				}
			};
			DownloadFileTask task = new DownloadFileTask(musicPath,musicFile,
					listener);
			this.task = task;
			task.executeOnThreadPool(new String[]{null, null});
			// DOWNLOADING is sent right after starting, so the listener gets onFinish twice: first
			// DOWNLOADING, later GO or ERROR.
			if(downloadListener != null){
				downloadListener.onFinish(DOWNLOADING, mSong);
			}
			
		}
	}
	


	public interface DownloadListener {
		void onFinish(int type , Song song);
	}
	
	/**
	 * Only a task in RUNNING status is cancelled; a pending or finished task is left alone.
	 */
	public void cancel(){
		if(task != null && task.getStatus() == android.os.AsyncTask.Status.RUNNING){
			task.cancel(true);
		}
	}

	/**
	 * Reports nothing until origdownloaded is true, which every success path sets before calling.
	 */
	private void tryInitEnd(Song mSong,int resultType,DownloadListener downloadListener){
		if(origdownloaded && downloadListener != null){
			downloadListener.onFinish(resultType, mSong);
		}
	}
	
}
