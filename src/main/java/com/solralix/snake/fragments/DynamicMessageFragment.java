package com.solralix.snake.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solralix.snake.R;
import com.solralix.snake.adapter.DynamicMessageAdapter;
import com.solralix.snake.data.MessageData;
import com.solralix.snake.entity.db.MessageModel;

import java.util.ArrayList;

/**
 * Message centre of the Dynamic tab: one row per message type with its latest message and unread
 * count. The rows themselves (DynamicMessageAdapter) open the detail screens, clear the unread
 * count and delete a whole type after a long press.
 */
public class DynamicMessageFragment extends BaseFragment {

	private ListView mListView;
	private DynamicMessageAdapter mAdapter;
	private ArrayList<MessageModel> msgs = new ArrayList<MessageModel>();

	public DynamicMessageFragment() {
	}

	public DynamicMessageFragment(Bundle bundle) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dynamic_message_fragment, null);
		mListView = (ListView) view.findViewById(R.id.message_list);
		mAdapter = new DynamicMessageAdapter(msgs, getActivity(), inflater);
		mListView.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every return, since a detail screen may have read or deleted messages.
		msgs.clear();
		msgs.addAll(MessageData.getAllMsgFirstList());
		mAdapter.notifyDataSetChanged();
	}
}
