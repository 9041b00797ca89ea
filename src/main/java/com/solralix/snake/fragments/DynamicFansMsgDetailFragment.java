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
import com.solralix.snake.entity.db.LocalFans;

import java.util.List;

import me.maxwin.view.XListView;

/**
 * New-fan messages (message type 5), read from the local message store.
 */
public class DynamicFansMsgDetailFragment extends Fragment {

	XListView mListView;
	List<LocalFans> fansMsgs;

	public DynamicFansMsgDetailFragment() {
	}

	public DynamicFansMsgDetailFragment(Bundle bundle) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dynamic_message_detail_fragment, null);
		((TextView) view.findViewById(R.id.title)).setText("新增粉丝");
		mListView = (XListView) view.findViewById(R.id.dynamic_message_detail_list);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		fansMsgs = MessageData.getAllFansMsg();
		mListView.setAdapter(new DynamicMessageDetailListAdapter(fansMsgs, 5, getActivity(), inflater));
		return view;
	}
}
