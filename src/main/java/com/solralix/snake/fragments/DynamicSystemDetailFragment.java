/*
 * Lists system notifications that MessageData returns when the view is created, using the shared
 * message-detail layout with a fixed title. Both pull gestures are disabled, so the list stays as
 * loaded until the view is created again.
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
import com.solralix.snake.entity.db.LocalSystem;

import java.util.List;

import me.maxwin.view.XListView;

public class DynamicSystemDetailFragment extends Fragment {
	
	XListView mListView;
	List<LocalSystem> thankRecs;
	
	public DynamicSystemDetailFragment(){
	}

	public DynamicSystemDetailFragment(Bundle bundle){
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view=inflater.inflate(R.layout.dynamic_message_detail_fragment, null);
		((TextView)view.findViewById(R.id.title)).setText("系统通知");
		mListView=(XListView)view.findViewById(R.id.dynamic_message_detail_list);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		thankRecs=MessageData.getAllSysMsg();
		// The fixed value 6 is passed through as DynamicMessageDetailListAdapter's second
		// argument, beside the loaded list.
		mListView.setAdapter(new DynamicMessageDetailListAdapter(thankRecs, 6, getActivity(), inflater));
		return view;
	}
}
