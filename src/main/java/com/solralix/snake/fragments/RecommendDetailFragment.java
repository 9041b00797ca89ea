/*
 * Shows one recommended song list: a header with the cover image and intro text above the list's
 * songs, where tapping a song starts SingActivity with that song. newInstance sets the model
 * directly and also stores it in the arguments, so after the system recreates the fragment,
 * onCreateView reads it back from there. A ServiceConnection for a Messenger-based service is also
 * defined. On connection it sends a message with what 2 and this fragment's messenger as replyTo,
 * and a reply with what 1 is shown as a toast.
 */
package com.solralix.snake.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.SingActivity;
import com.solralix.snake.adapter.RecommenDetaileAdapter;
import com.solralix.snake.entity.RecommendSongModel;
import com.solralix.snake.utils.Constants;
import com.squareup.picasso.Picasso;


import me.maxwin.view.XListView;

public class RecommendDetailFragment extends Fragment {

	private RecommendSongModel mRsModel;
	private XListView mRecommendListView;
	private View header;

	public static RecommendDetailFragment newInstance(RecommendSongModel model) {
		RecommendDetailFragment fragment = new RecommendDetailFragment();
		// The field saves a lookup on first use; the argument entry is what a recreated instance
		// reads.
		fragment.mRsModel = model;
		Bundle args = new Bundle();
		args.putSerializable("recommend_song_model", model);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Null for an instance built by the framework's no-arg constructor on recreation, which
		// gets only the restored arguments.
		if (mRsModel == null) {
			mRsModel = (RecommendSongModel) getArguments().getSerializable("recommend_song_model");
		}
		View view = inflater.inflate(R.layout.recommend_detail_fragment, null);
		mRecommendListView = (XListView) view
				.findViewById(R.id.recommend_detail_list);
		mRecommendListView.setPullLoadEnable(false);
		mRecommendListView.setPullRefreshEnable(false);
		header = inflater.inflate(R.layout.recommend_detail_header, null);
		// The header shifts every item position by one or more rows, which the click handler
		// corrects.
		mRecommendListView.addHeaderView(header);
		setHeaderValue();
		mRecommendListView.setAdapter(new RecommenDetaileAdapter(mRsModel
				.getSongs(), inflater, getActivity()));
		mRecommendListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracting the header count maps a list position to a song index, and a tap on
				// a header gives a negative index that is ignored. With one header, position 1
				// opens song 0.
				int index = position - mRecommendListView.getHeaderViewsCount();
				if (index < 0) {
					return;
				}
				Intent intent = new Intent(getActivity(), SingActivity.class);
				intent.putExtra("song", mRsModel.getSongs().get(
						index));
				startActivity(intent);
			}
		});
		return view;
	}

	private void setHeaderValue() {
		ImageView iv = (ImageView) header.findViewById(R.id.header_image);
		TextView tv = (TextView) header.findViewById(R.id.recommend_intro);
		// The image loads asynchronously, and the loading drawable is shown meanwhile and also on
		// failure.
		Picasso.with(SolraLixSnakeApp.app)
				.load(Constants.getPictureUrl(mRsModel.getImid(), 480, 480, 2,
						70, "jpg")).placeholder(R.drawable.loadingimage)
				.error(R.drawable.loadingimage).into(iv);
		tv.setText(mRsModel.getIntro());
	}

	
	/**
	 * Runs on the Looper of the thread that constructs the fragment. A reply with what 1 toasts
	 * arg1, and any other code goes to the default Handler handling.
	 */
	private class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(SolraLixSnakeApp.app, "set value as: "+msg.arg1, Toast.LENGTH_SHORT).show();
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}

	}

	/**
	 * Given to the service as replyTo, so its replies arrive in IncomingHandler.
	 */
	private Messenger clientMessager = new Messenger(
			new IncomingHandler());

	private ServiceConnection myRemoteServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the service binder to send a single request with what 2. A RemoteException,
			// for example when the service process has died, is only printed.
			Messenger serviceMessenger = new Messenger(service);
			Message msg = Message.obtain();
			msg.what = 2;
			msg.replyTo = clientMessager;
			try {
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

}
