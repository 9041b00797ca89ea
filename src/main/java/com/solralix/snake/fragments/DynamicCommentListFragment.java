/*
 * Shows the locally stored comment notifications as a fixed list. The data is read once from
 * MessageData.getAllCommentMsg() when the view is created and handed to
 * DynamicMessageDetailListAdapter with mode 1. Pull-to-refresh and load-more are both turned off,
 * so the list only changes when the view is rebuilt.
 */
package com.solralix.snake.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solralix.snake.R;
import com.solralix.snake.adapter.DynamicMessageDetailListAdapter;
import com.solralix.snake.data.MessageData;
import com.solralix.snake.entity.db.LocalComment;

import java.util.List;

import me.maxwin.view.XListView;

public class DynamicCommentListFragment extends Fragment{
	
	XListView mListView;
	
	List<LocalComment> comments;

	public DynamicCommentListFragment(){
	}

	public DynamicCommentListFragment(Bundle bundle){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dynamic_message_detail_fragment, null);
		((TextView)v.findViewById(R.id.title)).setText("评论提醒 ");
		mListView = (XListView) v.findViewById(R.id.dynamic_message_detail_list);
		mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        // The refresh time is blank because pull-to-refresh is disabled just above.
        mListView.setRefreshTime("");
        comments = MessageData.getAllCommentMsg();
        mListView.setAdapter(new DynamicMessageDetailListAdapter(comments, 1, getActivity(), inflater));
		return v;
	}
	
}
