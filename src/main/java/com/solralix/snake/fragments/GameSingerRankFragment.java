/*
 * Shows a contest's singer ranking: the top three users in a fixed list header and the rest as
 * list rows. onCreateView sizes the header images from the screen width, attaches the header and
 * the adapter, then sends one GET request. SingerRankData turns the response into users; the first
 * three fill the header, and users from the fourth on replace the adapter's list. Pull-to-refresh
 * and load-more are both off, so data loads once each time the view is created. As the list's
 * SiderListener, the fragment casts its activity to GameDetailActivity and hides or shows that
 * activity's header when the list calls up or down.
 */
package com.solralix.snake.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.GameDetailActivity;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.adapter.GameSingerAdapter;
import com.solralix.snake.data.SingerRankData;
import com.solralix.snake.entity.UserModel;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.dLog;
import com.solralix.snake.widget.TouchXListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameSingerRankFragment extends BaseFragment implements TouchXListView.SiderListener {
	public static final String TAG="GameSingerRankFragment";
	private TouchXListView mListView;
	private GameSingerAdapter mAdapter;
	/**
	 * Set only by newInstance; unlike GameNewSingsFragment, it is not put into the arguments.
	 */
	private long cid;
	View mHeaderView;

	/**
	 * Holds ranks from the fourth on; the adapter wraps this same list.
	 */
	private ArrayList<UserModel> mSingerRankList = new ArrayList<UserModel>();
	ImageView top1;
	ImageView top2;
	ImageView top3;

	TextView top1Nick;
	TextView top2Nick;
	TextView top3Nick;
	/**
	 * These views show each user's getWinCount value.
	 */
	TextView top1FlowerCount;
	TextView top2FlowerCount;
	TextView top3FlowerCount;

	public static GameSingerRankFragment newInstance(long cid) {
		GameSingerRankFragment fragment = new GameSingerRankFragment();
		fragment.cid = cid;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.game_singer_ranklist, null);
		mListView = (TouchXListView) view.findViewById(R.id.game_singer_list);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		// Registers this fragment to receive the list's up and down callbacks.
		mListView.setmSiderListener(this);
		mHeaderView = inflater.inflate(R.layout.game_singer_rank_listheader,
				null);
		initHeader();
		// The header is the list's first row, so its content comes from fillHeader and not from
		// the adapter.
		mListView.addHeaderView(mHeaderView);

		mAdapter = new GameSingerAdapter(mSingerRankList, getActivity(),
				inflater);
		mListView.setAdapter(mAdapter);
		// loadmore is false, so the response replaces the current content.
		request(false);
		return view;
	}

	private void initHeader() {
		top1 = (ImageView) mHeaderView.findViewById(R.id.first_image);
		top2 = (ImageView) mHeaderView.findViewById(R.id.second_image);
		top3 = (ImageView) mHeaderView.findViewById(R.id.third_image);

		top1Nick = (TextView) mHeaderView.findViewById(R.id.first_nick);
		top2Nick = (TextView) mHeaderView.findViewById(R.id.second_nick);
		top3Nick = (TextView) mHeaderView.findViewById(R.id.third_nick);
		top1FlowerCount = (TextView) mHeaderView
				.findViewById(R.id.first_followcount);
		top2FlowerCount = (TextView) mHeaderView
				.findViewById(R.id.second_followcount);
		top3FlowerCount = (TextView) mHeaderView
				.findViewById(R.id.third_followcount);
		// Sizes derive from screen width. For a 1080 px screen: top1 = 1080*2/5-5 = 427, top2 =
		// 427*3/4-5 = 315, top3 = 427*2/3-5 = 279, which leaves totalMargin 59.
		int top1Size = SolraLixSnakeApp.screenwidth * 2 / 5 - 5;
		int top2Size = top1Size * 3 / 4 - 5;
		int top3Size = top1Size * 2 / 3 - 5;
		int totalMargin = SolraLixSnakeApp.screenwidth
				- (top1Size + top2Size + top3Size);
		// LayoutParams are changed in place before the header is attached, so the new sizes apply
		// at its first layout.
		top1.getLayoutParams().width = top1Size;
		top1.getLayoutParams().height = top1Size;
		top2.getLayoutParams().width = top2Size;
		top2.getLayoutParams().height = top2Size;
		top3.getLayoutParams().width = top3Size;
		top3.getLayoutParams().height = top3Size;
		View v1 = mHeaderView.findViewById(R.id.top1_layout);
		View v2 = mHeaderView.findViewById(R.id.top2_layout);
		View v3 = mHeaderView.findViewById(R.id.top3_layout);
		// The paddings add up to totalMargin (1/4+1/8, 1/8+1/8, 1/8+1/4). With 59 px that gives
		// 14+7, 7+7 and 7+14, which is 56 px once integer division drops the rest.
		v2.setPadding(totalMargin / 4, 0, totalMargin / 8, 0);
		v1.setPadding(totalMargin / 8, 0, totalMargin / 8, 0);
		v3.setPadding(totalMargin / 8, 0, totalMargin / 4, 0);
	}

	private void request(final boolean loadmore) {
		StringRequest myReq = new StringRequest(Request.Method.GET, getUrl(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (response != null && !response.equals("")) {
							 ArrayList<UserModel> users = SingerRankData.getSongsRank(response);
							 // request is only called with false, so this branch runs for every
							 // non-empty response.
							 if (!loadmore) {
								mSingerRankList.clear();
								// With fewer than three users, the unfilled header slots keep
								// whatever they showed before.
								fillHeader(users);
								// For example, with 10 users the header shows indexes 0 to 2 and
								// the list gets the other 7; with three or fewer, the list stays
								// empty after the clear.
								if(users.size()>3) {
									mSingerRankList.addAll(users.subList(3, users.size()));
								}
								mAdapter.notifyDataSetChanged();
							}
						} else {
							// An empty body changes nothing except stopping the indicators below.
							dLog.d(TAG, "Get SongsRanks exception");
						}

						mListView.stopLoadMore();
						mListView.stopRefresh();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mListView.stopRefresh();
						mListView.stopLoadMore();
						if (error != null) {
							dLog.d(TAG, "error:" + error.getMessage());
						}
					}
				});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}

	/**
	 * Loops over at most the first three users and fills the matching header slot. Each avatar
	 * loads through Picasso with the loading image as both placeholder and error image.
	 */
	private void fillHeader(List<UserModel> users) {
		int size = users.size();
		for (int i = 0; i < size && i < 3; i++) {
			switch (i) {
			case 0:
				Picasso.with(SolraLixSnakeApp.app)
						.load(Constants.getPictureUrl(users.get(i).getHeadface(),
								200, 200, 2, 70, "jpg"))
						.placeholder(R.drawable.loadingimage)
						.error(R.drawable.loadingimage).into(top1);
				top1Nick.setText(users.get(i).getNick());
				// The "" + turns the count into text; TextView.setText with a bare int would treat
				// it as a string resource id.
				top1FlowerCount.setText("" + users.get(i).getWinCount());
				break;
			case 1:
				Picasso.with(SolraLixSnakeApp.app)
						.load(Constants.getPictureUrl(users.get(i).getHeadface(),
								200, 200, 2, 70, "jpg"))
						.placeholder(R.drawable.loadingimage)
						.error(R.drawable.loadingimage).into(top2);
				top2Nick.setText(users.get(i).getNick());
				top2FlowerCount.setText("" + users.get(i).getWinCount());
				break;
			case 2:
				Picasso.with(SolraLixSnakeApp.app)
						.load(Constants.getPictureUrl(users.get(i).getHeadface(),
								200, 200, 2, 70, "jpg"))
						.placeholder(R.drawable.loadingimage)
						.error(R.drawable.loadingimage).into(top3);
				top3Nick.setText(users.get(i).getNick());
				top3FlowerCount.setText("" + users.get(i).getWinCount());
				break;
			default:
				break;
			}
		}
	}

	private String getUrl() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cid", String.valueOf(cid));
		String url = Constants.buildURL(params,
				"http://api.singapp.example/api/contest/monthrank.json");
		dLog.i("url_get", "url:" + url);
		return url;
	}

	/**
	 * The cast throws ClassCastException if the fragment is hosted by any activity other than
	 * GameDetailActivity; the same holds for down.
	 */
	@Override
	public void up() {
		((GameDetailActivity) getActivity()).hideHeader();
	}

	@Override
	public void down() {
		((GameDetailActivity) getActivity()).showHeader();
	}

}
