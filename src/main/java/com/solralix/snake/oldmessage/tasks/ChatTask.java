/*
 * Private-letter network calls for the logged-in user, with listener interfaces for their results.
 * Every request sends SolraLixSnakeApp.user's id and token plus its own parameters through
 * ServerStub, and counts as a success only when the JSON status is 200. GetNewsTask is a plain
 * thread that polls for new conversations while PrivateLetterService.running is true. It merges
 * them into PrivateLetterFragment.letterMap, writes them to the local message database and
 * broadcasts "privateletternew". The other tasks are one-shot AsyncTask subclasses: the request
 * runs in doInBackground, and the listener given to the constructor is called back on the main
 * thread.
 */
package com.solralix.snake.oldmessage.tasks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solralix.emoji.ParseMsgUtil;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.entity.Letter;
import com.solralix.snake.oldmessage.fragment.PrivateLetterFragment;
import com.solralix.snake.oldmessage.oldentity.ArrayList;
import com.solralix.snake.oldmessage.oldentity.UserLetters;
import com.solralix.snake.oldmessage.oldservice.PrivateLetterService;
import com.solralix.snake.privateletter.utils.LocalMsgDBUtil;
import com.solralix.snake.utils.ServerStub;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatTask {

	public static interface onNewsListener{
		public void onNews(JSONObject result);
	}

	public static interface onGetNoteListener{
		public void onGetNote(JSONObject attachment);
	}

	public static interface onDelLetterListener{
		public void onDelLetter(Boolean result);
	}

	public static interface onDelAllListener{
		public void onDelAll(boolean result);
	}

	public static interface onLatelyListener{
		public void onLately(JSONObject result);
	}

	/**
	 * During a send, onResult receives the server status as soon as a response arrives. onSend
	 * follows only when that response carried an attachment.
	 */
	public static interface onSendListener{
		public void onSend(UserLetters userLetters,UserLetters user);
		public void onResult(int status, UserLetters userLetters);
	}

	/**
	 * Started with start(). It keeps polling until cancel clears the shared running flag, so it
	 * stops any poller that reads that flag.
	 */
	public static class GetNewsTask extends Thread{

		public onNewsListener listener;
		public Context context;


		public GetNewsTask(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			doInBackground(null, null);
		}

		/**
		 * Clearing the flag ends the loop after the current pass. notifyAll wakes the 15-second
		 * wait at once. With but true, interrupt also breaks a blocked wait through
		 * InterruptedException, which the loop catches before it re-checks the flag.
		 */
		public void cancel(boolean but){

			PrivateLetterService.running = false;

			if(but){
				interrupt();
			}
			synchronized (this) {
				notifyAll();
			}

		}

		
		/**
		 * Called from run with null arguments and always returns null. It is not an AsyncTask
		 * override, so it blocks the calling thread for the life of the loop.
		 */
		protected Void doInBackground(Void... params) {
			JSONObject object;

			// The flag is read once per pass, so a cancel during a request takes effect only after
			// that pass has finished.
			while(PrivateLetterService.running){
				HashMap<String, String> paras = new HashMap<String, String>();
				String url = "http://api.chat.example/chat/ipletter/getv2news.json";
				paras.put("uid", SolraLixSnakeApp.user.getId());
				paras.put("token", SolraLixSnakeApp.user.getToke());
				paras.put("pmtfs", "300-550,300-0,300-200");
				paras.put("mmtfs", "400-300,400-200,400-100");
				url = ServerStub.buildURL(paras, url);

				object = ServerStub.JSONRequest(url, true, false);

				// Any other outcome, such as no response or another status, skips straight to the
				// wait, so the next try comes about 15 seconds later.
				if ( object != null && object.optInt("status") == 200) {
					JSONArray jsonArray = object.optJSONObject("attachment").optJSONArray("conversations");
					if(jsonArray.length() > 0){
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each conversation item becomes a list keyed by the other user's id,
							// taken from its first element. New letters go in with addAll(0, ...)
							// so they sit ahead of the letters already cached under that key.
							ArrayList<UserLetters> letters = UserLetters.fillList(jsonArray.optJSONObject(i));
							if(PrivateLetterFragment.letterMap.containsKey(letters.get(0).getInfo().getId())){
								PrivateLetterFragment.letterMap.get(letters.get(0).getInfo().getId()).addAll(0, letters);
							}else{
								PrivateLetterFragment.letterMap.put(letters.get(0).getInfo().getId(), letters);
							}
							//插入数据库
							for(int k = 0; k < letters.size(); k++){

								// Each old-entity letter is copied into a database Letter with
								// status and watch time fixed at 1. getTime must hold a decimal
								// long, because parseLong throws otherwise, and nothing here
								// catches that, so the polling thread would end.
								java.util.ArrayList<Letter> mletters = new java.util.ArrayList<Letter>();
								for(int v = 0; v <letters.get(k).getLetters().size(); v++){
									Letter mLetter = new Letter();
									mLetter.setContent(letters.get(k).getLetters().get(v).getContent());
									mLetter.setCtype(letters.get(k).getLetters().get(v).getCtype());
									mLetter.setCreateTime( Long.parseLong( letters.get(k).getLetters().get(v).getTime() ) );
									mLetter.setMe( letters.get(k).getLetters().get(v).getMe());
									//设置状态
									mLetter.setStatus(1);
									mLetter.setWatchTime( 1 );
									//设置用户
									mLetter.setUid( letters.get(k).getInfo().getId());
									//设置Id
									mLetter.setId( letters.get(k).getLetters().get(v).getId() );
									mletters.add(mLetter);
								}
								// One batch insert is made per UserLetters entry, and only when it
								// holds at least one letter.
								if(mletters.size() > 0)
									LocalMsgDBUtil.getInstance().insertUser( letters.get(k).getInfo() ,mletters);  //批量插入
							}

						}
						// 更新消息
						Intent intent = new Intent("privateletternew");

						LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(intent);

					}
				}

				// wait releases this object's monitor and sleeps up to 15 s. Polls therefore start
				// about 15 s plus the request time apart, unless cancel's notifyAll on the same
				// object wakes the thread sooner.
				try {
					synchronized (this) {
						wait(15000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

			return null;
		}

	}
	//网络获取私信
	public static class GetNoteTask extends AsyncTask<Void, Void, JSONObject>{
		public int id;
		public String touid;
		public onGetNoteListener listener;

		/**
		 * Fetches up to 30 letters of the conversation with touid, passing id as the "id" query
		 * parameter.
		 */
		public GetNoteTask(int id, String touid,onGetNoteListener listener) {
			this.id = id;
			this.touid = touid;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.chat.example/chat/ipletter/gets.json";
			paras.put("touid", touid);
			paras.put("uid", SolraLixSnakeApp.user.getId());
			paras.put("token", SolraLixSnakeApp.user.getToke());
			paras.put("id",id+"");
			paras.put("size", "30");
			paras.put("pmtfs", "300-550,300-150,300-0");
			paras.put("mmtfs", "400-300");
			url = ServerStub.buildURL(paras, url);
			JSONObject object = ServerStub.JSONRequest(url, true, false);
			if (object != null && object.optInt("status") == 200) {
				JSONObject attachment = object.optJSONObject("attachment");
				return attachment;
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A failed request returns null, and then the listener is not called at all, so
			// callers get no failure signal.
			if(result!=null){
			listener.onGetNote(result);
			}
		}

	}
	//删除所有私信
	public static class DelAllLetterTask extends AsyncTask<Void, Void, Boolean>{

		public String toUid;
		public onDelAllListener listener;

		public DelAllLetterTask(String toUid,onDelAllListener listener) {
			this.toUid = toUid;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.chat.example/chat/ipletter/delall.json";
			paras.put("uid", SolraLixSnakeApp.user.getId());
			paras.put("token", SolraLixSnakeApp.user.getToke());
			paras.put("touid", toUid);
			url = ServerStub.buildURL(paras, url);
			JSONObject json = ServerStub.JSONRequest(url, true, false);
			if(json != null && json.optInt("status") == 200){
				return  true;
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Always called, so the listener also hears about failures, as false.
			listener.onDelAll(result);
		}

	}
	//删除指定私信
	public static class DelLetterTask extends AsyncTask<Void, Void, Boolean>{

		public String ids;
		public onDelLetterListener listener;

		/**
		 * ids is sent exactly as given, so the caller must supply it in the format the server
		 * expects.
		 */
		public DelLetterTask(String ids, onDelLetterListener listener) {
			this.ids = ids;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.chat.example/chat/ipletter/dels.json";
			paras.put("uid", SolraLixSnakeApp.user.getId());
			paras.put("token", SolraLixSnakeApp.user.getToke());
			paras.put("ids", ids);
			url = ServerStub.buildURL(paras, url);
			JSONObject json = ServerStub.JSONRequest(url, true, false);
			if(json != null && json.optInt("status") == 200){
				return true;
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			listener.onDelLetter(result);
		}

	}
	//获取最近联系人
	public static class GetLatelyTask extends AsyncTask<Void, Void, JSONObject>{

		public int start;
		public onLatelyListener listener;

		/**
		 * start is sent as the list offset, with a fixed page size of 30.
		 */
		public GetLatelyTask(int start, onLatelyListener listener) {
			this.start = start;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.chat.example/chat/ipletter/getrecents.json";
			paras.put("uid", SolraLixSnakeApp.user.getId());
			paras.put("token", SolraLixSnakeApp.user.getToke());
			paras.put("start", start+"");
			paras.put("size", "30");
			paras.put("pmtfs", "300-550,300-0,300-150");
			paras.put("mmtfs", "400-300");
			url = ServerStub.buildURL(paras, url);
			JSONObject object = ServerStub.JSONRequest(url, true, false);
			if (object != null && object.optInt("status") == 200) {
				JSONObject json = object.optJSONObject("attachment");
				return json;
			}
			return null;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Unlike GetNoteTask, this passes null to the listener when the request fails.
			listener.onLately(result);
		}

	}
	//发私信
	public static class SendTask extends AsyncTask<Void, Integer, UserLetters>{

		public String touid;
		public int ctype;
		public String content;
		/**
		 * The caller's object, passed back unchanged as the second argument of both onSend and
		 * onResult.
		 */
		private UserLetters userLetters;
		public onSendListener listener;

		public SendTask(String toUid, int cTypeText, String content,UserLetters userLetters,
				onSendListener onSendListener) {
			this.touid = toUid;
			this.ctype = cTypeText;
			this.content = content;
			this.userLetters = userLetters;
			this.listener = onSendListener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected UserLetters doInBackground(Void... params) {
			// This local shadows the field. The new letter built here becomes the result, while
			// the field keeps the caller's object.
			UserLetters userLetters = null;
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.chat.example/chat/ipletter/send.json";
			paras.put("uid", SolraLixSnakeApp.user.getId());
			paras.put("token", SolraLixSnakeApp.user.getToke());
			paras.put("touid", touid);
			paras.put("ctype", ctype+"");
			// Only ctype 0 content is run through ParseMsgUtil.convertToString. Every other type
			// is sent as given.
			if(ctype == 0){
				String msg = ParseMsgUtil.convertToString(content);
				paras.put("content", msg);

			}else{
				paras.put("content", content);
			}
			url = ServerStub.buildURL(paras, url);
			JSONObject json = ServerStub.JSONRequest(url, true, false);

			if(json != null){
				// Reports the status before the attachment is parsed, so onResult runs on the main
				// thread before onPostExecute. For a status-200 response with an attachment, the
				// calls go onResult(200, callerObj) and then onSend(newObj, callerObj).
				publishProgress(json.optInt("status"));
				json = json.optJSONObject("attachment");
				if(json != null){
					userLetters = new UserLetters();
					com.solralix.snake.oldmessage.oldentity.Letter letter = new com.solralix.snake.oldmessage.oldentity.Letter();
					letter.fillOne(json);
					ArrayList<com.solralix.snake.oldmessage.oldentity.Letter> letters = new ArrayList<com.solralix.snake.oldmessage.oldentity.Letter>();
					letters.add(letter);
					userLetters.setLetters(  letters );
				}

			}

			// Stays null when there was no response or no attachment, and then onSend is skipped.
			return userLetters;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values!=null) {
				
				// publishProgress is called here with exactly one value, so values[0] is the
				// server status.
				listener.onResult(values[0], userLetters);
				
			}
		}
		@Override
		protected void onPostExecute(UserLetters result) {
			super.onPostExecute(result);
			if(result != null){
				listener.onSend( result, userLetters);
			}
		}

	}


}
