/*
 * Base for comment screens: it keeps the visible comment list, posts text, voice and motion
 * comments through the app's Volley queue, and offers a per-comment popup for up-voting, replying,
 * deleting and reporting. Voice and motion comments appear at once as local items at the list head
 * and are then sent; commentSuccess copies the server cid onto that head item, while text comments
 * are added only once the server replies. recommentData, set from the popup's reply action, makes
 * any new comment a reply. The motion receiver is registered only between onResume and onPause,
 * and tagged requests are cancelled in onDestroy.
 */
package com.solralix.snake.oldmessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.emoji.ParseMsgUtil;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.adapter.CommentListAdapter;
import com.solralix.snake.data.BaseJsonData;
import com.solralix.snake.entity.Comment;
import com.solralix.snake.entity.MediaDetail;
import com.solralix.snake.entity.MediaFormat;
import com.solralix.snake.entity.UserModel;
import com.solralix.snake.oldmessage.oldentity.MotionItem;
import com.solralix.snake.oldmessage.oldentity.XFile;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.DialogMag;
import com.solralix.snake.utils.LoginHelper;
import com.solralix.snake.utils.Utils;
import com.solralix.snake.utils.dLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public abstract class BaseCommentActivity extends VoiceBaseActivity {

	public ArrayList<Comment> comments=new ArrayList<Comment>();
	public Comment newcomment;
	public LinearLayout layout;
	public PopupWindow popupWindow;
	public LinearLayout ding,recomment,delcomment;
	//回复数据
	private Comment recommentData;
	/**
	 * Sent as the type parameter of every new comment.
	 */
	public long type;
	/**
	 * Id of the item being commented on, sent as theid.
	 */
	public long theId;
	
	public ViewGroup recommentLayout;
	//评论类型
	public int commentType;
	
	public CommentListAdapter mAdapter;
	public Comment currentReComment;
	
	/**
	 * Tag put on every Volley request so that onDestroy can cancel them together.
	 */
	public Object mRequestGroup;
	
	public abstract StringBuffer getSelectedIds();
	
	/**
	 * Builds a local voice comment for the just-recorded file right after its upload starts and
	 * puts it at the head of the list, so it shows before the server confirms it.
	 * onReceiveSendCast then sends the uploaded file's mid as the server comment.
	 */
	@Override
	public void genNewComment(boolean showNew) {
		upLoadRecordFile();
		Comment newcomment=new Comment();
		UserModel user=new UserModel();
		user.setUid(Long.parseLong(SolraLixSnakeApp.user.getId()));
		user.setHeadface(SolraLixSnakeApp.user.getHmid());
		user.setNick(SolraLixSnakeApp.user.getNickname());
		newcomment.setCtype(400);
		newcomment.setCreateTime(System.currentTimeMillis());
		newcomment.setUser(user);
		if(recommentData!=null){
			UserModel toUser=new UserModel();
			toUser.setUid(recommentData.getUser().getUid());
			toUser.setHeadface(recommentData.getUser().getHeadface());
			toUser.setNick(recommentData.getUser().getNick());
			newcomment.setToUser(toUser);
		}
		
		MediaDetail mediaDetail=new MediaDetail();
		MediaFormat mediaFormat=new MediaFormat();
		mediaFormat.setUrl(Utils.getBaseFilePath()+"/"+filename);
		mediaDetail.getMediaInfoHashMap().put("400-300", mediaFormat);
		// Duration in whole seconds since commentTime; for example, 5300 ms gives 5.
		newcomment.setTimes((int)((System.currentTimeMillis()-commentTime)/1000));
		newcomment.setMediaDetail(mediaDetail);
		comments.add(0, newcomment);
		mAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Wires the send button. The action runs only through LoginHelper.login; it then sends the
	 * typed text as a ctype 0 comment, or shows a toast when the text is empty, and clears the
	 * field in both cases.
	 */
	public void initSend() {
		sendButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginHelper.login(BaseCommentActivity.this, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The keyboard is hidden 200 ms later on the timer's own thread with flag
						// 2 (HIDE_NOT_ALWAYS), and the timer cancels itself after that single run.
						final Timer t=new Timer();
						t.schedule(new TimerTask() {
							
							@Override
							public void run() {
								InputMethodManager imm=(InputMethodManager)commentText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(sendButton.getWindowToken(), 2);
								t.cancel();
							}
						}, 200);
						if(commentText.getText().toString().length()==0){
							Toast.makeText(BaseCommentActivity.this, getString(R.string.comment_null), Toast.LENGTH_SHORT).show();
						}else{							
							addComment(0,ParseMsgUtil.convertToString(commentText.getText().toString()), theId, recommentData);
						}
						commentText.setText("");
					}
				});
			}
		});
	}
	
	public abstract void initClean();
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, so motion broadcasts are handled only while this screen is in the
		// foreground.
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(sendMotionReceiver, new IntentFilter("com.solralix.action.motion.send"));
	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(sendMotionReceiver);
	}
	
	public void setComments(ArrayList<Comment> comments){
		this.comments=comments;
	}
	
	public ArrayList<Comment> getComments(){
		return comments;
	}

	
	/**
	 * Sends a comment as a GET request; callers pass ctype 0 for text, 400 with an uploaded file's
	 * mid, and 11000 with a motion's adid. On a non-empty reply whose data parses, the returned
	 * comment goes to commentSuccess. An empty or unparsable reply does nothing, and a network
	 * error shows a failure toast.
	 */
	public void addComment(final int ctype, final String content, final long theid, final Comment recomment) {

		StringRequest myReq = new StringRequest(Request.Method.GET, getCommentUrl(ctype, content, theid, recomment),new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (null != response && !response.equals("")) {
					BaseJsonData baseJsonData=new BaseJsonData(response);
					JSONObject data=baseJsonData.parseBaseJsonData();
					if(data!=null){
						Comment comment = new Comment();
						comment.fillThis(data);
						commentSuccess(comment,ctype);
					}
				}
			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError e) {
				Toast.makeText(SolraLixSnakeApp.app, "评论失败", Toast.LENGTH_SHORT).show();
			}
		});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}

	/**
	 * Builds the request URL from the current user's uid and token plus the comment fields. pid is
	 * added only when replying, so a top-level comment carries none. Only the base URL is logged.
	 */
	private String getCommentUrl(int ctype, String content, long theid, Comment recomment) {
		String url = "http://api.example/ising/comment.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("ctype", String.valueOf(ctype));
		params.put("theid",String.valueOf(theid));
		params.put("content",content);
		params.put("smtfs", "400-200");
		params.put("type", String.valueOf(type));
		if(recomment!=null){   
			params.put("pid",String.valueOf(recomment.getCid()));
		}
		String url_get = Constants.buildURL(params, url);
		dLog.d("url_get", url);
		return url_get;
	}

	/**
	 * Removes the comment locally only when the server status is 200. An empty reply, any other
	 * status or a network error leaves the list as it is and shows a failure toast.
	 */
	private void deleteComment(final String cid){
		StringRequest myReq = new StringRequest(Request.Method.GET, getDeleteCommentUrl(cid), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if(null != response && !response.equals("")){
					BaseJsonData baseJsonData=new BaseJsonData(response);
					baseJsonData.parseBaseJsonData();
					if(baseJsonData.getStatus()==200){
						Comment.removeByCid(comments, cid);
						mAdapter.notifyDataSetChanged();
						Toast.makeText(SolraLixSnakeApp.app, "删除成功!", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(SolraLixSnakeApp.app, "删除失败!", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(SolraLixSnakeApp.app, "删除失败!", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				Toast.makeText(SolraLixSnakeApp.app, "删除失败!", Toast.LENGTH_SHORT).show();
			}
		});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
	
	private String getDeleteCommentUrl(String cid){
		String url = "http://api.example/icomment/delcomment.json";
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("cid", cid);
		
		String url_get = Constants.buildURL(params, url);
		dLog.d("url_get", url);
		return url_get;
	}
	
	
	/**
	 * For ctype 0 the server's comment is inserted at the head. For other ctypes, genNewComment or
	 * the motion receiver already put a local item there, so the head item just takes over the
	 * server cid. For example, a voice comment shown locally gets its cid here, and delete and
	 * up-vote use that cid.
	 */
	private void   commentSuccess( Comment comment,int ctype){
		switch (ctype) {
		case 0:
			comments.add(0, comment);
			mAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		comments.get(0).setCid(comment.getCid());
		Toast.makeText(SolraLixSnakeApp.app, "评论成功",
						Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Handles a sent motion: builds a local ctype 11000 comment with the motion's picture, shows
	 * it at the head of the list at once, then posts it with the adid as content.
	 */
	BroadcastReceiver sendMotionReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			MotionItem item=(MotionItem) intent.getSerializableExtra("motionitem");
			Comment newcomment=new Comment();
			newcomment.setAdid(Long.parseLong(item.getAdid()));
			newcomment.setAid(Long.parseLong(item.getAid()));
			MediaDetail mediaDetail=new MediaDetail();
			MediaFormat mediaFormat=new MediaFormat();
			String url=item.getPicture().getMediaInfoHashMap().get("300-0").getUrl();
			mediaFormat.setUrl(url);
			// The suffix is set only when the URL has a dot with at least one character after it.
			// For example, p.gif gives gif, while p. or a URL without a dot leaves it unset.
			if(url!=null&&url.lastIndexOf(".")!=-1&&url.length()>url.lastIndexOf(".")+1){
				String suffix=url.substring(url.lastIndexOf(".")+1);
				mediaDetail.setSuffix(suffix);
			}
			mediaDetail.getMediaInfoHashMap().put("300-0",	mediaFormat);
			newcomment.setMediaDetail(mediaDetail);
			UserModel user=new UserModel();
			user.setUid(Long.parseLong(SolraLixSnakeApp.user.getId()));
			user.setHeadface(SolraLixSnakeApp.user.getHmid());
			user.setNick(SolraLixSnakeApp.user.getNickname());
			newcomment.setCtype(11000);
			newcomment.setCreateTime(System.currentTimeMillis());
			newcomment.setUser(user);
			if(recommentData!=null){
				UserModel toUser=new UserModel();
				toUser.setUid(recommentData.getUser().getUid());
				toUser.setHeadface(recommentData.getUser().getHeadface());
				toUser.setNick(recommentData.getUser().getNick());
				newcomment.setToUser(toUser);
			}
			
			comments.add(0, newcomment);
			mAdapter.notifyDataSetChanged();
			addComment(11000, item.getAdid(), theId, recommentData);
		}
	};
	
	@Override
	public void genNewChat() {
	}
	/**
	 * Only state 10 with a file extra sends a comment. A missing state defaults to 3 and, like
	 * every other value, is ignored.
	 */
	@Override
	public void onReceiveSendCast(Intent intent) {
		int state=intent.getIntExtra("state", 3);
		switch (state) {	
			case 10:
				XFile sendedFile=(XFile) intent.getSerializableExtra("file");
				if(sendedFile!=null){
					// The uploaded file's mid is the content, which ties the server comment to the
					// local voice item.
					addComment(400, sendedFile.getMid(), theId, recommentData);
				}
				break;
			
	
			default:
				break;
		}
	
		
	}
	
	@Override
	public void onReceiveStateCast(Intent intent){
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Volley's cancelAll rejects a null tag, so with no group nothing is cancelled.
		if(mRequestGroup !=null){
			SolraLixSnakeApp.queue.cancelAll(mRequestGroup);
		}
	}
	
	
	
	/**
	 * Shows the per-comment menu just above the pressed row. The popup is created once and reused;
	 * its listeners and item visibility are set again on each show, so every action acts on the
	 * comment at position. Nothing happens if the adapter has no comment there or the popup is
	 * already showing.
	 */
	public void showCommentPopupWindow(final View view, final int position) {
		final Comment comment=(Comment)mAdapter.getItem(position);
		if(comment==null){
			return;
		}
		if (popupWindow == null) {
            layout = (LinearLayout) View.inflate(this, R.layout.popup_menu, null);
            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_tran_bg));
		}
        if(!popupWindow.isShowing()) {
        	popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    		int[] location = new int[2];
    		view.getLocationOnScreen(location);
    		// Places the menu 80 scaled px above the row; for example, a row top of 500 and scalex
    		// 1.5 give y 380.
    		int y = (int) (location[1]-80*SolraLixSnakeApp.scalex);
    		
    		popupWindow.setContentView(layout);
            popupWindow.setAnimationStyle(R.style.AnimationPreview);
            popupWindow.update(0,y, view.getWidth(), popupWindow.getHeight());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches outside the menu dismiss it and are consumed.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        popupWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            
            ding = (LinearLayout) layout.findViewById(R.id.ding);
            commentUpcount=(TextView) layout.findViewById(R.id.comment_upcount);
            commentUpcount.setText(comments.get(position).getUpCount()+"顶");
            ding.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					LoginHelper.login(BaseCommentActivity.this, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
			            	// The up-vote goes through login first and updates both the row's
			            	// count view and the one in the menu.
			            	mAdapter.upComment(String.valueOf(comment.getCid()), (TextView) view.findViewById(R.id.up_count), position,commentUpcount);
			                if (popupWindow != null && popupWindow.isShowing()) {
			                    popupWindow.dismiss();
			                }
						}
					});
				}
			});
            recomment = (LinearLayout) layout.findViewById(R.id.re_comment);
            delcomment = (LinearLayout) layout.findViewById(R.id.delete_comment);
            // Own comments show only delete; other users' comments show reply, up-vote and report.
            if(String.valueOf(comment.getUser().getUid()).equals(SolraLixSnakeApp.user.getId())){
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
            
            delcomment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletion starts only after the user confirms in a two-button dialog.
					DialogMag.build2ButtonDialog(BaseCommentActivity.this,
							SolraLixSnakeApp.app.getString(R.string.prompt),
							SolraLixSnakeApp.app.getString(R.string.del_sure),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									deleteComment(String.valueOf(comment.getCid()));
					                if (popupWindow != null && popupWindow.isShowing()) {
					                    popupWindow.dismiss();
					                }
								}
							}).show();
				}
			});
            
            recomment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shows the reply bar with the target's nick and stores the target, so the
					// next comment of any kind is sent as a reply; the bar's second child cancels
					// that.
					recommentLayout.setVisibility(View.VISIBLE);
					//设置回复对象名称
					TextView text=(TextView) recommentLayout.getChildAt(0);
					text.setText("回复"+comment.getUser().getNick());
					//保存回复对象
					recommentData=comment;
					//取消回复
					recommentLayout.getChildAt(1).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							recommentLayout.setVisibility(View.GONE);
							recommentData=null;
						}
					});
	                if (popupWindow != null && popupWindow.isShowing()) {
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
            
            layout.findViewById(R.id.report_comment).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
	                if (popupWindow != null && popupWindow.isShowing()) {
	                    popupWindow.dismiss();
	                }
					// The menu is closed first, then the cid is handed to the report dialog.
					DialogMag.showSingleChioceDlg(String.valueOf(comment.getCid()), 11, BaseCommentActivity.this, true);
				}
			});
        }
	}
	
	

}
