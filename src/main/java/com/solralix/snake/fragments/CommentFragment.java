/*
 * Shows a paged list of comments for the id passed as "sqid" and lets the user post, reply to,
 * up-vote, delete and report them. All requests go through the shared Volley queue tagged with
 * mRequestGroup, so BaseFragment cancels them when the view is destroyed. The first page loads in
 * onCreateView. When scrolling stops and fewer comments are held than the server's total, the next
 * page starts at the current count, and the loading flag blocks overlapping loads. Tapping a row
 * opens a popup whose actions depend on whether the comment belongs to the current user. A local
 * "playstate" broadcast refreshes the adapter's player state.
 */
package com.solralix.snake.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.solralix.snake.data.CommentListData;
import com.solralix.snake.entity.Comment;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.DialogMag;
import com.solralix.snake.utils.LoginHelper;
import com.solralix.snake.utils.StreamingMediaPlayer;
import com.solralix.snake.utils.dLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CommentFragment extends BaseFragment{

    /**
     * Shared with the adapter. It is only changed in place and followed by notifyDataSetChanged,
     * so the adapter never holds a stale list.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    ViewGroup recommentLayout;
    /**
     * Set by the popup's reply action. When it is non-null, its cid is sent as "pid" with the next
     * posted comment.
     */
    private Comment recommentData;
    ListView mListView;
    CommentListAdapter mAdapter;
    private LinearLayout layout,recomment,ding,delcomment;
    private View commentLayout, closeCommentView, sendCommentView;
    private TextView commentUpcount;
    private PopupWindow popupWindow;
    private EditText commentEditText;

    private String theId;
    /**
     * The server's comment count from the latest page. Paging stops once comments.size() reaches
     * it.
     */
    private int total = 0;
    /**
     * True from the moment a page request is queued until its success or error listener runs.
     */
    private boolean loading;
    
    /**
     * Android needs a public no-argument constructor to recreate fragments.
     */
    public CommentFragment(){
    }

    public CommentFragment(Bundle bundle){
    	setArguments(bundle);
    }
    
    public static CommentFragment newInstance(Bundle bundle){
    	CommentFragment f = new CommentFragment(bundle);
    	return f;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	// The fragment must have been given an argument Bundle, otherwise getArguments() is null
    	// and this throws.
    	theId = getArguments().getString("sqid");
    	View v = inflater.inflate(R.layout.comment_fragment, null);
        v.findViewById(R.id.mic_status).setVisibility(View.GONE);
        v.findViewById(R.id.comment_layout).setVisibility(View.GONE);
    	
        mListView = (ListView) v.findViewById(R.id.comment_list);
        mAdapter = new CommentListAdapter(getActivity(), comments, inflater);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
            		long id) {
                showCommentPopupWindow(itemView, position);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Example: with total 45 and 20 comments held, the next request starts at 20
                    // and then at 40. After 45 comments are held, no more requests are made.
                    if (!loading && comments != null && comments.size() < total) {
                    	requestVoiceComment(true, theId, comments.size());
                    }
                    break;
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
            		int visibleItemCount, int totalItemCount) {
            }
        });

        commentLayout = v.findViewById(R.id.comment_layout_new);
        closeCommentView = v.findViewById(R.id.close_comment);
        closeCommentView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                commentLayout.setVisibility(View.GONE);
            }
        });
        sendCommentView = v.findViewById(R.id.submit_commnet);
        sendCommentView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Empty input only shows a toast. Otherwise the text goes through
                // ParseMsgUtil.convertToString and is posted with ctype 0, as a reply when
                // recommentData is set.
                if (commentEditText.getText().toString().length() == 0) {
                    Toast.makeText(SolraLixSnakeApp.app, SolraLixSnakeApp.app.getString(R.string.comment_null),
                            Toast.LENGTH_SHORT).show();
                } else {
                    addComment(0,
                    		ParseMsgUtil.convertToString(commentEditText.getText().toString()), theId, recommentData);
                }
            }
        });
        // The send listener reads this field only when clicked, so assigning it after the listener
        // is set still works.
        commentEditText = (EditText) v.findViewById(R.id.comment_content);
        // Not loadmore, so the response replaces whatever the list held.
        requestVoiceComment(false, theId, 0);
        
        // Paired with the unregister call in onDestroyView, which keeps the receiver from
        // outliving the view.
        LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(playerReceiver,
        		new IntentFilter("playstate"));
        
    	return v;
    }
    
    /**
     * With loadmore false the list is cleared before the new page is added; with true the page is
     * appended. Either way, loading is cleared on both success and error.
     */
    private void requestVoiceComment(final boolean loadmore, String theId, int start) {
        loading = true;
        StringRequest myReq = new StringRequest(Request.Method.GET,
                getVoiceUrl(theId, start),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        loading = false;
                        if (!loadmore)
                            comments.clear();
                        // A null or empty body leaves total unchanged. On a first-page load the
                        // list has already been cleared, so it shows empty.
                        if (null != response && !response.equals("")) {
                            CommentListData data = new CommentListData(response);
                            data.parse();
                            total = data.getTotal();
                            comments.addAll(data.getComments());
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                }, new Response.ErrorListener() {

					@Override
                    public void onErrorResponse(VolleyError error) {
                        loading = false;
                    }
                });
        
        myReq.setTag(mRequestGroup);
        SolraLixSnakeApp.queue.add(myReq);

    }
    
	private String getVoiceUrl(String theId, int start) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("theid", String.valueOf(theId));
        params.put("uid", SolraLixSnakeApp.user.getId());
        params.put("token", SolraLixSnakeApp.user.getToke());
        params.put("start", String.valueOf(start));
        // The page size of 20 here is the step the scroll listener advances by, because the next
        // start is the current list size.
        params.put("size", String.valueOf(20));
        params.put("type", String.valueOf(10195));
        params.put("smtfs", "400-200,400-300");
        // Needs SolraLixSnakeApp.user to be set, since its id and token are read for every
        // request.
        String url = Constants.buildURL(params, "http://api.example/app/sing/commentlist.json");
        dLog.i("url_get", "url:" + url);
		return url;
	}
	

    /**
     * A non-empty response whose base JSON parses to an object counts as success. A null parse
     * result or a network error shows the failure toast, and an empty body shows nothing.
     */
    private void addComment(final int ctype, String content, String theid, Comment recomment) {
        StringRequest myReq = new StringRequest(Request.Method.GET,
                getCommentUrl(ctype, content, theid, recomment),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (null != response && !response.equals("")) {
                            BaseJsonData data = new BaseJsonData(response);
                            JSONObject commentJson = data.parseBaseJsonData();
                            if (commentJson != null) {
                                Comment comment = new Comment();
                                comment.fillThis(commentJson);
                                // commentSuccess only shows a toast and hides the input panel. The
                                // new comment is not inserted into comments here.
                                commentSuccess(comment, ctype);
                            } else {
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
    
    private String getCommentUrl(int ctype, String content, String theid, Comment recomment) {
        String url = "http://api.example/app/ising/comment.json";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", SolraLixSnakeApp.user.getId());
        params.put("token", SolraLixSnakeApp.user.getToke());
        params.put("ctype", String.valueOf(ctype));
        params.put("theid", String.valueOf(theid));
        params.put("content", content);
        params.put("type", String.valueOf(195));
        params.put("smtfs", "400-200,400-300");
        // Added only when replying, so a top-level comment is sent without "pid".
        if (null != recomment)
            params.put("pid", String.valueOf(recomment.getCid()));
        String bulidUrl = Constants.buildURL(params, url);
        dLog.d("url_get", bulidUrl);
        return bulidUrl;
    }
    
    private void commentSuccess(Comment comment, int type) {
        Toast.makeText(SolraLixSnakeApp.app, "评论成功", Toast.LENGTH_SHORT).show();
        commentLayout.setVisibility(View.GONE);
    }
    
    BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // state 4: playback finished
            int status = intent.getIntExtra("state", 10000);
            if (status == 4) {
                if (mAdapter != null) {
                    mAdapter.updatePlayerStatus();
                }
            }
        }
    };
    
    @Override
    public void onDestroyView() {
    	// super runs first, so the tagged requests are cancelled before the adapter is torn down,
    	// the shared player stopped and the receiver removed.
    	super.onDestroyView();
        mAdapter.destoryAdapter();
        StreamingMediaPlayer.getInstance().stopPlaying();
        LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(playerReceiver);
    }
    
    /**
     * The popup is built once and reused. All positioning and listener setup happens only when it
     * is not already showing, so a tap while it is open does nothing. Negative positions and null
     * items are ignored.
     */
    public void showCommentPopupWindow(final View view , final int position) {
        if (position < 0)
            return;
        final Comment comment = (Comment) mAdapter.getItem(position);
        if (null == comment) {
            return;
        }
        if (popupWindow == null) {
            layout = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.popup_menu, null);
            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.pop_tran_bg));
        }
        if (!popupWindow.isShowing()) {
            // The popup is first shown at 0,0 and then moved by update below. It ends up the row's
            // width and sits above the row.
            popupWindow.showAtLocation(view,
                    0, 0, 0);
            int[] location = new int[2]; 
            view.getLocationOnScreen(location);
            // Example: a row whose top is at screen y 500 with scalex 1.5 gives y = 500 - 90 =
            // 410.
            int y = (int) (location[1] - 60 * SolraLixSnakeApp.scalex);
            popupWindow.setContentView(layout); 
            popupWindow.setAnimationStyle(R.style.AnimationPreview);
            popupWindow.update(0, y, view.getWidth(), popupWindow.getHeight()); 
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            // A touch outside the popup dismisses it and consumes the event, while touches inside
            // pass through.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {  
					            popupWindow.dismiss();  
					            return true;  
					        }  
					        return false;  
					}
				});
        //顶
        ding = (LinearLayout) layout.findViewById(R.id.ding); 
        commentUpcount = (TextView) layout.findViewById(R.id.comment_upcount);
        commentUpcount.setText(comments.get(position).getUpCount() + "顶");
        ding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
            	// The up-vote is passed as a listener to LoginHelper.login rather than run
            	// directly. Both the row's up_count view and the popup's counter go to the adapter
            	// so it can update them.
            	LoginHelper.login(getActivity(), new View.OnClickListener(){

					@Override
					public void onClick(View v) {
		                 mAdapter.upComment(String.valueOf(comment.getCid()),
		                			(TextView) view.findViewById(R.id.up_count), position, commentUpcount);
		                  if (popupWindow != null && popupWindow.isShowing())
		                      popupWindow.dismiss();
					}
            		
            	});
           }
           });
        
        //评论
        recomment = (LinearLayout) layout.findViewById(R.id.re_comment);
        delcomment = (LinearLayout) layout.findViewById(R.id.delete_comment);
        // The comment's uid is compared as a string with the current user's id. For your own
        // comment only delete is offered; for anyone else's comment, reply, up-vote and report are
        // shown and delete is hidden.
        if (String.valueOf(comment.getUser().getUid()).equals(SolraLixSnakeApp.user.getId())) {
            recomment.setVisibility(View.GONE);
            delcomment.setVisibility(View.VISIBLE);
            ding.setVisibility(View.GONE);
            layout.findViewById(R.id.report_comment).setVisibility(View.GONE);
        } else {
            recomment.setVisibility(View.VISIBLE);
            ding.setVisibility(View.VISIBLE);
            delcomment.setVisibility(View.GONE);
            layout.findViewById(R.id.report_comment).setVisibility(View.VISIBLE);
        }
        delcomment.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View clicked) {
                DialogMag.build2ButtonDialog(getActivity(), SolraLixSnakeApp.app.getString(R.string.prompt),
                        SolraLixSnakeApp.app.getString(R.string.del_sure), new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The popup is closed only after the user confirms the dialog;
                                // cancelling leaves it open.
                                deleteComment(String.valueOf(comment.getCid()));
                                if (popupWindow != null && popupWindow.isShowing())
                                    popupWindow.dismiss();
                            }
                        }).show();
            }
        });
        recomment.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View clicked) {
               // This opens the input panel and remembers the comment, so the next send posts a
               // reply to it.
               commentLayout.setVisibility(View.VISIBLE);
               recommentData = comment;
               if (popupWindow != null && popupWindow.isShowing())
                   popupWindow.dismiss();
           }
       });
        try {
            if (String.valueOf(comments.get(position).getUser()
                    .getUid()).equals(SolraLixSnakeApp.user.getId())) {
                layout.findViewById(R.id.report_comment).setVisibility(View.GONE);
            } 
        } catch (Exception e) {
            
        }
        layout.findViewById(R.id.report_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // The popup is dismissed before the report dialog opens, so the two never show
                // together.
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                DialogMag.showSingleChioceDlg(String.valueOf(comment.getCid()), 11,
                		getActivity(), true);
            }
        });
        }
    }
    
    /**
     * Only a status of 200 removes the comment locally by cid and refreshes the list. A non-200
     * status with a body shows no toast, while an empty body or a network error shows the failure
     * toast.
     */
    private void deleteComment(final String cid) {
        StringRequest myReq = new StringRequest(Request.Method.GET,
                getDeleteCommentUrl(cid),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (null != response && !response.equals("")) {
                            BaseJsonData data = new BaseJsonData(response);
                            data.parseBaseJsonData();
                            if (data.getStatus() == 200) {
                                Comment.removeByCid(comments, cid);
                                mAdapter.notifyDataSetChanged();
                                Toast.makeText(SolraLixSnakeApp.app, "删除成功!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(SolraLixSnakeApp.app, "删除失败!", Toast.LENGTH_SHORT).show();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(SolraLixSnakeApp.app, "删除失败!", Toast.LENGTH_SHORT).show();
                    }
                });
        
        myReq.setTag(mRequestGroup);
        SolraLixSnakeApp.queue.add(myReq);

    
    }
    
    /**
     * Only the user's id, token and the comment's cid are sent.
     */
    private String getDeleteCommentUrl(String cid) {
        String url = "http://api.example/icomment/delcomment.json";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", SolraLixSnakeApp.user.getId());
        params.put("token", SolraLixSnakeApp.user.getToke());
        params.put("cid", cid);
        String bulidUrl = Constants.buildURL(params, url);
        dLog.d("url_get", bulidUrl);
        return bulidUrl;
    }
}
