/*
 * Lists the pending thank-you recommendation messages and lets the user send one thanks reply to
 * all of their recommenders at once, as typed text, a broadcast file or a picked motion item. Text
 * starts in initSend, files in onReceiveSendCast and motion items in a local broadcast receiver,
 * and each path ends in requestThanks with its own ctype (0, 400 or 11000). getThanksUrl rebuilds
 * comma-joined user and song id lists from thankRecs, which onPostCreate loads and also gives to
 * the list adapter, so the ids sent match the rows shown. A reply with status 200 deletes type-4
 * messages, broadcasts an update and closes the screen.
 */
package com.solralix.snake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.emoji.ParseMsgUtil;
import com.solralix.snake.adapter.DynamicMessageDetailListAdapter;
import com.solralix.snake.data.BaseJsonData;
import com.solralix.snake.data.MessageData;
import com.solralix.snake.entity.db.LocalThankRcm;
import com.solralix.snake.oldmessage.VoiceBaseActivity;
import com.solralix.snake.oldmessage.oldentity.MotionItem;
import com.solralix.snake.oldmessage.oldentity.XFile;
import com.solralix.snake.oldmessage.utils.InputViewUtil;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.dLog;

import java.util.HashMap;
import java.util.List;

public class ThanksRecommendActivity extends VoiceBaseActivity {
	
	private ListView mListView;
	/**
	 * Filled in onPostCreate and read by both the adapter and parseIds.
	 */
	List<LocalThankRcm> thankRecs;
	// 点击了圈圈发广播
		BroadcastReceiver sendMotionReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				MotionItem item = (MotionItem) intent.getSerializableExtra("motionitem");
				if(item != null) {
					requestThanks(11000, item.getAdid());
				}
			}
		};
		
	/**
	 * Tag put on every thanks request so onDestroy can cancel all of them with one call.
	 */
	Object mRequestGroup = new Object();
	
	/**
	 * Reused buffers; parseIds clears and refills both before each URL is built.
	 */
	StringBuffer tuidsStr = new StringBuffer("");
	StringBuffer tsidsStr = new StringBuffer("");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.thanks_reccommed_list_fragment);
		// Registered with the application-wide local manager, so the matching unregister in
		// onDestroy is needed to stop broadcasts reaching a finished activity.
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(sendMotionReceiver, new IntentFilter("com.solralix.action.motion.send"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the comment field's window token to close any keyboard still showing.
		imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(sendMotionReceiver);
		// Cancelled Volley requests do not deliver callbacks, so no toast or finish runs after
		// destruction.
		SolraLixSnakeApp.queue.cancelAll(mRequestGroup);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Views are looked up here, after onCreate set the layout, and must be assigned before
		// initSend and initCommentButton use them.
		comment = (ImageButton) findViewById(R.id.comment);
		commentText = (EditText) findViewById(R.id.comment_text);
		commentText.setHint("");
		sendButton = (TextView) findViewById(R.id.send);
		micStatus = findViewById(R.id.mic_status);
		timeLeft = (TextView) findViewById(R.id.time_left);
		vu = (ImageView) findViewById(R.id.vu);
		initSend();
		initCommentButton(1);
		InputViewUtil.initInputView(this, findViewById(R.id.comment_layout), getSupportFragmentManager());
		mListView = (ListView) findViewById(R.id.thanks_list);
		thankRecs = MessageData.getAllTksMsg();
		// Type 4 matches the message type deleted after a successful thanks.
		mListView.setAdapter(new DynamicMessageDetailListAdapter(thankRecs, 4, ThanksRecommendActivity.this, LayoutInflater.from(SolraLixSnakeApp.app)));
	}
	
	

	public void initSend() {
		sendButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Empty text only shows a toast; in both cases the field is cleared
						// afterwards.
						if (commentText.getText().toString().length() == 0) {
							Toast.makeText(ThanksRecommendActivity.this,getString(R.string.comment_null), Toast.LENGTH_SHORT).show();
						} else {
							requestThanks(0, ParseMsgUtil.convertToString(commentText.getText().toString()));
						}
						commentText.setText("");
					}
			});
	}
	
	


	@Override
	public void genNewComment(boolean textComment) {
		upLoadRecordFile();
	}

	@Override
	public void genNewChat() {

	}

	@Override
	public void onReceiveSendCast(Intent intent) {

		// A missing state defaults to 3, which matches no case, so nothing is sent; only state 10
		// with a file sends ctype 400 with the file's mid.
		int state = intent.getIntExtra("state", 3);
		switch (state) {
		case 10:
			XFile xfile = (XFile) intent.getSerializableExtra("file");
			if(xfile != null) {
				requestThanks(400, xfile.getMid());
			}
			break;
		}
	}

	@Override
	public void onReceiveStateCast(Intent intent) {

	}
	
	private void requestThanks(int ctype, String content) {
		StringRequest myReq = new StringRequest(Method.GET, getThanksUrl(ctype, content), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A null or empty body, or a status other than 200, does nothing: no toast, and
				// the screen stays open.
				if(response != null && !response.equals("")) {
					BaseJsonData data = new BaseJsonData(response);
					data.parseBaseJsonData();
					if(data.getStatus() == 200) {
						Toast.makeText(SolraLixSnakeApp.app, "答谢成功", Toast.LENGTH_SHORT).show();
						MessageData.delAllMsgByType(4);
						Intent intent = new Intent("com.solralix.snake.updatemessage");
						LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(intent);
						finish();
					}
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(SolraLixSnakeApp.app, "答谢失败", Toast.LENGTH_SHORT).show();
			}
		});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
	
	private String getThanksUrl(int ctype, String content) {
		parseIds();
		HashMap<String, String> params = new HashMap<String, String>();
		// Without a logged-in user the uid and token parameters are left out of the query.
		if (SolraLixSnakeApp.user != null) {
			params.put("uid", SolraLixSnakeApp.user.getId());
			params.put("token", SolraLixSnakeApp.user.getToke());
		}
		params.put("tuids", getTuidsStr().toString());
		params.put("tsids", getTsidsStr().toString());
		params.put("ctype", String.valueOf(ctype));
		params.put("content", content);
		String url = Constants.buildURL(params, "http://api.service.example//app/ising/thanks.json");
		dLog.i("url_get", "url:" + url);
		return url;
	}
	
	

	public StringBuffer getTuidsStr() {
		return tuidsStr;
	}

	public StringBuffer getTsidsStr() {
		return tsidsStr;
	}

	/**
	 * Example: two records with recommender uids 5 and 9 and song ids 12 and 30 give tuids "5,9"
	 * and tsids "12,30"; an empty list leaves both empty.
	 */
	private void parseIds() {
		tuidsStr.setLength(0);
		tsidsStr.setLength(0);
		for(int i = 0; i < thankRecs.size(); i++) {
			LocalThankRcm model = thankRecs.get(i);
			tuidsStr.append(model.getRecommender().getUid());
			tsidsStr.append(model.getSingModel().getId());
			if(i != thankRecs.size() - 1) {
				tuidsStr.append(",");
				tsidsStr.append(",");
			}
		}
	}

}
