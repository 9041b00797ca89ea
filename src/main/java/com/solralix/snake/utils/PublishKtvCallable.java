/*
 * Publishes a recorded singing track as a Callable. call() uploads the local audio file through
 * UploadFileThread, reads the track's length with MediaPlayer, then runs PublishTask on the
 * calling thread to post the metadata to the server. PublishTask reports the result by posting a
 * notification on success and by sending a local broadcast in both cases. call() returns true only
 * when the upload yields a media id and the server answers with status 200.
 */
package com.solralix.snake.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.solralix.snake.HomeActivity;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.entity.Song;
import com.solralix.snake.entity.net.XFile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class PublishKtvCallable implements Callable<Boolean> {

	private String audioFile;
	private String felling;
	private Song song;
	private WeakReference<UploadFileThread.UploadProgressListener> progressListener;
	private ArrayList<XFile> backs;
	private String songid;
	private String title;
	private int index;
	private XFile xFile;
	private int version;
	/**
	 * Sent as the hmid parameter only when non-zero; the shorter constructor leaves it at 0, so
	 * the parameter is omitted.
	 */
	private long hmid;
	private long cid;
	/**
	 * Likewise sent as chgtosid only when non-zero.
	 */
	private long chgToSid;
	
	public static final String PUBLISH = "com.solralix.intent.ktv.publish";
	
	/**
	 * The first element of PublishTask's result is compared with PUBLISHERR; PUBLISHOK is the
	 * status value broadcast on success.
	 */
	public static final int PUBLISHERR = -1;
	public static final int PUBLISHOK = 1;

	public PublishKtvCallable(Song song, String audioFile,String felling, long hmid,long cid,WeakReference<UploadFileThread.UploadProgressListener> progressListener,long chgToSid) {
		this.audioFile=audioFile;
		this.felling=felling;
		this.song=song;
		this.hmid=hmid;
		this.cid=cid;
		this.progressListener=progressListener;
		this.chgToSid = chgToSid;
	}

	public PublishKtvCallable(Song song, String audioFile,String felling,long cid,WeakReference<UploadFileThread.UploadProgressListener> progressListener,long chgToSid) {
		this.audioFile=audioFile;
		this.felling=felling;
		this.song=song;
		this.cid=cid;
		this.progressListener=progressListener;
		this.chgToSid = chgToSid;
	}
	@Override
	public Boolean call() throws Exception {
		System.out.println("fantang start 0");
		ArrayList<XFile> fs = new ArrayList<XFile>();
		XFile sFile= null;
		if (!TextUtils.isEmpty(audioFile)) {
			sFile = new XFile();
			sFile.setFullPath(audioFile);
			// Upload runs synchronously and returns the file with its server media id set, which
			// becomes smid.
			sFile = new UploadFileThread(sFile, null,progressListener ).call();
		}
		ArrayList<XFile> rslts = new ArrayList<XFile>();
		fs.clear();
		fs=rslts;
		if (fs != null) {
			StringBuffer sb = new StringBuffer();
			for (XFile f : fs) {
				sb.append(f.getMid());
				sb.append(",");
			}
			if (sb.length() > 0)
				sb.deleteCharAt(sb.length() - 1);
			String smids = sb.toString();
			// With an empty audioFile no upload happens, sFile stays null, and the method returns
			// false before touching MediaPlayer.
			String smid = sFile != null ? sFile.getMid() : null;
			if (TextUtils.isEmpty(smid)) {
				return false;
			}
			// MediaPlayer is prepared only to read the duration in milliseconds, then released at
			// once so the decoder is not held.
			MediaPlayer mp=new MediaPlayer();
			mp.setDataSource(audioFile);
			mp.prepare();
			long during = mp.getDuration();
			mp.release();

			PublishTask task = new PublishTask(song, felling, smid, hmid, cid, chgToSid, during);
			// doInBackground and onPostExecute are called directly, so both run on this thread
			// instead of being scheduled by the task framework.
			Integer[] rslt = task.doInBackground(null, null);
			task.onPostExecute(rslt);
			if (rslt[0] == PublishKtvCallable.PUBLISHERR) {
				return false;
			}
		}
		System.out.println("fantang start 1");
		return true;
	}
	
	/**
	 * Shows a single auto-cancelling notification that opens HomeActivity. Cancelling the fixed ID
	 * before notifying replaces any earlier notice, so only one publish notice is shown.
	 */
	public static void pushNotifation(String info) {
		Notification notification;
		final int NOTIFICATION_ID = 19810419;
		// Before Honeycomb the legacy constructor with a custom RemoteViews layout is used; later
		// versions use Notification.Builder with info as title and ticker.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.setClassName(SolraLixSnakeApp.app.getPackageName(), HomeActivity.class.getName());

			notification = new Notification(
					R.drawable.icon, "", System.currentTimeMillis()); //create the instance of the notification   
			notification.icon = R.drawable.icon;
			notification.tickerText = info;

			// The current time cast to int serves as the request code, so successive calls create
			// distinct PendingIntents.
			PendingIntent pi = PendingIntent.getActivity(SolraLixSnakeApp.app, (int)System.currentTimeMillis(), intent, 0);
			notification.contentIntent = pi;
			RemoteViews view = new RemoteViews(SolraLixSnakeApp.app.getPackageName(),  R.layout.news_notice);
			view.setTextViewText(R.id.text, info);
			view.setTextViewText(R.id.time, "");
			notification.contentView = view;
		} else {
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.setClassName(SolraLixSnakeApp.app.getPackageName(), HomeActivity.class.getName());
			PendingIntent pi = PendingIntent.getActivity(SolraLixSnakeApp.app, (int)System.currentTimeMillis(), intent, 0);
			notification = new Notification.Builder(SolraLixSnakeApp.app)
					.setContentTitle(info)
					.setSmallIcon(R.drawable.icon)
					.setTicker(info)
					.setContentIntent(pi)
					.getNotification();

		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// DEFAULT_ALL turns on the default sound, vibration and lights.
		notification.defaults=Notification.DEFAULT_ALL;
		NotificationManager notificationManager = (NotificationManager) SolraLixSnakeApp.app.getSystemService(Context.NOTIFICATION_SERVICE); //invoke the notification service  
		notificationManager.cancel(NOTIFICATION_ID);
		notificationManager.notify(NOTIFICATION_ID, notification);  //send out the notification
	}
	
	/**
	 * Holds the publish request parameters; it is only built by call() above, through the private
	 * constructor.
	 */
	public static class PublishTask extends AsyncTask<String, String, Integer[]> {
		private String smid;
		private String felling;
		private Song song;
		private long hmid;
		private long cid;
		private long chgToSid;
		private long during;
		
		private PublishTask(Song song, String felling, String smid, long hmid,long cid,long chgToSid, long during) {
			this.smid=smid;
			this.felling=felling;
			this.song=song;
			this.hmid=hmid;
			this.cid=cid;
			this.chgToSid = chgToSid;
			this.during = during;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer[] s) {
			if(s[0] != PUBLISHERR){
				pushNotifation(SolraLixSnakeApp.app.getString(R.string.publishok));
				Intent intent = new Intent("com.ishe.snake.publish.action");
				intent.putExtra("singId", s[1]);
				intent.putExtra("status", PUBLISHOK);
				LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(intent);
			}else{
				Intent intent = new Intent("com.ishe.snake.publish.action");
				intent.putExtra("singId", s[1]);
				intent.putExtra("status", PUBLISHERR);
				LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(intent);
			}
		}

		@Override
		protected Integer[] doInBackground(String... strings) {
			return publish();
		}
		
		/**
		 * Builds the publish request and returns {status, singId}. Uid and token stay empty when
		 * no user id is set. A 200 response gives {200, attachment.singId}, with 0 if the
		 * attachment or field is absent. A null or non-200 response gives {PUBLISHERR, 0}.
		 */
		private Integer[] publish() {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "https://api.example/app/sing/publish.json";
			String uid = "";
			String token = "";
			if(!TextUtils.isEmpty(SolraLixSnakeApp.user.getId())){
				uid = SolraLixSnakeApp.user.getId();
				token = SolraLixSnakeApp.user.getToke();
			}
			paras.put("uid", uid);
			paras.put("token", token);
			if(hmid!=0){
				paras.put("hmid", String.valueOf(hmid));
			}
			paras.put("during", String.valueOf(during));
			paras.put("cid", String.valueOf(cid));
			paras.put("smid", String.valueOf(smid));
			paras.put("songid", String.valueOf(song.getSongId()));
			paras.put("feeling", felling);
			paras.put("name", song.getSongName());
			// Media format list for the server, passed as the fixed string shown.
			paras.put("smtfs", "400-100,400-200");
			if(chgToSid!=0){
				paras.put("chgtosid", String.valueOf(chgToSid));
			}
			JSONObject json = ServerStub.getJSON(false, url, paras, true, false);
			// the full request URL carries the user's token, so only the base URL is logged
			dLog.i("url_get", url);
			ServerStub.buildURL(paras, url);
			int id;
			int songId = 0;
			if (json != null && json.optInt("status") == 200) {
				id=json.optInt("status");
				json = json.optJSONObject("attachment");
				if(json != null){
					songId = json.optInt("singId");
				}
			} else {
				id=PublishKtvCallable.PUBLISHERR;
			}
			return new Integer[]{id, songId};
		}
	}
}
