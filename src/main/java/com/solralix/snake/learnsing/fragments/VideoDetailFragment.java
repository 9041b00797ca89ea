/*
 * Shows one sung question with a header of counts, a paged list of text comments, a strip of voice
 * comments, and buttons for like, comment, share and sing, plus a press-and-hold voice recorder.
 * newInstance sets mSingQuestion and thumbs, and onViewCreated reads mSingQuestion, so the
 * fragment has to be built through newInstance. onCreateView registers three local broadcast
 * receivers, and onDestroyView unregisters them and stops playback. onViewCreated wires the views
 * and sends the first comment and voice-comment requests. Each Volley response then changes the
 * shared comments list and notifies mAdapter. A voice comment is recorded to a file and uploaded
 * by FileUploadService; when the service broadcasts state 10, sendAudioReceiver posts the comment
 * with ctype 400.
 */
package com.solralix.snake.learnsing.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.emoji.ParseMsgUtil;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.JoinGameActivity;
import com.solralix.snake.LearnDetailActivity;
import com.solralix.snake.LearnSingShareActivity;
import com.solralix.snake.R;
import com.solralix.snake.adapter.CommentListAdapter;
import com.solralix.snake.data.BaseJsonData;
import com.solralix.snake.data.CommentListData;
import com.solralix.snake.entity.Comment;
import com.solralix.snake.entity.MediaFormat;
import com.solralix.snake.entity.SingAnswer;
import com.solralix.snake.entity.SingQuestion;
import com.solralix.snake.fragments.BaseFragment;
import com.solralix.snake.oldmessage.oldentity.XFile;
import com.solralix.snake.oldmessage.oldservice.FileUploadService;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.DialogMag;
import com.solralix.snake.utils.LoginHelper;
import com.solralix.snake.utils.PlayFragmentUtils;
import com.solralix.snake.utils.SNSUtil;
import com.solralix.snake.utils.StreamCommentPlayer;
import com.solralix.snake.utils.StreamingMediaPlayer;
import com.solralix.snake.utils.Utils;
import com.solralix.snake.utils.dLog;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailFragment extends BaseFragment{

	private ImageView videoUserHeadface,clickRecord,playRecordView,reRecordView;
	private TextView videoUser,videoTitle,commentHeaderCount,playCount,commentCount,forwardCount;
	private TextView doLikeCount,doForwardCount,doCommentCount,recordView;
	private View headerView;
	private ListView mListView;
	private PullToRefreshListView mRefreshView;
	private View commentHeaderView;
	private View commentLayout,sendCommentView,closeCommentView;
	private EditText commentEditText;
	/**
	 * Thumbnail bytes from newInstance, passed to the WeChat share calls in menu items 4 and 6.
	 */
	private byte[] thumbs;
	public CommentListAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter: requestComment replaces or appends pages, commentSuccess
	 * inserts at index 0 and deleteComment removes by cid, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	private View voiceCommentLayout;
	private View closeVoiceView;
	private View voiceLayout;
	private View sendVoiceView;
	/**
	 * Server-side comment count from the latest list response; the scroll listener compares it
	 * with comments.size() to decide whether another page exists.
	 */
	private int total;
	/**
	 * Blocks a second paging request while one is pending; it is set before an appended request
	 * and cleared only in that request's response or error handler.
	 */
	private boolean loadingMore;
	SingQuestion mSingQuestion;
	public PopupWindow popupWindow;
	public StreamingMediaPlayer smp = StreamingMediaPlayer.getInstance();
	public ImageButton comment;
	public View footer;
	public TextView newsContent;

	/**
	 * The question and thumbnail are stored straight into fields rather than an arguments Bundle.
	 */
	public static VideoDetailFragment newInstance(SingQuestion question, byte[]bmp){
		VideoDetailFragment frament = new VideoDetailFragment();
		frament.mSingQuestion = question;
		frament.thumbs = bmp;
		return frament;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// headerView is inflated separately so it can be attached to the list with addHeaderView
		// in onViewCreated.
		View view = inflater.inflate(R.layout.video_detail_fragment, null);
		headerView = inflater.inflate(R.layout.video_list_header, null);
		// Receivers are registered on the application-wide LocalBroadcastManager, so each one must
		// be unregistered in onDestroyView, or it keeps firing into views that no longer exist.
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(sendAudioReceiver, new IntentFilter(FileUploadService.action));
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(playerReceiver, new IntentFilter("playstate"));
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(stopPlayCommentReceiver, 
				new IntentFilter(VideoDetailFragment.STOP_PLAY_COMMENT_ACTION));
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops any refresh indicator still spinning when the view goes away.
		mRefreshView.onRefreshComplete();
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(sendAudioReceiver);
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(playerReceiver);
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(stopPlayCommentReceiver);
		//STOP所有播放
		StreamingMediaPlayer.getInstance().stopPlaying();
		StreamCommentPlayer.getInstance().stopPlay();
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// These views live in headerView, not in the fragment layout, so they are looked up there.
		commentCount = (TextView)headerView.findViewById(R.id.commentcount);
		playCount = (TextView)headerView.findViewById(R.id.playcount);
		forwardCount = (TextView)headerView.findViewById(R.id.forwardcount);
		videoUser = (TextView)headerView.findViewById(R.id.video_user);
		videoTitle = (TextView)headerView.findViewById(R.id.video_title);
		recordView = (TextView)headerView.findViewById(R.id.record_info);

		voiceLayout = view.findViewById(R.id.voice_layout);
		closeVoiceView = view.findViewById(R.id.close_voice_comment);
		sendVoiceView = view.findViewById(R.id.submit_voice_commnet);
		clickRecord = (ImageView) view.findViewById(R.id.voice_comment_btn);
		playRecordView = (ImageView) view.findViewById(R.id.play_comment_btn);
		reRecordView = (ImageView) view.findViewById(R.id.re_record);
		// Tapping the record prompt in the header opens the voice recording panel.
		recordView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				voiceLayout.setVisibility(View.VISIBLE);				
			}
		});
		// Runs after clickRecord, playRecordView, reRecordView, closeVoiceView and sendVoiceView
		// are found, because it sets listeners on all of them.
		initVoiceButton();

		commentHeaderCount= (TextView)headerView.findViewById(R.id.comment_count);
		commentHeaderView = headerView.findViewById(R.id.comment_count_layout);
		voiceCommentLayout = headerView.findViewById(R.id.voice_comment_layout);
		videoUserHeadface = (ImageView)headerView.findViewById(R.id.video_user_headface);
		doLikeCount = (TextView)view.findViewById(R.id.flower_text);
		doForwardCount = (TextView)view.findViewById(R.id.frw_text);
		doCommentCount = (TextView)view.findViewById(R.id.comment_text);
		TextView frwText = (TextView)view.findViewById(R.id.frw_text);
		// Each of the action labels is sized to a quarter of the screen width.
		frwText.setWidth(SolraLixSnakeApp.screenwidth/4);
		final View animView = view.findViewById(R.id.flower_anim_icon);
		View commentView = view.findViewById(R.id.flower_layout);
		commentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The like request and the flower animation are handed to LoginHelper.login as its
				// callback.
				LoginHelper.login(getActivity(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doLike();
						startRequestAnimation(animView);
					}
				});
			}
		});

		View view1 =view.findViewById(R.id.go_comment);
		view1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginHelper.login(getActivity(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doComment();
					}
				});
			}
		});
		view.findViewById(R.id.forward_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doShare(v);
			}
		});
		view.findViewById(R.id.sing_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goSing();
			}
		});
		commentLayout = view.findViewById(R.id.comment_layout);
		closeCommentView = view.findViewById(R.id.close_comment);
		closeCommentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commentLayout.setVisibility(View.GONE);
				// Clearing the reply target makes the next comment a top-level comment rather than
				// a reply.
				recommentData = null;
				((LearnDetailActivity)getActivity()).hideLayer();
			}
		});
		sendCommentView = view.findViewById(R.id.submit_commnet);
		sendCommentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginHelper.login(getActivity(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only empty text is rejected; text made only of spaces is still sent.
						if(commentEditText.getText().toString().length()==0){
							Toast.makeText(SolraLixSnakeApp.app, SolraLixSnakeApp.app.getString(R.string.comment_null), Toast.LENGTH_SHORT).show();
						}else{
							// ctype 0 marks a text comment, and type 195 matches the type that
							// getUrl lists; recommentData, when set, becomes the pid parameter of
							// a reply.
							addComment(0, ParseMsgUtil.convertToString(commentEditText.getText().toString()), mSingQuestion.getId(),recommentData,String.valueOf(195L));
						}
					}
				});
			}
		});
		commentEditText = (EditText) view.findViewById(R.id.comment_content);
		mRefreshView = (PullToRefreshListView) view.findViewById(R.id.comment_list);
		mListView = mRefreshView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition,
					long id) {
				// The header occupies list position 0, so it is subtracted to get the adapter
				// index; tapping the header gives -1, which showCommentPopupWindow ignores.
				showCommentPopupWindow(itemView, itemPosition-mListView.getHeaderViewsCount());
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging runs when scrolling stops: with 20 of 45 comments loaded the next request
				// starts at 20, then at 40, and none is sent once 45 are loaded.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&comments!=null){
					if(comments.size()<total&&!loadingMore){
						loadingMore = true;
						requestComment(true, comments.size(), (int)mSingQuestion.getId());
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Pull-to-refresh reloads the voice strip and the first page of text comments;
		// requestComment with appended false replaces the list.
		mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				requestVoiceComment((int)mSingQuestion.getId());
				requestComment(false, 0, (int)mSingQuestion.getId());
			}
		});
		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(headerView);
		mAdapter = new CommentListAdapter(getActivity(), comments, LayoutInflater.from(SolraLixSnakeApp.app));
		mListView.setAdapter(mAdapter);
		requestComment(false, 0, (int)mSingQuestion.getId());
		requestVoiceComment((int)mSingQuestion.getId());
		// Fills the header from mSingQuestion; it needs the header views found above.
		setViewData();
	}
	
	@Override
    public void onStop() {
    	super.onStop();
    	// Playback and comment playback also stop whenever the fragment leaves the screen, not
    	// only when its view is destroyed.
    	StreamingMediaPlayer.getInstance().stopPlaying();
    	StreamCommentPlayer.getInstance().stopPlay();
    }
	
	private void doLike(){
		StringRequest myReq = new StringRequest(Method.GET, getLikeUrl(String.valueOf(mSingQuestion.getId())), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// On status 200 the local up count is raised by one and redrawn instead of being
				// reloaded; any other status, bad JSON or an empty body shows a failure toast, and
				// network errors are ignored.
				if(response != null && !response.equals("")) {
					JSONObject json;
					try {
						json = new JSONObject(response);
						if (json.optInt("status") == 200) {
							int count = mSingQuestion.getUpCount();
							count+=1;
							mSingQuestion.setUpCount(count);
							setLikeCount();
						}else {
							Toast.makeText(SolraLixSnakeApp.app, "操作失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(SolraLixSnakeApp.app, "操作失败", Toast.LENGTH_SHORT).show();
					}	
				}else {
					Toast.makeText(SolraLixSnakeApp.app, "操作失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		// Requests are tagged with the base fragment's request group and added to the app-wide
		// Volley queue.
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
	
	private String getLikeUrl(String sqid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sqid", sqid);
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		String url = Constants.buildURL(params, "http://api.singapp.example/app/isquestion/up.json");
		// only the endpoint is logged, the query carries the token
		dLog.i("url_get", "url:"+url.split("\\?")[0]);
		return url;
	}
	
	private void doComment(){
		commentLayout.setVisibility(View.VISIBLE);
		((LearnDetailActivity)getActivity()).showLayer();
	}
	
	/**
	 * Sends either a text comment (ctype 0, converted text) or a voice comment (ctype 400, the
	 * uploaded file's mid as content). A non-null parsed data object is turned into a Comment and
	 * passed to commentSuccess.
	 */
	private void addComment(final int ctype, String content, long theid,Comment recomment,String type) {
		StringRequest myReq = new StringRequest(Method.GET, getCommentUrl(ctype, content, theid,recomment,type), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(response != null && !response.equals("")) {
					BaseJsonData commentData = new BaseJsonData(response);
					JSONObject dataObject = commentData.parseBaseJsonData();
					if (dataObject!=null) {
						Comment mComment = new Comment();
						mComment.fillThis(dataObject);
						commentSuccess(mComment, ctype);
					}else {
						Toast.makeText(SolraLixSnakeApp.app, "评论失败!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(SolraLixSnakeApp.app, "评论失败!", Toast.LENGTH_SHORT).show();
			}
		});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
	
	/**
	 * Builds the comment-post URL from the user's id and token plus the comment fields; pid is
	 * added only when replying to an existing comment.
	 */
	private String getCommentUrl(int ctype, String content, long theid,Comment recomment,String type) {
		String url = "http://api.singapp.example/app/ising/comment.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("ctype",String.valueOf(ctype));
		params.put("theid", String.valueOf(theid));
		params.put("content", content);
		params.put("type", type);
		params.put("smtfs", "400-200");
		// For a reply, the parent comment's cid becomes pid.
		if(recomment!=null){
			params.put("pid",String.valueOf(recomment.getCid()));
		}
		String bulidUrl = Constants.buildURL(params, url);
		// Only the part before the query string is logged.
		dLog.d("url_get", bulidUrl.split("\\?")[0]);
		return bulidUrl;
	}
	
	/**
	 * Comment being replied to: set by the popup's reply item, and cleared when the panel closes
	 * and after a successful post.
	 */
	private Comment recommentData = null;

	/**
	 * Only ctype 0 puts the new comment at the top of the list; voice comments (400) are not
	 * inserted here. Every success resets the reply target, the input, the panel and the recorder.
	 */
	private void commentSuccess(Comment comment,int type){
		switch (type) {
		case 0:
			comments.add(0, comment);
			comments.get(0).setCid(comment.getCid());
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		recommentData = null;
		if(commentEditText!=null){
			commentEditText.setText("");
		}
		// 0 is the value of Toast.LENGTH_SHORT.
		Toast.makeText(SolraLixSnakeApp.app, "评论成功", 0).show();
		commentLayout.setVisibility(View.GONE);
		// Resets the recorder, which also deletes any recorded file still on disk, after every
		// successful comment.
		rerecord();
		((LearnDetailActivity)getActivity()).hideLayer();
	}

	/**
	 * The view is registered only long enough to open its menu, so other views do not get the
	 * share menu; the items come from onCreateContextMenu.
	 */
	private void doShare(View v){
		registerForContextMenu(v);
		getActivity().openContextMenu(v);
		unregisterForContextMenu(v);
	}

	private void goSing(){
		Intent intent = new Intent(getActivity(), JoinGameActivity.class);
		startActivity(intent);
	}

	/**
	 * With appended false the list is replaced, used for the first load and refresh; with true the
	 * page is added to the end. The refresh indicator is completed on success, empty body and
	 * error alike.
	 */
	private void requestComment(final boolean appended, int start, final int theId){
		StringRequest myReq = new StringRequest(Method.GET, getUrl(start, theId), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response!=null&&!response.equals("")) {
					CommentListData commentListData = new CommentListData(response);
					commentListData.parse();
					// total is overwritten by each response, so the paging limit follows the
					// server's latest count.
					total = commentListData.getTotal();
					if(!appended){
						comments.clear();
					}
					comments.addAll(commentListData.getComments());
					mAdapter.notifyDataSetChanged();
				}
				// Cleared even for an empty body, so paging can try again later.
				if(appended){
					loadingMore = false;
				}
				mRefreshView.onRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(appended){
					loadingMore = false;
				}
				mRefreshView.onRefreshComplete();
			}
		});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
	/**
	 * The last parsed voice comment page, replaced on each successful voice request.
	 */
	private CommentListData voiceCommentData;
	/**
	 * Fetches only the first 20 voice comments (type 10195); errors and empty bodies leave the
	 * strip as it was.
	 */
	private void requestVoiceComment(final int theId){
		StringRequest myReq = new StringRequest(Method.GET, getVoiceUrl(theId), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response!=null&&!response.equals("")) {
					voiceCommentData = new CommentListData(response);
					voiceCommentData.parse();
					updateVoiceComment(voiceCommentData);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
	
	/**
	 * An empty voice list hides the strip and calls hideLayer on the host activity; otherwise the
	 * strip is shown and filled by PlayFragmentUtils, which gets sListener.
	 */
	private void updateVoiceComment(CommentListData commentListData){
		if(commentListData.getTotal()==0){
			voiceCommentLayout.setVisibility(View.GONE);
			((LearnDetailActivity)getActivity()).hideLayer();
		}else{
			voiceCommentLayout.setVisibility(View.VISIBLE);
			((LearnDetailActivity)getActivity()).showLayer();
			PlayFragmentUtils.setVoiceCommentLayout((ViewGroup) voiceCommentLayout.findViewById(R.id.voice_detail_comment), 
					LayoutInflater.from(SolraLixSnakeApp.app), commentListData, getActivity(),
					String.valueOf(mSingQuestion.getId()), (TextView) voiceCommentLayout.findViewById(R.id.voice_comment_count),sListener);
		}
	}
	
    private BroadcastReceiver stopPlayCommentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0 and is ignored; only the value 1, the same as
			// STOP_PLAY_COMMENT, stops voice comment playback.
			if (intent!=null &&intent.getIntExtra(STOP_PLAY_COMMENT_EXTRA, 0)==1) {
				PlayFragmentUtils.stopVoiceCommentPlay();
			}
		}
	};

	/**
	 * Text comment list URL: a page of 20 starting at offset start, filtered by type 195.
	 */
	private String getUrl(int start, int theId){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("theid", String.valueOf(theId));
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("start", String.valueOf(start));
		params.put("size", String.valueOf(20));
		params.put("type", String.valueOf(195L));
		String url = Constants.buildURL(params, "http://api.singapp.example/app/sing/commentlist.json");
		dLog.i("url_get", "url:"+url.split("\\?")[0]);
		return url;
	}
	
	/**
	 * Same list endpoint as getUrl, but always offset 0 and type 10195.
	 */
	private String getVoiceUrl(int theId){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("theid", String.valueOf(theId));
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("start", String.valueOf(0));
		params.put("size", String.valueOf(20));
		params.put("type", String.valueOf(10195L));
		String url = Constants.buildURL(params, "http://api.singapp.example/app/sing/commentlist.json");
		dLog.i("url_get", "url:"+url.split("\\?")[0]);
		return url;
	}


	/**
	 * The avatar and nickname are filled only when the question has an answer user; the avatar is
	 * requested as an 80 by 80 picture.
	 */
	private void setViewData(){
		playCount.setText(mSingQuestion.getViewCount()+"次");
		if(mSingQuestion.getAnswerUser()!=null){
			videoUser.setText(mSingQuestion.getAnswerUser().getNickname());
			Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(mSingQuestion.getAnswerUser().getHmid(), 80, 80,
					2, 2, "jpg")).into(videoUserHeadface);
		}
		videoTitle.setText(mSingQuestion.getContent());
		setShareCount();
		setCommentCount();
		setLikeCount();
	}
	/**
	 * With zero comments the header's comment-count row is hidden and the bottom label shows no
	 * number.
	 */
	private void setCommentCount() {
		if(mSingQuestion.getCommentCount()==0){
			commentHeaderView.setVisibility(View.GONE);
			doCommentCount.setText("评论");
		}else{
			commentHeaderView.setVisibility(View.VISIBLE);
			commentHeaderCount.setText("评论("+mSingQuestion.getCommentCount()+"条)");
			doCommentCount.setText("评论("+mSingQuestion.getCommentCount()+")");
		}
		commentCount.setText(mSingQuestion.getCommentCount()+"次");
		doCommentCount.setWidth(SolraLixSnakeApp.screenwidth/4);
	}
	/**
	 * The bottom forward label shows a count only when it is above zero; the header always shows
	 * the count with the 次 suffix.
	 */
	private void setShareCount() {
		if(mSingQuestion.getShareCount()>0){
			doForwardCount.setText("转发("+mSingQuestion.getShareCount()+")");
		}else{
			doForwardCount.setText("转发");
		}
		forwardCount.setText(mSingQuestion.getShareCount()+"次");
		forwardCount.setWidth(SolraLixSnakeApp.screenwidth/4);
	}
	
	/**
	 * Also called after a successful like to show the raised count.
	 */
	private void setLikeCount() {
		if(mSingQuestion.getUpCount()>0){
			doLikeCount.setText("喜欢("+mSingQuestion.getUpCount()+")次");
		}else{
			doLikeCount.setText("喜欢");
		}
		doLikeCount.setWidth(SolraLixSnakeApp.screenwidth/4);
	}
	/**
	 * Plays the flower effect: fade in from 0.1 to 1 alpha, grow from 0.1 to 2 times around the
	 * center, move right by screenwidth/2-100 at constant speed, and up 400 pixels with
	 * acceleration, all in 1000 ms. For example, a 720-pixel-wide screen moves it 260 pixels
	 * right.
	 */
	public void startRequestAnimation(final View view){
		// false keeps each child animation's own interpolator instead of one shared interpolator.
		AnimationSet animationSet=new AnimationSet(false);
		TranslateAnimation translateAnimationX=new TranslateAnimation(
				0.0f, SolraLixSnakeApp.screenwidth/2-100.0f, 0.0f, 0.0f);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		TranslateAnimation translateAnimationY=new TranslateAnimation(0.0f, 0.0f, 0.0f, -400.0f);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());

		AlphaAnimation aani = new AlphaAnimation(0.1f, 1);
		ScaleAnimation sani = new ScaleAnimation(0.1f, 2.0f, 
				0.1f, 2.0f, 
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, 
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

		animationSet.addAnimation(aani);
		animationSet.addAnimation(sani);
		animationSet.addAnimation(translateAnimationX);
		animationSet.addAnimation(translateAnimationY);
		animationSet.setDuration(1000);

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The icon is hidden again once the effect finishes.
				view.setVisibility(View.INVISIBLE);
			}
		});
		view.setVisibility(View.VISIBLE);
		view.setAnimation(animationSet);
	}

	/**
	 *  评论 popupwindow
	 */
	public LinearLayout layout,recomment,delcomment,ding;
	public TextView commentUpcount;

	/**
	 * position is an adapter index, not a list row. The popup is built once and reused, and all
	 * setup below runs only when it is not already showing, so a second tap while it is open does
	 * nothing.
	 */
	public void showCommentPopupWindow(final View view, final int position) {
		if (position<0) {
			return;
		}
		final Comment comment = (Comment) mAdapter.getItem(position);
		if (comment==null) {
			return;
		}
		if (popupWindow == null) {
			layout =(LinearLayout)View.inflate(getActivity(), R.layout.popup_menu, null);
			popupWindow = new PopupWindow(layout,LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_tran_bg));
		}

		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// The popup is raised 60 scaled pixels above the row's top: a row at y 500 with scalex
			// 1.5 gives y = 410.
			int y = (int)(location[1]-60*SolraLixSnakeApp.scalex);
			popupWindow.setContentView(layout);
			popupWindow.setAnimationStyle(R.style.AnimationPreview);
			popupWindow.update(0, y, view.getWidth(),
					popupWindow.getHeight());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			// A touch outside the popup dismisses it and consumes the event.
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						popupWindow.dismiss();
						return true;
					}
					return false;
				}
			});
			ding =(LinearLayout)layout.findViewById(R.id.ding);
			commentUpcount = (TextView)layout.findViewById(R.id.comment_upcount);
			commentUpcount.setText(comments.get(position).getUpCount()+"顶");
			ding.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LoginHelper.login(getActivity(), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Upvotes through the adapter, passing both the row's up_count label
							// and the popup's count label.
							mAdapter.upComment(String.valueOf(comment.getCid()),
									(TextView)view.findViewById(R.id.up_count),
										position,commentUpcount);
									if (popupWindow!=null&&popupWindow.isShowing()) {
										popupWindow.dismiss();
									}
						}
					});
					
				}
			});
			recomment = (LinearLayout)layout.findViewById(R.id.re_comment);
			delcomment = (LinearLayout)layout.findViewById(R.id.delete_comment);
			// The owner check compares user ids as strings. The author of the comment gets only
			// delete; anyone else gets reply, upvote and report.
			if (String.valueOf(comment.getUser().getUid()).equals(SolraLixSnakeApp.user.getId())) {
				recomment.setVisibility(View.GONE);
				delcomment.setVisibility(View.VISIBLE);
				ding.setVisibility(View.GONE);
				layout.findViewById(R.id.report_comment).setVisibility(View.GONE);
			}else {
				recomment.setVisibility(View.VISIBLE);
				ding.setVisibility(View.VISIBLE);
				delcomment.setVisibility(View.GONE);
				layout.findViewById(R.id.report_comment).setVisibility(View.VISIBLE);
			}
			delcomment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogMag.build2ButtonDialog(getActivity(), SolraLixSnakeApp.app.getString(R.string.prompt), SolraLixSnakeApp.app.getString(R.string.del_sure), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteComment(String.valueOf(comment.getCid()));
							if (popupWindow!=null&&popupWindow.isShowing()) {
								popupWindow.dismiss();
							}
						}
					}).show();
				}
			});
			recomment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((LearnDetailActivity)getActivity()).showLayer();
					commentLayout.setVisibility(View.VISIBLE);
					// Storing the comment makes the next send from the comment panel a reply to
					// it.
					recommentData = comment;
					if (popupWindow!=null&&popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});
			
			// Any exception here is swallowed, leaving the report item as set above.
			try{
				if(String.valueOf(comments.get(position).getUser().getUid()).equals(SolraLixSnakeApp.user.getId())){
					layout.findViewById(R.id.report_comment).setVisibility(View.GONE);
				}
			}catch(Exception e){}
			layout.findViewById(R.id.report_comment).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(popupWindow!=null&&popupWindow.isShowing()){
						popupWindow.dismiss();
					}						
					// Closes the popup first, then opens the report choice dialog for this
					// comment's cid.
					DialogMag.showSingleChioceDlg(String.valueOf(comment.getCid()), 11, getActivity(), true);
					
				}
			});
		}

	}
	
	/**
	 * On status 200 the comment is removed from the shared list by cid. An empty body shows a
	 * failure toast; other statuses and network errors show nothing.
	 */
	private void deleteComment(final String cid){
		StringRequest myReq = new StringRequest(Method.GET, getDeleteCommentUrl(cid), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(response != null && !response.equals("")) {
					BaseJsonData data = new BaseJsonData(response);
					data.parseBaseJsonData();
					if (data.getStatus()==200) {
						Comment.removeByCid(comments, cid);
						mAdapter.notifyDataSetChanged();
						Toast.makeText(SolraLixSnakeApp.app, "删除成功!", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(SolraLixSnakeApp.app, "删除失败!", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
	/**
	 * Delete URL: user id and token plus the cid to remove.
	 */
	private String getDeleteCommentUrl(String cid){
		String url = "http://api.singapp.example/icomment/delcomment.json";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("cid",cid);

		String bulidUrl = Constants.buildURL(params, url);
		dLog.d("url_get", bulidUrl.split("\\?")[0]);
		
		return bulidUrl;
	}
	
	/**
	 * Passed to the voice comment strip; its stopPlay broadcasts stop_mediaer_action with extra 1.
	 */
	private PlayFragmentUtils.clickVoiceListener sListener = new PlayFragmentUtils.clickVoiceListener() {
		
		@Override
		public void stopPlay() {
			Intent intent = new Intent("stop_mediaer_action");
			intent.putExtra("stop_play_extra", 1);
			LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(intent);
		}
	};
	
	/**
	 * Time the current recording began, used to measure its length on release.
	 */
	long commentTime;
	/**
	 * Name of the current recording file under Utils.getBaseFilePath(), or null when nothing is
	 * recorded.
	 */
	protected String filename;
	public void initVoiceButton(){
		// Each touch event first stops the host activity's playback. Press starts recording to a
		// file named after the current milliseconds; release stops it and checks the length. The
		// listener returns false, so the event is not consumed.
		clickRecord.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View btn, MotionEvent event) {
				((LearnDetailActivity)getActivity()).stopPlay();
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					commentTime = System.currentTimeMillis();
					filename = commentTime + ".3ga";
					smp.startRecording(Utils.getBaseFilePath() + "/" +filename);
				}
				if (event.getAction()==MotionEvent.ACTION_UP) {
					if(smp.isRecording()){
						smp.stopRecording();
						long tmp = System.currentTimeMillis()-commentTime;
						// Recordings of 2000 ms or less get the too-short toast: pressed at 10000
						// and released at 11500 gives 1500, which is too short.
						if(tmp<=2000){
							Toast.makeText(SolraLixSnakeApp.app, R.string.comment_long, Toast.LENGTH_SHORT).show();
							clickRecord.setVisibility(View.VISIBLE);
						}else{
							recordOver();
						}
					}else{
						recordOver();
					}
				}
				return false;
			}
		});
		reRecordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rerecord();
			}
		});
		playRecordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback needs a recording to exist.
				if (filename==null||filename.equals("")) {
					Toast.makeText(SolraLixSnakeApp.app, "您还没有录音!", Toast.LENGTH_SHORT).show();
					return;
				}
				// Passing the button's id lets playerReceiver restore this button's icon when
				// playback reaches state 4.
				StreamingMediaPlayer.getInstance().startPlaying(Utils.getBaseFilePath() + "/" +filename, false,R.id.play_comment_btn);
				playRecordView.setImageResource(R.drawable.rerecord_focus);
			}
		});
		closeVoiceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voiceLayout.setVisibility(View.GONE);
				rerecord();
			}
		});
		// Upload starts only if a recording exists; the panel closes right away, before the upload
		// finishes.
		sendVoiceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginHelper.login(getActivity(), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (filename!=null&&!filename.equals("")) {
							upLoadRecordFile();
							voiceLayout.setVisibility(View.GONE);
						}else{
							Toast.makeText(SolraLixSnakeApp.app, "请先进行录音!", Toast.LENGTH_SHORT).show();
						}
					}
				});
				
			}
		});
	}

	/**
	 * 结束录音
	 */
	private void recordOver(){
		// Shows the play and re-record buttons once a recording is done.
		playRecordView.setVisibility(View.VISIBLE);
		reRecordView.setVisibility(View.VISIBLE);
	}

	/**
	 * 重新录音
	 */
	private void rerecord(){
		// Returns the panel to its start state and deletes the recording file, if any, then
		// forgets its name.
		clickRecord.setVisibility(View.VISIBLE);
		reRecordView.setVisibility(View.GONE);
		playRecordView.setVisibility(View.GONE);
		playRecordView.setImageResource(R.drawable.play_record);
		if (filename!=null) {
			File file = new File(Utils.getBaseFilePath() + "/" + filename);
			if (file.exists()) {
				file.delete();
			}
			filename = null;
		}
	}

	/**
	 * Hands the recorded file to FileUploadService as an XFile of type 400; the result comes back
	 * through sendAudioReceiver.
	 */
	private void upLoadRecordFile(){
		Intent intent = new Intent(getActivity(), FileUploadService.class);
		XFile file = new XFile();
		file.setFullPath(Utils.getBaseFilePath() + "/" + filename);
		intent.putExtra("file", file);
		file.setType(400);
		getActivity().startService(intent);
	}
	private BroadcastReceiver sendAudioReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing state reads as 3; only state 10 with an XFile attached posts the voice
			// comment.
			int state = intent.getIntExtra("state", 3);
			if(state == 10) {
				XFile file = (XFile)intent.getSerializableExtra("file");
				if(file != null) {
					 // Voice comments are posted with ctype 400, the uploaded file's mid as
					 // content, no reply target, and type 10195, the type that getVoiceUrl lists.
					 addComment(400, file.getMid(), mSingQuestion.getId(),null,String.valueOf(10195L));
				}
			}
		}
	};

	
	public static final String STOP_PLAY_COMMENT_ACTION = "stop_play_comment_action";
	public static final String STOP_PLAY_COMMENT_EXTRA = "stop_play_comment_extra";
	public static final int STOP_PLAY_COMMENT = 1;
	/**
	 * Resets the play button icon when playback reports state 4; a broadcast without viewid counts
	 * as this button, since the default is play_comment_btn.
	 */
	BroadcastReceiver playerReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra("state", 10000);
			if(state==4){
				if(intent.getIntExtra("viewid", R.id.play_comment_btn) == R.id.play_comment_btn){
					playRecordView.setImageResource(R.drawable.play_record);
				}
			}
		}

	};

	/**
	 * Menu item ids drive onContextItemSelected. They are added in the order 1, 2, 5, 3, 4, 6, 8,
	 * so the id and the menu position differ.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 1, 0, R.string.sharetosina);
		menu.add(0, 2, 0, R.string.sharetoqqspace);
		menu.add(0, 5, 0, R.string.sharetoqqweibo);
		menu.add(0, 3, 0, R.string.sharetorenren);
		menu.add(0, 4, 0, R.string.sharetoweixin);
		menu.add(0, 6, 0, R.string.sharetoweixinquan);
		menu.add(0, 8, 0, "分享到QQ");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids do not match snsid one to one: 1 sends 1, 2 sends 3, 3 sends 2 and 5 sends 4 to
		// LearnSingShareActivity. Items 4, 6 and 8 share directly without opening a screen.
		switch (item.getItemId()) {
		case 1:
			Intent intent = new Intent(getActivity(), LearnSingShareActivity.class);
			intent.putExtra("sing", mSingQuestion);
			intent.putExtra("snsid", 1);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			break;
		case 2: 
			Intent intent1 = new Intent(getActivity(), LearnSingShareActivity.class);
			intent1.putExtra("sing", mSingQuestion);
			intent1.putExtra("snsid", 3);
			startActivity(intent1);
			getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			break;
		case 3:
			Intent intent2 = new Intent(getActivity(), LearnSingShareActivity.class);
			intent2.putExtra("sing", mSingQuestion);
			intent2.putExtra("snsid", 2);
			startActivity(intent2);
			getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			break;
		case 5:
			Intent intent4 = new Intent(getActivity(), LearnSingShareActivity.class);
			intent4.putExtra("sing", mSingQuestion);
			intent4.putExtra("snsid", 4);
			startActivity(intent4);
			getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			break;
		case 4:
			dLog.d("weixin", "send weixin to session");
			IWXAPI msgApi = SNSUtil.regToWx(SolraLixSnakeApp.app);
			// The last argument is 0 here and 1 for item 6; the log lines call these the session
			// and timeline shares.
			boolean res = SNSUtil.sendLearnSingWebWeixinMsg(msgApi, mSingQuestion, thumbs, 0);
			if(res)
				Toast.makeText(SolraLixSnakeApp.app, "发送成功", Toast.LENGTH_LONG).show();
			else
				Toast.makeText(SolraLixSnakeApp.app, "发送失败", Toast.LENGTH_LONG).show();
			break;
		case 6:
			dLog.d("weixin", "send weixin to timeline");
			IWXAPI msgApi1 = SNSUtil.regToWx(SolraLixSnakeApp.app);
			boolean res2 = SNSUtil.sendLearnSingWebWeixinMsg(msgApi1, mSingQuestion, thumbs, 1);
			if(res2)
				Toast.makeText(SolraLixSnakeApp.app, "发送成功", Toast.LENGTH_LONG).show();
			else
				Toast.makeText(SolraLixSnakeApp.app, "发送失败", Toast.LENGTH_LONG).show();
			break;
		case 8:
			dLog.d("weixin", "send qq");
			// The QQ share result is ignored: all three callbacks are empty.
			IUiListener listener = new IUiListener() {
				public void onCancel() {

				}
				public void onComplete(Object obj) {

				}
				public void onError(UiError err) {

				}
			};
			Bundle params = new Bundle();
			params.putString("title", "教你学唱歌");
			String imageurl = "";
			SingAnswer answer = mSingQuestion.getAnswer();
			// The image URL comes from the answer's "300-200" media format when the whole chain
			// exists; otherwise it stays empty.
			if(answer != null && answer.getMediaDetail() != null && answer.getMediaDetail().getMediaInfoHashMap() != null && answer.getMediaDetail().getMediaInfoHashMap().get("300-200") != null)  {
				answer.getMediaDetail().getMediaInfoHashMap();
				MediaFormat format = answer.getMediaDetail().getMediaInfoHashMap().get("300-200");
				imageurl = format.getUrl();
			}
			params.putString("imageUrl", imageurl);
			// targetUrl and site are the same share page, built from the question id and the
			// current user id.
			params.putString("targetUrl", "http://www.singapp.example/squestion/s/"+mSingQuestion.getId()+"/"+SolraLixSnakeApp.user.getId()+"/s.html");
			params.putString("summary", mSingQuestion.getContent());
			params.putString("site", "http://www.singapp.example/squestion/s/"+mSingQuestion.getId()+"/"+SolraLixSnakeApp.user.getId()+"/s.html");
			SNSUtil.shareToQQ(getActivity(), params, listener);
			break;
		default:
			break;

		}
		// Always returns the superclass result, whichever item was handled.
		return super.onContextItemSelected(item);
	}
	

}
