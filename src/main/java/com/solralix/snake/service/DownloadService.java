/*
 * Downloads a song's two audio files, first the accompaniment and then the original, each from a
 * path built by Song.getPath, and streams progress to one registered client through a Messenger. A
 * client binds and gets mMessenger's binder, and the replyTo of any message it sends becomes
 * mClient. Each handled intent carries a Song extra into downloadSong. The first file reports
 * progress from 0 to 49 and the second from 50 to 100, so the client sees one combined bar.
 */
package com.solralix.snake.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.entity.Song;
import com.solralix.snake.utils.PathUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class DownloadService extends PriorityIntentService{

	/**
	 * 下载进度
	 */
	public static final int PROGRESS_MSG = 1;
	/**
	 * 注册客户端
	 */
	public static final int MSG_REGISTER_CLIENT = 2;

	/**
	 * Set by IncomingHandler; each registration replaces the previous one, so only the last client
	 * receives progress.
	 */
	private Messenger mClient;
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final Song song = (Song)intent.getSerializableExtra("song");
		downloadSong(song);
	}

	private boolean downloadSong(final Song song){
		// One-element array so the anonymous callbacks, which may only capture effectively final
		// locals, can still change the shared result.
		final boolean[] success = {true};
		String path =  Song.getPath(song.getAaac());
		final String savePath = PathUtil.getAccompanyPath(song);
		String path2 =  Song.getPath(song.getOaac());
		final String savePath2 = PathUtil.getOrigPath(song);
		File f2 = new File(savePath2);
		File f = new File(savePath);
		// The network is skipped only when both files are already on disk; if either is missing,
		// both are downloaded again.
		if(f2.exists() && f.exists()){
			return true;
		}
		// The get() at the end of the chain blocks until this download finishes, so the two
		// downloads run one after the other and success is settled before it is read.
		try {
			Ion.with(SolraLixSnakeApp.app, path)
			.progressHandler(new ProgressCallback() {

				@Override
				public void onProgress(int downloaded, int total) {
					if(mClient != null){
						Message msg = new Message();
						// Same value as PROGRESS_MSG.
						msg.what = 1;
						Bundle data = new Bundle();
						data.putSerializable("song", song);
						// Multiplying before dividing keeps integer precision: 300 of 1200 bytes
						// gives 300*50/1200 = 12.
						data.putInt("progress", downloaded*50/total);
						msg.setData(data);
						try {
							mClient.send(msg);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			})
			.write(new File(savePath))
			.setCallback(new FutureCallback<File>() {
				@Override
				public void onCompleted(Exception e, File file) {
					if(e != null){
						File f = new File(savePath);
						f.delete();
						success[0] = false;
					}
				}
			}).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
			success[0] = false;
		} catch (ExecutionException e) {
			e.printStackTrace();
			success[0] = false;
		}

		// A failed first download deletes its file in the callback, so this check returns before
		// the second download starts.
		f = new File(savePath);
		if(!f.exists()){
			success[0] = false;
			return false;
		}
		try {
			Ion.with(SolraLixSnakeApp.app, path2)
			.progressHandler(new ProgressCallback() {

				@Override
				public void onProgress(int downloaded, int total) {
					if(mClient != null){
						Message msg = new Message();
						msg.what = 1;
						Bundle data = new Bundle();
						data.putSerializable("song", song);
						// Offset by 50 for the second half: 300 of 1200 bytes gives 12 + 50 = 62.
						data.putInt("progress", downloaded*50/total+50);
						msg.setData(data);
						try {
							mClient.send(msg);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}).write(new File(savePath2)).setCallback(new FutureCallback<File>() {

				@Override
				public void onCompleted(Exception e, File file) {
					if(e != null)success[0] = false;
				}
			}).get();
		} catch (InterruptedException e) {
			success[0] = false;
			e.printStackTrace();
		} catch (ExecutionException e) {
			success[0] = false;
			e.printStackTrace();
		}
		// Deleting both files on any failure keeps the existence check at the top from treating a
		// half-finished pair as complete.
		if(!success[0]){
			new File(savePath2).delete();
			new File(savePath).delete();
		}
		return success[0];
	}

	class IncomingHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Any incoming message registers its replyTo as the client, whatever its what value.
			mClient = msg.replyTo;
		}
	}

}
