/*
 * Keeps a background polling thread alive. The thread signs the user in once, then every ten
 * minutes fetches new messages and private letters, stores the letters locally and announces the
 * results through local broadcasts. onStart launches at most one GetNewnumTask, guarded by the
 * static running flag and a network check. The service is sticky and onDestroy restarts it, so
 * polling resumes after the service is stopped. The thread and the service share running: clearing
 * it and calling cancel wakes the thread's timed wait so the loop ends.
 */
package com.solralix.snake.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.data.Conversation;
import com.solralix.snake.data.MessageData;
import com.solralix.snake.data.PrivateLettersListData;
import com.solralix.snake.entity.Notice;
import com.solralix.snake.privateletter.utils.LocalMsgDBUtil;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.NetUtil;
import com.solralix.snake.utils.ServerStub;
import com.solralix.snake.utils.dLog;

import java.util.HashMap;
import java.util.List;

public class NewsService extends Service {

	RemoteViews view;
	/* 定义通知管理器 */
	private NotificationManager manager = null;

	public static final String NEWS_UPDATE_WEBPAGES = "news_update_webpages";
	public static final String NEWSACTION="newnum.refresh";
	public static final String NEWMESSAGE = "newmessage.show";
	/**
	 * Static, so it outlives a single service instance; onDestroy clears it before restarting so
	 * the new instance can start a fresh thread.
	 */
	private static boolean running = false;

	private GetNewnumTask task;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		running = false;
		// cancel also clears running and notifies the waiting thread, so the thread exits instead
		// of sleeping out the rest of its ten minutes.
		if(task != null) task.cancel(true);
		super.onDestroy();
		Intent localIntent = new Intent();
		localIntent.setClass(this, NewsService.class);
		// Restarting from onDestroy, together with START_STICKY, keeps the poller running after
		// the service is stopped.
		startService(localIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Routes the newer callback through onStart so both entry points share the single-thread
		// guard.
		onStart(intent, startId);
		return START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Repeated start requests return here while a thread is alive, so only one poller runs.
		if(running)
			return;
		// With no network, nothing starts and running stays false, so a later start command tries
		// again.
		if(NetUtil.getInstance(this).checkNetwork()){
			running = true;
			task = new GetNewnumTask();
			task.setPriority(Thread.MIN_PRIORITY);
			task.start();
		}
	}

	// app运行在后台
	public boolean isbackApp() {
		// Compares the package of the top task's activity with a fixed name: returns false when
		// that package is in front or when no task info comes back, and true otherwise.
		ActivityManager activityManager = (ActivityManager) (getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(2);
		// 堆棧 状态
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			ActivityManager.RunningTaskInfo rti = runningTaskInfos.get(0);
			String tmp=rti.topActivity.getPackageName();
			if (tmp !=null &&tmp.equals("com.ku6.rabbit")) {
				return false;
			}
			return true;
		}
		return false;
	}
	int comment;
	int msg;
	int open;
	String url;

	public class GetNewnumTask extends Thread{
		public void run(){
			// Runs the polling loop on this thread; both arguments are ignored.
			this.doInBackground(null, null);
		}

		public void cancel(boolean flag){
			running = false;
			if(flag) interrupt();
			// notifyAll needs this monitor, the same one the loop waits on.
			synchronized (this) {
				notifyAll();
			}
		}

		@SuppressWarnings("unchecked")
		protected String doInBackground( String... params) {
			int index = 0;
			SolraLixSnakeApp.accountsp = SolraLixSnakeApp.app.getSharedPreferences("account", MODE_PRIVATE);
			String uid = SolraLixSnakeApp.user.getId();
			String tok = SolraLixSnakeApp.user.getToke();
			HashMap<String, String> nameValuePairs = new HashMap<String, String>();
			String url = "http://api.songapp.example/app/itracks/signin.json";
			nameValuePairs.put("uid", uid);
			nameValuePairs.put("token", tok);

			// Location is sent as "latitude,longitude,0.0".
			nameValuePairs.put("location", SolraLixSnakeApp.latitude + "," + SolraLixSnakeApp.longitude + "," + 0.0);
			ServerStub.JSONRequest(ServerStub.buildURL(nameValuePairs, url), true, false);

			int letterNumber = 0;
			int unreadletterNumber = 0;
			// letterNumber and unreadletterNumber are declared outside the loop, so on rounds
			// where requests are skipped or fail they keep their last values and still drive the
			// unread broadcast.
			while(running){
				try{
					SolraLixSnakeApp.accountsp = SolraLixSnakeApp.app.getSharedPreferences("account", MODE_PRIVATE);
					uid = SolraLixSnakeApp.user.getId();
					tok = SolraLixSnakeApp.user.getToke();

					int factor = 1;
					// factor throttles the message and letter fetches. With 5, only rounds 0, 5,
					// 10 and so on fetch, which is every fifty minutes; with 1, every round
					// fetches. index starts at 0, so the first round always fetches.
					if(Constants.PID.equalsIgnoreCase("32")){
						factor = 5;
					}
					if(index % factor == 0){
						url = "http://api.songapp.example/app/ising/newmessages.json";
						// In the first round this reuses the sign-in map, so the request also
						// carries its location entry; in later rounds it reuses whatever map the
						// previous step left.
						nameValuePairs.put("uid", uid);
						nameValuePairs.put("token", tok);
						nameValuePairs.put("appid", Constants.PID);
						nameValuePairs.put("pid", Constants.PID);
						nameValuePairs.put("r", "99");
						url = ServerStub.buildURL(nameValuePairs, url);
						dLog.d("", url);
						String response = ServerStub.StringRequest(url, true, false);

						if(response != null){
							// parseMessageLocalData runs before getUnReadCount, which reads its
							// result.
							MessageData data = new MessageData(response);
							data.parseMessageLocalData();
							letterNumber = data.getUnReadCount();

							Notice notice = new Notice();
							notice.setMessageData(data);
							Intent i = new Intent("com.solralix.action.notify");
							i.putExtra("notice", notice);
							LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(i);
						}
					}

					if(index % factor == 0){
						nameValuePairs = new HashMap<String, String>();
						url = "http://api.songapp.example/app/ipletter/getv2news.json";
						nameValuePairs.put("uid", uid);
						nameValuePairs.put("token", tok);
						nameValuePairs.put("pid", Constants.PID);
						nameValuePairs.put("debug", "1");
						url = ServerStub.buildURL(nameValuePairs, url);
						dLog.d("", url);
						String response = ServerStub.StringRequest(url, true, false);
						if(response != null){
							PrivateLettersListData data = new PrivateLettersListData(response);
							data.parseJson();
							// Letters are broadcast only when at least one conversation comes
							// back; the unread letter total is read from the local database after
							// all inserts.
							if(data.getConversations().size()>0){
								for(int i = 0;i<data.getConversations().size();i++){
									Conversation ca = data.getConversations().get(i);
									LocalMsgDBUtil.getInstance().insertUser(ca.getUser(), ca.getLetters());
								}
								unreadletterNumber = LocalMsgDBUtil.getInstance().getAllUnReadLetterCount();
								Notice notice = new Notice();
								notice.setConversations(data.getConversations());
								Intent i = new Intent("com.solralix.action.notify");
								i.putExtra("notice", notice);
								LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(i);
							}
						}
					}

					int allUnReadCount = MessageData.getAllUnReadCountMessage();
					// Any nonzero count among letters, stored messages or new messages sends the
					// unread flag.
					if(unreadletterNumber != 0
							|| allUnReadCount != 0
							|| letterNumber != 0){
						Intent intent = new Intent("com.solralix.unreadMsg.action");
						intent.putExtra("msg", true);
						LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(intent);
					}


					// Runs every 60th round, including round 0, which is every ten hours at the
					// ten-minute interval.
					if(index % 60 == 0){
						//每隔60次轮询更新一次用户设备信息。
						nameValuePairs = new HashMap<String, String>();
						url = "http://api.songapp.example/info/updateuserdevice.json";
						nameValuePairs.put("uid", uid);
						nameValuePairs.put("token", tok);
						nameValuePairs.put("pid", Constants.PID);
						nameValuePairs.put("name", Constants.NAME);
						nameValuePairs.put("pname", Constants.CHANNEL_ID);
						nameValuePairs.put("imagetype", "1");
						ServerStub.JSONRequest(ServerStub.buildURL(nameValuePairs, url), true, false);
					}
				}catch(Exception e){}
				index++;
				try {
					synchronized(this){
						// 1000*60*10 = 600000 ms, ten minutes; cancel's notifyAll or interrupt
						// ends the wait early, and the loop then rechecks running.
						wait(1000 * 60 * 10);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Created without a looper, so it binds to the thread that constructs the task, the one
		 * running onStart, and delivers messages there instead of on the polling thread.
		 */
		Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg){
				super.handleMessage(msg);
				onProgressUpdate(msg.obj);
			};
		};

		/**
		 * Only the first argument is sent; it becomes msg.obj and then values[0] in
		 * onProgressUpdate.
		 */
		private void publishProgress(String string, Object object) {
			android.os.Message msg = new android.os.Message();
			msg.obj = string;
			handler.sendMessage(msg);
		}

		protected void onProgressUpdate(Object... values) {
			// "0" announces NEWSACTION locally; "1" does nothing.
			if(values[0].equals("0")){
				Intent it = new Intent(NEWSACTION);
				LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(it);
			}else if(values[0].equals("1")){

			}

		}

		protected void onPostExecute(String s) {
			Intent it = new Intent(NEWSACTION);
			// Uses the global sendBroadcast, unlike the local broadcasts elsewhere, so receivers
			// registered only with LocalBroadcastManager do not get this one.
			SolraLixSnakeApp.app.sendBroadcast(it);
		}
	}
}
