/*
 * Shows one private-letter conversation with the user passed in the "userinfo" extra, built on the
 * letters list, chatAdapter and newLetter fields this class inherits. GetNoteTask loads the newest
 * page at start, and pulling to refresh prepends older pages. Outgoing text and stickers are
 * appended at once and sent through toSend. Picture messages are uploaded first and then sent from
 * onUploadedUIUpdate. SendTask listeners later mark each send as succeeded or failed. Receivers
 * append letters pushed through the shared PrivateLetterFragment.letterMap, and
 * PrivateLetterService runs only between onResume and onPause.
 */
package com.solralix.snake.oldmessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.emoji.ParseMsgUtil;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.entity.UserInfo;
import com.solralix.snake.oldmessage.adapter.ChatAdapter;
import com.solralix.snake.oldmessage.fragment.PrivateLetterFragment;
import com.solralix.snake.oldmessage.oldentity.ArrayList;
import com.solralix.snake.oldmessage.oldentity.Letter;
import com.solralix.snake.oldmessage.oldentity.MotionItem;
import com.solralix.snake.oldmessage.oldentity.RPicture;
import com.solralix.snake.oldmessage.oldentity.UserLetters;
import com.solralix.snake.oldmessage.oldentity.XFile;
import com.solralix.snake.oldmessage.oldservice.PrivateLetterService;
import com.solralix.snake.utils.UploadFileThread;
import com.solralix.snake.utils.UploadFileThread.UploadUI;
import com.solralix.snake.entity.net.Uploadable;
import com.solralix.snake.oldmessage.tasks.ChatTask;
import com.solralix.snake.oldmessage.tasks.ChatTask.DelAllLetterTask;
import com.solralix.snake.oldmessage.tasks.ChatTask.DelLetterTask;
import com.solralix.snake.oldmessage.tasks.ChatTask.GetNoteTask;
import com.solralix.snake.oldmessage.tasks.ChatTask.SendTask;
import com.solralix.snake.oldmessage.tasks.ChatTask.onDelAllListener;
import com.solralix.snake.oldmessage.tasks.ChatTask.onDelLetterListener;
import com.solralix.snake.oldmessage.tasks.ChatTask.onGetNoteListener;
import com.solralix.snake.oldmessage.tasks.ChatTask.onSendListener;
import com.solralix.snake.oldmessage.utils.InputViewUtil;
import com.solralix.snake.privateletter.utils.LocalMsgDBUtil;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;

public class ChatActivity extends BaseChatActivity implements UploadUI{

	/**
	 * chatListView is the pull-to-refresh wrapper, and chatList is the ListView inside it that
	 * holds the adapter and scroll position.
	 */
	PullToRefreshListView chatListView;
	UserInfo userInfo;
	/**
	 * One field serves both the first-page load and each older-page load, so it always refers to
	 * the most recently started task.
	 */
	ChatTask.GetNoteTask getNoteTask;
	TextView contentTitle;
	ListView chatList;
	/**
	 * Used only by newLetterReceiver, to signal letters that arrive while the list is not scrolled
	 * to its end.
	 */
	private Vibrator vibrator;
	/**
	 * NEW_STRING is sent as an action after incoming letters are merged, and NEW_SEND_STRING is
	 * both the action and the extra key for a letter that was sent successfully.
	 */
	public static final String NEW_STRING  = "new_string";
	public static final String NEW_SEND_STRING = "new_send_string";
	/**
	 * TYPE_WORD matches the ctype 0 given to text letters and TYPE_PIC the ctype 300 given to
	 * picture letters, while TYPE_VOICE is only compared with the adapter's letterType.
	 */
	public static final int TYPE_WORD  = 0;
	public static final int TYPE_PIC  = 300;
	public static final int TYPE_VOICE  = 400;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.chat_layout);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		micStatus = findViewById(R.id.mic_status);
		timeLeft = (TextView) findViewById(R.id.time_left);
		vu = (ImageView) findViewById(R.id.vu);
		// Everything below dereferences userInfo, so an intent without a "userinfo" extra fails at
		// the next line.
		userInfo = (UserInfo)getIntent().getSerializableExtra("userinfo");
		// Letters polled in before this chat opened come with the history page below.
		PrivateLetterFragment.letterMap.remove(userInfo.getId());

		contentTitle = (TextView)findViewById(R.id.content_title);
		SpannableStringBuilder html = ParseMsgUtil.convetToHtml(userInfo.getNickname(), this);
		contentTitle.setText(html, TextView.BufferType.SPANNABLE);
		chatListView = (PullToRefreshListView) findViewById(R.id.chat_list);
		
		
		initImageFetcher(240);
		chatAdapter = new ChatAdapter(this);
		chatList = chatListView.getRefreshableView();
		chatList.setAdapter(chatAdapter);
		chatListView.setOnRefreshListener(new OnRefreshListener()
			{
				@Override
				public void onRefresh() {
					// A page is requested only while the server total exceeds what is loaded. For
					// example, a total of 45 with 20 loaded fetches more, while 20 of 20 shows the
					// no-more-data toast.
					if(letters.getTotal()>letters.size())
						{
							// The id of the first letter in the oldest loaded item is the anchor
							// for the page before it, and setChatList prepends the result.
							getNoteTask = new GetNoteTask(chatAdapter.getLetters().get(0).getLetters().get(0).getId(), userInfo.getId(),new onGetNoteListener() {
						
							@Override
							public void onGetNote(JSONObject result) {
								setChatList(result);
							}
						});
						getNoteTask.execute(null, null);
					}
					else
					{
						Toast.makeText(SolraLixSnakeApp.app, SolraLixSnakeApp.app.getString(R.string.no_more_data),
								Toast.LENGTH_SHORT).show();
						// No task runs in this branch, so the refresh header has to be closed
						// here.
						chatListView.onRefreshComplete();
					}
				}
			});
			
		chatList.setOnScrollListener(new OnScrollListener() {
				
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
		
		comment = (ImageButton)findViewById(R.id.comment);
		commentText = (EditText)findViewById(R.id.comment_text);
		commentText.setHint("");
		sendButton = (TextView)findViewById(R.id.send);
		initCommentButton(3);
		InputViewUtil.initInputView(this, findViewById(R.id.comment_layout), getSupportFragmentManager(),false);

		sendButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty input is rejected with a toast, and nothing is added or sent.
				if(commentText.getText().toString().length()==0)
				{
					Toast.makeText(ChatActivity.this, getString(R.string.comment_null), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Letter letter = new Letter();
					newLetter = new UserLetters();
					// The time is stored as a string of epoch milliseconds, the same way as in the
					// picture and sticker receivers.
					letter.setTime(""+System.currentTimeMillis());
					letter.setCtype(0);
					letter.setContent(commentText.getText().toString());
					// Every letter built in this class for sending gets me set to 1.
					letter.setMe(1);
					ArrayList<Letter> letters = new ArrayList<Letter>();
					letters.add(letter);
					newLetter.setLetters(letters);
					UserInfo user = new UserInfo();
					user.setId(SolraLixSnakeApp.user.getId());
					user.setNickname(SolraLixSnakeApp.user.getNickname());
					user.setHmid(SolraLixSnakeApp.user.getHmid());
					newLetter.setInfo(user);
					// Send state starts at 2, and the listener below moves it to 0 on success or 1
					// on failure.
					newLetter.setSendState(2);
					chatAdapter.getLetters().add(newLetter);
					// The appended letter is counted in both size and total, so it does not open
					// up a false gap for the paging check in onRefresh.
					ChatActivity.this.letters.setTotal(ChatActivity.this.letters.getTotal()+1);
					chatAdapter.notifyDataSetChanged();
					chatList.setSelection(ChatActivity.this.letters.size());
					onSendListener sendTextListener = new onSendListener() {

						@Override
						public void onSend(UserLetters result, UserLetters newLetter) {
							if(result!=null)
								{
								newLetter.setSendState(0);
								newLetter.getLetters().get(0).setUploaded(true);
								UserLetters userLetters = new UserLetters();
								userLetters.setInfo(userInfo);
								// letters here is the local single-letter list built above, not
								// the whole conversation, so the broadcast carries only this
								// message.
								userLetters.setLetters(letters);
								Intent intent = new Intent(NEW_SEND_STRING);
								intent.putExtra(NEW_SEND_STRING, userLetters);
								sendBroadcast(intent);
								}
							else
								{	newLetter.setSendState(1);	}
							chatAdapter.notifyDataSetChanged();
							chatList.setSelection(ChatActivity.this.letters.size());
						}

						@Override
						public void onResult(int result, UserLetters newLetter) {
							
						}
						};
						// The text is read before the setText call below clears the field, so the
						// order of these two steps matters.
						toSend(userInfo.getId(), 0, commentText.getText().toString(), newLetter, sendTextListener);
					}
					
				// The field is cleared on both branches, including the empty-input one.
				commentText.setText("");
				}
			});
		onGetNoteListener onGetNoteListener = new onGetNoteListener()
				{

					@Override
					public void onGetNote(JSONObject result) {
						firstSetChatList(result);
					}

				};
				// Anchor 0 asks for the newest page, and firstSetChatList then scrolls to the
				// bottom.
				getNoteTask = new GetNoteTask(0, userInfo.getId(), onGetNoteListener);
				getNoteTask.execute(null, null);
				 
		IntentFilter intentFilter0 = new IntentFilter("com.solralix.snake.image.action");
		intentFilter0.setPriority(1);

		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		// These two receivers stay registered until onDestroy, so they also fire while the
		// activity is paused.
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(beginUpImageReceiver, intentFilter0);
		//广播
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(newLetterReceiver, new IntentFilter("privateletternew"));	
	}
	BroadcastReceiver newLetterReceiver = new BroadcastReceiver()
	{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// New letters pushed for this user are taken out of the shared map (letters from
			// others stay there). They go through ArrayList.reverse before being appended, as the
			// paging results do.
			ArrayList<UserLetters> result  = PrivateLetterFragment.letterMap.remove(userInfo.getId());
			if (result == null) {
				return;
			}
			letters.addAll(ArrayList.reverse(result));
			// Total grows by the number of pushed items so that the paging check stays aligned
			// with the list size.
			letters.setTotal(letters.getTotal()+result.size());
			chatAdapter.setLetters(letters);
			chatAdapter.notifyDataSetChanged();
			// The view follows new letters only if it was already at the old end. For example, the
			// adapter had 10 items, 2 arrive, and 12 - 2 = 10, so a last visible position of 10 or
			// 11 jumps to the bottom.
			if(chatList.getLastVisiblePosition()-1 == chatAdapter.getLetters().size()-result.size() || chatList.getLastVisiblePosition() == chatAdapter.getLetters().size()-result.size())
				{
				chatList.setSelection(letters.size());
			}
			else
				{
				// Otherwise the list position is left alone and the device vibrates for 300 ms.
				vibrator.vibrate(300);
			}
			ChatActivity.this.sendBroadcast(new Intent(NEW_STRING));
			
		}
	};
	
	BroadcastReceiver beginUpImageReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds a picture letter from the "file" extra, shows it right away and hands it to
			// an upload thread.
			Letter letter = new Letter();
			letter.setTime(""+System.currentTimeMillis());
			letter.setUploaded(false);
			letter.setCtype(300);
			XFile one=new XFile();
			one.setmType(300);
			RPicture picture = new RPicture();
			XFile file = (XFile) intent.getSerializableExtra("file");
			// file is dereferenced here, before the null check further down.
			picture.setUrl(file.getFullPath());
			// The same RPicture is stored under both map keys.
			one.getMediaInfoHashMap().put("300-550", picture);
			one.getMediaInfoHashMap().put("300-150", picture);
			String suffix = "jpg";
			int index = -1;
			if(file!=null&&file.getFullPath()!=null)
			{
				index = file.getFullPath().lastIndexOf(".");
			}
			if(index!=-1)
			{
				// The suffix is whatever follows the last dot. For example, "/x/photo.png" gives
				// "png", and a path with no dot keeps the default "jpg".
				suffix = file.getFullPath().substring(index+1, file.getFullPath().length());
			}
			one.setSuffix(suffix);
			letter.setPhotoFile(one);
			letter.setMe(1);
			ArrayList<Letter> letters = new ArrayList<Letter>();
			letters.add(letter);
			newLetter = new UserLetters();
			UserInfo user = new UserInfo();
			user.setId(SolraLixSnakeApp.user.getId());
			user.setNickname(SolraLixSnakeApp.user.getNickname());
			user.setHmid(SolraLixSnakeApp.user.getHmid());
			newLetter.setInfo(user);
			newLetter.setLetters(letters);
			// Unlike text and sticker letters, no send state is set on this one.
			chatAdapter.getLetters().add(newLetter);
			ChatActivity.this.letters.setTotal(ChatActivity.this.letters.getTotal()+1);
			chatAdapter.notifyDataSetChanged();
			chatList.setSelection(ChatActivity.this.letters.size());
			// This activity is passed as the UploadUI, and its onUploadedUIUpdate below issues the
			// SendTask once the upload reports back.
			UploadFileThread uploadFileThread =  new UploadFileThread(newLetter,ChatActivity.this);
			SolraLixSnakeApp.executorService.submit(uploadFileThread);
			
		}
	};

	BroadcastReceiver sendMotionReceiver = new BroadcastReceiver() {
		
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered only between onResume and onPause, so stickers broadcast while paused are
			// not received.
			MotionItem item = (MotionItem) intent.getSerializableExtra("motionitem");
			Letter letter = new Letter();
			letter.setTime(""+System.currentTimeMillis());
			letter.setUploaded(false);
			// The same ctype 11000 is passed as the type to toSend below.
			letter.setCtype(11000);
			letter.setItem(item);
			letter.setMe(1);
			ArrayList<Letter> letters = new ArrayList<Letter>();
			letters.add(letter);
			newLetter = new UserLetters();
			UserInfo user = new UserInfo();
			user.setId(SolraLixSnakeApp.user.getId());
			user.setNickname(SolraLixSnakeApp.user.getNickname());
			user.setHmid(SolraLixSnakeApp.user.getHmid());
			newLetter.setInfo(user);
			newLetter.setLetters(letters);
			newLetter.setSendState(2);
			chatAdapter.getLetters().add(newLetter);
			ChatActivity.this.letters.setTotal(ChatActivity.this.letters.getTotal()+1);
			chatAdapter.notifyDataSetChanged();
			chatList.setSelection(ChatActivity.this.letters.size());
			onSendListener sendStickerListener = new onSendListener() {

				@Override
				public void onSend(UserLetters result, UserLetters newLetter) {
					if(result!=null)
						{
							newLetter.getLetters().get(0).setUploaded(true);
							newLetter.setSendState(0);
							UserLetters userLetters = new UserLetters();
							userLetters.setLetters(newLetter.getLetters());
							userLetters.setInfo(userInfo);
							Intent intent = new Intent(NEW_SEND_STRING);
							intent.putExtra(NEW_SEND_STRING, userLetters);
							sendBroadcast(intent);
						}
					else
					{
						Toast.makeText(ChatActivity.this, SolraLixSnakeApp.app.getString(R.string.send_fail),Toast.LENGTH_SHORT).show();
						newLetter.setSendState(1);						
					}
					chatAdapter.notifyDataSetChanged();
					chatList.setSelection(ChatActivity.this.letters.size());

				}

				@Override
				public void onResult(int result, UserLetters newLetter) {
					
				}
				};
				
				// The content sent is the sticker item's adid, read back through the newLetter
				// field that was assigned just above.
				toSend(userInfo.getId(), 11000, ChatActivity.this.newLetter.getLetters().get(0).getItem().getAdid(), ChatActivity.this.newLetter, sendStickerListener);
		}
	};

	/**
	 * Starts the network send and at the same moment writes a local copy of the message, whether
	 * or not the send later succeeds.
	 */
	private void toSend(String touid,int type,String content,UserLetters letter,onSendListener listener)
	{		
		SendTask sendTask = new SendTask(touid,type,content,letter,listener);
		// The task runs on a pool, so the listener is called back later, after toSend has
		// returned.
		sendTask.executeOnThreadPool(null,null);
		//插入消息到数据库
		com.solralix.snake.entity.Letter mLetter = new com.solralix.snake.entity.Letter();
		mLetter.setContent(content);
		mLetter.setCtype(type);
		mLetter.setCreateTime(System.currentTimeMillis());
		mLetter.setMe(1);
		mLetter.setStatus(1);
		mLetter.setWatchTime(1);
		mLetter.setUid("0");
		// The record id comes from the clock, so two inserts in the same millisecond share an id.
		mLetter.setId(System.currentTimeMillis());
		java.util.ArrayList<com.solralix.snake.entity.Letter> mletters = new java.util.ArrayList<com.solralix.snake.entity.Letter>();
		mletters.add(mLetter);
		// The record is stored under the conversation partner's userInfo, not under the current
		// user.
		LocalMsgDBUtil.getInstance().insertUser(userInfo, mletters);

	}
	@Override
	protected void onResume() {
		super.onResume();
		// PrivateLetterService runs only while this screen is in the foreground, because onPause
		// stops it.
		Intent intent = new Intent(this,PrivateLetterService.class);
		startService(intent);
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(sendMotionReceiver, new IntentFilter("com.solralix.action.motion.send"));

	}
	@Override
	protected void onPause() {
		super.onPause();
		Intent intent = new Intent(this,PrivateLetterService.class);
		stopService(intent);
		// Unregistering here pairs with the registration in onResume, so each resume registers the
		// receiver only once.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(sendMotionReceiver);
		System.out.println("swith bacground onPause");
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(userInfo.getNickname());
		// Item ids 101, 102 and 103 are what onContextItemSelected switches on.
		menu.add(0, 101, 0, R.string.del_letter);
		menu.add(0, 102, 0, R.string.del_all);
		// The copy option is left out when the adapter's current letterType is TYPE_VOICE.
		if(chatAdapter.letterType!=TYPE_VOICE)
		{
			menu.add(0, 103, 0, R.string.copy_letter);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case 101:
			onDelLetterListener onDelLetterListener = new onDelLetterListener() {
					
					@Override
					public void onDelLetter(Boolean result) {
						if(result)
						{
						// letterChoose is removed from the list only after the server confirms the
						// delete, and on failure the list is unchanged.
						ChatActivity.this.chatAdapter.getLetters().remove(chatAdapter.letterChoose);
						chatAdapter.notifyDataSetChanged();
						}
						else
						{
							Toast.makeText(SolraLixSnakeApp.app, SolraLixSnakeApp.app.getString(R.string.delete_fail),
									Toast.LENGTH_SHORT).show();
						}
					}
				};
				// The letter to delete is named by the adapter's ids value converted to a string.
				DelLetterTask delLetterTask = new DelLetterTask(chatAdapter.ids+"", onDelLetterListener);
				delLetterTask.executeOnThreadPool(null, null);
			break;
		case 102:
			onDelAllListener onDelAllListener = new onDelAllListener() {
				
				@Override
				public void onDelAll(boolean result) {
					if(result)
					{
						// A successful delete-all replaces the list with a fresh empty one, which
						// the adapter is then given.
						letters = new ArrayList<UserLetters>();
						chatAdapter.setLetters(letters);
						chatAdapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(SolraLixSnakeApp.app, SolraLixSnakeApp.app.getString(R.string.delete_fail),
								Toast.LENGTH_SHORT).show();

					}
				}
				};
				
				DelAllLetterTask delAllLetterTask = new DelAllLetterTask(userInfo.getId(), onDelAllListener);
				delAllLetterTask.executeOnThreadPool(null, null);
			
			break;
		case 103:
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the content of the first letter in the chosen item.
			cm.setText(chatAdapter.getItem(chatAdapter.letterChoose).getLetters().get(0).getContent());
			break;
		}
		// Every branch falls through to the superclass result.
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onReceiveSendCast(Intent intent) {
		// With no "state" extra the default is 3, so only an explicit 10 triggers a send.
		int state = intent.getIntExtra("state", 3);
		if(state==10)
		{
			final XFile file = (XFile) intent.getSerializableExtra("file");
			onSendListener sendAudioListener = new onSendListener() {

				@Override
				public void onSend(UserLetters result, UserLetters newLetter) {
					if(result!=null)
					{
						newLetter.getLetters().get(0).setUploaded(true);
						newLetter.setSendState(0);
						UserLetters userLetters = new UserLetters();
						userLetters.setLetters(newLetter.getLetters());
						userLetters.setInfo(userInfo);
						Intent intent = new Intent(NEW_SEND_STRING);
						intent.putExtra(NEW_SEND_STRING, userLetters);
						sendBroadcast(intent);
					}
					else
						{
							newLetter.setSendState(1);
							Toast.makeText(SolraLixSnakeApp.app, SolraLixSnakeApp.app.getString(R.string.send_fail),Toast.LENGTH_SHORT).show();
						}
					chatAdapter.notifyDataSetChanged();
					chatList.setSelection(letters.size());

				}
				@Override
				public void onResult(int result, UserLetters newLetter) {
					
				}
				};
			// The file's type and mid are sent with the shared newLetter, whichever letter was
			// assigned to it last.
			toSend(userInfo.getId(), file.getType(), file.getMid(),newLetter,sendAudioListener);
		}
	}
	
	
	@Override
	public void onReceiveStateCast(Intent intent) {
		// A missing state defaults to 2, which clears the played flag.
		int state = intent.getIntExtra("state", 2);
		if(state == 2)
		{
			// Only the first letter of each item has its played flag cleared, and the list is
			// refreshed in every case.
			for(UserLetters u:letters)
			{
				u.getLetters().get(0).setIsplayed(false);
			}
		}
		chatAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(newLetterReceiver);
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(beginUpImageReceiver);
	}
	
	/**
	 * Handles an older page: it is reversed and prepended, and the total is replaced by the total
	 * the server reports.
	 */
	public void setChatList(JSONObject result)
	{
		ArrayList<UserLetters> list = UserLetters.parseJson(result,userInfo);
		letters.addAll(0, ArrayList.reverse(list));
		letters.setTotal(list.getTotal());
		chatAdapter.setLetters(letters);
		chatAdapter.notifyDataSetChanged();
		// The jump to the top is posted 100 ms later instead of being made right after
		// notifyDataSetChanged.
		chatList.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				chatList.setSelection(0);
			}
		}, 100);
		// Ends the pull-to-refresh started in onRefresh.
		if(chatListView!=null)
		{
			chatListView.onRefreshComplete();
		}
	}
	
	/**
	 * Handles the first page the same way as setChatList, but scrolls to the newest letter at the
	 * bottom instead of the top.
	 */
	public void firstSetChatList(JSONObject result)
	{
		ArrayList<UserLetters> list = UserLetters.parseJson(result,userInfo);
		letters.addAll(0, ArrayList.reverse(list));
				letters.setTotal(list.getTotal());
		chatAdapter.setLetters(letters);
		chatAdapter.notifyDataSetChanged();
		chatList.setSelection(letters.size());
		if(chatListView!=null)
		{
			chatListView.onRefreshComplete();
		}
	}
	
	@Override
	public void onUploadedUIUpdate(int status, Uploadable uploadable,
			com.solralix.snake.entity.net.XFile file) {
		// Called after an upload finishes, with the uploaded item passed back as the Uploadable.
		onSendListener sendAudioListener = new onSendListener() {

			@Override
			public void onSend(UserLetters result, UserLetters newLetter) {
				if(result!=null)
				{
					newLetter.getLetters().get(0).setUploaded(true);
					newLetter.setSendState(0);
					UserLetters userLetters = new UserLetters();
					userLetters.setLetters(newLetter.getLetters());
					userLetters.setInfo(userInfo);
					Intent intent = new Intent(NEW_SEND_STRING);
					intent.putExtra(NEW_SEND_STRING, userLetters);
					sendBroadcast(intent);
				}
				else
					{
						newLetter.setSendState(1);
						Toast.makeText(SolraLixSnakeApp.app, SolraLixSnakeApp.app.getString(R.string.send_fail),Toast.LENGTH_SHORT).show();
					}
				chatAdapter.notifyDataSetChanged();
				chatList.setSelection(letters.size());

			}
			@Override
			public void onResult(int result, UserLetters newLetter) {
				
			}
			};
		// The cast assumes the uploadable is the UserLetters given to UploadFileThread.
		UserLetters userLetters = (UserLetters)uploadable;
		ArrayList<Letter> letters = userLetters.getLetters();
		int type = 0;
		// The type comes from the first letter's ctype, and a null or empty list falls back to 0.
		if(letters!=null&&letters.size()>0){
			type = letters.get(0).getCtype();
		}
		// The SendTask is started directly here, so unlike toSend, nothing is written to
		// LocalMsgDBUtil.
		SendTask sendTask = new SendTask(userInfo.getId(), type, file.getMid(),userLetters,sendAudioListener);
		sendTask.executeOnThreadPool(null,null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode ==KeyEvent.KEYCODE_BACK)
		{
			// Back first closes an open input panel and consumes the key, and only a second press
			// reaches the default handling.
			if(InputViewUtil.isShow(ChatActivity.this, findViewById(R.id.comment_layout), getSupportFragmentManager()))
			{
				InputViewUtil.hide(ChatActivity.this, findViewById(R.id.comment_layout), getSupportFragmentManager());
				result = true;
			}
			else
			{
				result = super.onKeyDown(keyCode, event);
			}
		}
		else
		{
			result = super.onKeyDown(keyCode, event);	
		}
		
		return result;
	}
}
