/*
 * Lets the user record a voice clip by pressing and holding a button, for subclasses that supply
 * what happens to the clip. A press starts StreamingMediaPlayer recording into a .3ga file named
 * after the press time and starts a CountDownHandler that ticks once a second. A release stops the
 * recording and, for clips over two seconds, passes it to the abstract genNewComment or
 * genNewChat, or to the recordOver hook. The countdown feeds the mic overlay through local
 * "updatemicstatus" broadcasts. Upload results and playback state reach subclasses through
 * onReceiveSendCast and onReceiveStateCast. The filename field carries the current clip between
 * the touch handlers, upLoadRecordFile and onDestroy.
 */
package com.solralix.snake.oldmessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.oldmessage.oldentity.XFile;
import com.solralix.snake.oldmessage.oldservice.FileUploadService;
import com.solralix.snake.utils.StreamingMediaPlayer;
import com.solralix.snake.utils.Utils;

import java.io.File;

public abstract class VoiceBaseActivity extends FragmentActivity{
	public static final int TYPE_COMMENT = 1;
	public static final int TYPE_FEEDBACK = 2;
	public static final int TYPE_CHAT=3;
	/**
	 * Action used by sendVertifyBoardCast; receivers must filter on this exact string.
	 */
	public static final String VERTIFY_ACTION="com.solralix.xingji.vertify.finish";
	public ImageButton comment;
	public EditText commentText;
	public TextView showSelected;
	public View selectedView;
	public View micStatus;
	public ImageView vu;
	public TextView timeLeft;
	public static int commentMid;
	public View footer;
	public boolean isShowNew;
	public Handler timeHandler;
	boolean commentVoice = false;
	long commentTime;
	public StreamingMediaPlayer smp;
	public TextView sendButton;
	public View clearView;
	public Button publicPhotoButton;
	protected String filename;
	public TextView newsContent;
	public TextView commentHead;
	public TextView commentUpcount;
	/**
	 * Sixteen level frames for the mic overlay; micStatusReceiver picks one by the broadcast "vu"
	 * value modulo the array length.
	 */
	public int[] micvuids={R.drawable.m1,R.drawable.m2,R.drawable.m3,R.drawable.m4,R.drawable.m5,R.drawable.m6,R.drawable.m7
			,R.drawable.m8,R.drawable.m9,R.drawable.m10,R.drawable.m11,R.drawable.m12,R.drawable.m13,R.drawable.m14,R.drawable.m15,R.drawable.m16};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		smp = StreamingMediaPlayer.getInstance();
		// This receiver is registered here and removed only in onDestroy, so playback-state
		// broadcasts still reach onReceiveStateCast while the screen is paused.
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(audioStateReceiver,
				new IntentFilter("playstate"));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Upload results and mic updates are received only between onResume and onPause, which
		// unregisters both.
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(sendAudioReceiver, new IntentFilter(FileUploadService.action));
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(micStatusReceiver, new IntentFilter("updatemicstatus"));
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the overlay because mic broadcasts stop arriving once the receiver is unregistered
		// below.
		if(micStatus!=null)
			micStatus.setVisibility(View.GONE);
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(sendAudioReceiver);
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(micStatusReceiver);
	}
	protected void initImageFetcher(int size){

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending countdown tick and stops any recording still running, so no tick or
		// send runs after destruction.
		if (timeHandler != null)
			timeHandler.removeMessages(0);
		if (smp.isRecording())
			smp.stopRecording();
		// The last clip's file is only marked for deletion at VM exit, not removed now.
		File f = new File(Utils.getBaseFilePath() + "/" + filename);
		f.deleteOnExit();
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(audioStateReceiver);
		StreamingMediaPlayer.getInstance().stopPlaying();
	}

	/**
	 * Wires press-and-hold recording onto the comment button for the given type. On release or
	 * cancel, a clip of 2000 ms or less shows a toast and clears filename; a longer one goes to
	 * genNewComment or genNewChat. For example, a release at 1500 ms gets the toast and one at
	 * 3000 ms sends. Nothing is sent if the user id is empty, or if the countdown already stopped
	 * the recording at its limit.
	 */
	public void initCommentButton(final int commentType) {
		comment
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							commentTime = System.currentTimeMillis();
							// The millisecond press time gives each press its own file name.
							filename = commentTime + ".3ga";
							smp.startRecording(Utils.getBaseFilePath() + "/"
									+ filename);
							// Tells CountDownHandler which send path to take if the time limit is
							// reached while the button is still held.
							recordType = commentType;
							timeHandler = new CountDownHandler();
							timeHandler.sendMessage(new Message());
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							if (smp.isRecording()) {
								smp.stopRecording();
								timeHandler.removeMessages(0);
								if (!TextUtils.isEmpty(SolraLixSnakeApp.user.getId())) {
									if (System.currentTimeMillis() - commentTime <= 2000) {
										Toast.makeText(VoiceBaseActivity.this,
												R.string.comment_long, Toast.LENGTH_SHORT).show();
										filename = null;
									} else {
										if (commentType == TYPE_COMMENT) {
											genNewComment(isShowNew);
										}else if (commentType == TYPE_CHAT) {
											genNewChat();
										}
									}
								}

							}
						}
						// Returning false leaves the touch event unconsumed.
						return false;
					}
				});
	}
	
	/**
	 * Press-and-hold recording for publicPhotoButton, which swaps its background and label while
	 * it is held. recordType 0 means the countdown never sends on its own. On ACTION_UP, a clip
	 * over 2 s passes its length in whole seconds to recordOver; for example, 7400 ms gives 7. If
	 * the countdown has already stopped the recording, recordOver still receives the elapsed
	 * seconds.
	 */
	public void initCommentButton() {
		publicPhotoButton
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							publicPhotoButton.setBackgroundResource(R.drawable.comment_btn_down);
							publicPhotoButton.setText(getString(R.string.stop_touch_com));
							recordType = 0;
							commentTime = System.currentTimeMillis();
							filename = commentTime + ".3ga";
							smp.startRecording(Utils.getBaseFilePath() + "/"
									+ filename);
							timeHandler = new CountDownHandler();
							timeHandler.sendMessage(new Message());
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							publicPhotoButton.setText(getString(R.string.touch_com));
							publicPhotoButton.setBackgroundResource(R.drawable.comment_btn);
							if (smp.isRecording()) {
								smp.stopRecording();
								timeHandler.removeMessages(0);
									if (System.currentTimeMillis() - commentTime <= 2000) {
										Toast.makeText(VoiceBaseActivity.this,
												R.string.comment_long, Toast.LENGTH_SHORT).show();
									} else {
										recordOver((int) ((System.currentTimeMillis() - commentTime) / 1000));
									}
							}else {
								recordOver((int) ((System.currentTimeMillis() - commentTime) / 1000));
							}
						}
						return false;
					}
				});
	}
	
	/**
	 * Subclass hook for the photo-button flow; it does nothing here.
	 */
	protected void recordOver(int timelength){
	}
	
	/**
	 * Starts FileUploadService with an XFile for the current clip, typed 400, the same ctype that
	 * PrivateLetterAdapter labels as voice. Requires filename to be set by a recording.
	 */
	protected void upLoadRecordFile(){
		Intent intent = new Intent(VoiceBaseActivity.this, FileUploadService.class);
		XFile file = new XFile();
		file.setFullPath(Utils.getBaseFilePath() + "/" + filename);
		intent.putExtra("file", file);
		file.setType(400);
		startService(intent);
	}
	public abstract void genNewComment(boolean isShowNew);
	public abstract void onReceiveSendCast(Intent intent);
	public abstract void onReceiveStateCast(Intent intent);
	public abstract void genNewChat();
	/**
	 * Uses the context-wide sendBroadcast, not LocalBroadcastManager, so only receivers registered
	 * with a Context for VERTIFY_ACTION receive it.
	 */
	public void sendVertifyBoardCast(boolean isSend,String spid){
		Intent intent=new Intent();
		intent.putExtra("spid", spid);
		intent.putExtra("flag", isSend);
		intent.setAction(VERTIFY_ACTION);
		sendBroadcast(intent);
	}
	/**
	 * Hands FileUploadService results to the subclass.
	 */
	private BroadcastReceiver sendAudioReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			VoiceBaseActivity.this.onReceiveSendCast(intent);
		}
	};
	private BroadcastReceiver audioStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveStateCast(intent);
		}
	};
	/**
	 * Checked only when the countdown reaches zero; clearing it stops the automatic send at the
	 * limit.
	 */
	protected boolean autoSend = true;
	private int recordType;

	// Counts down the 60-second recording limit, one tick per second
	private class CountDownHandler extends Handler {
		private int max;

		private CountDownHandler() {
			max = 60;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The counter starts at 60 and the first tick runs at once, so values 9 down to 1
			// broadcast the seconds left. At 0, about 59 s after the press, recording stops and,
			// if autoSend is set and the user has an id, a comment or chat button sends the clip;
			// the photo button leaves it to the release.
			max--;
			if (max > 0&&max<10) {
				Intent intent=new Intent("updatemicstatus");
				intent.putExtra("work", true);
				intent.putExtra("left", max);
				LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(intent);
			}else if(max==0){
				smp.stopRecording();
				removeMessages(0);
				if(autoSend && !TextUtils.isEmpty(SolraLixSnakeApp.user.getId())) {
					if (recordType == TYPE_COMMENT)
						genNewComment(isShowNew);
					else if (recordType == TYPE_CHAT)
						genNewChat();
				}
				return;
			}
			// Each tick posts what=0 one second later, and removeMessages(0) in the touch handlers
			// and in onDestroy cancels it.
			sendEmptyMessageDelayed(0, 1000);
		}
	}
	/**
	 * Drives the mic overlay. When work is true, it shows the overlay, sets the seconds left only
	 * when the value is below 10, and picks a level frame. When work is false or missing, it hides
	 * the overlay and clears the counter. The "left" default of 99 leaves the counter unchanged
	 * for level-only broadcasts; a vu value of 18 selects index 2 of micvuids.
	 */
	private BroadcastReceiver micStatusReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean work=intent.getBooleanExtra("work", false);
			if(work){
				micStatus.setVisibility(View.VISIBLE);
				int left=intent.getIntExtra("left",99);
				int vui=intent.getIntExtra("vu", 0);
				Log.d("audio", "value:"+vui);
				if(left<10)
					timeLeft.setText(String.valueOf(left));
				vu.setImageResource(micvuids[(vui)%micvuids.length]);
			}else{
				micStatus.setVisibility(View.GONE);
				timeLeft.setText("");
			}
		}
	};
	
}
