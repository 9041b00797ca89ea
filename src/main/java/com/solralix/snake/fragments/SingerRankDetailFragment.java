/*
 * Shows a singer ranking fetched over HTTP from a URL given at creation. onCreateView builds a
 * pull-to-refresh list with a header view and sends the first request, and each pull-to-refresh
 * sends it again. SingerRankData.getSongsRank parses the response into users. fillHeader puts the
 * first three into the header's three slots, and the rest go into mSingerRankList, which the
 * adapter displays. The URL is kept on a field and in the arguments, so an instance the system
 * recreates can still recover it.
 */
package com.solralix.snake.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.adapter.SingerRankAdapter;
import com.solralix.snake.data.SingerRankData;
import com.solralix.snake.entity.UserModel;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.TimeUtil;
import com.solralix.snake.utils.dLog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;


public class SingerRankDetailFragment extends BaseFragment{
	
	public static final String TAG = "HotSingerRankFragment";
	
	private View mHeader;
	
	/**
	 * Only newInstance sets this field, so it is null on an instance the system rebuilds;
	 * onCreateView then reads it back from the arguments.
	 */
	private String requestUrl;
	
	private XListView mSingerRankListView;
	
	private ArrayList<UserModel> mSingerRankList = new ArrayList<UserModel>();
	
	private SingerRankAdapter mAdapter;

	/**
	 * The URL is stored on the field and in the arguments Bundle.
	 */
	public static SingerRankDetailFragment newInstance(String requestStr) {
		SingerRankDetailFragment fragment = new SingerRankDetailFragment();
		fragment.requestUrl = requestStr;
		Bundle args = new Bundle();
		args.putString("requestUrl", requestStr);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (requestUrl == null && getArguments() != null) {
			requestUrl = getArguments().getString("requestUrl");
		}
		View view = inflater.inflate(R.layout.singer_rank_detail_fragment,
				null);
		mSingerRankListView = (XListView) view
				.findViewById(R.id.singer_rank_list);
		// Loading more is switched off and pull-to-refresh is on, which leaves onLoadMore below
		// with no work.
		mSingerRankListView.setPullLoadEnable(false);
		mSingerRankListView.setPullRefreshEnable(true);
		// Inflated with the application context and no parent; fillHeader later fills this same
		// view instance.
		mHeader=LayoutInflater.from(SolraLixSnakeApp.app).inflate(R.layout.songs_rank_header, null);
		mSingerRankListView.addHeaderView(mHeader);
		mSingerRankListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				request(false);
				// The refresh time label is set when the refresh starts, before the response
				// arrives.
				mSingerRankListView.setRefreshTime(TimeUtil.getBeforeTimeStr(System.currentTimeMillis()));
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});

		mSingerRankListView.setSelector(android.R.color.transparent);
		mSingerRankListView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(PLA_AdapterView<?> parent, View view,
							int position, long id) {
					}

				});
		// The adapter wraps this same list object, so new data reaches the screen by clearing and
		// refilling mSingerRankList, then calling notifyDataSetChanged.
		mAdapter=new SingerRankAdapter(mSingerRankList);
		mSingerRankListView.setAdapter(mAdapter);
		request(false);

		return view;
	}
	
	/**
	 * Both shown callers pass false. With true, a successful response would leave both the list
	 * and the header unchanged.
	 */
	private void request(final boolean loadmore){
		request = new StringRequest(Method.GET, requestUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A null or empty response is only logged and the list keeps its contents; either
				// way the refresh indicators are stopped below.
				if (response != null && !response.equals("")) {
					ArrayList<UserModel> users=SingerRankData.getSongsRank(response);
					if (!loadmore) {
						mSingerRankList.clear();
						// the top three go into the header, the rest into the list
						fillHeader(users);
						// Example: 10 users put 3 in the header and indices 3 to 9 (7 rows) in the
						// list. With 3 or fewer users the list stays empty after the clear.
						if (users.size()>3) {
							mSingerRankList.addAll(users.subList(3, users.size()));
						}
						mAdapter.notifyDataSetChanged();
					}
				} else {
					dLog.d(TAG, "Get SongsRanks exception");
				}
				mSingerRankListView.stopLoadMore();
				mSingerRankListView.stopRefresh();

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mSingerRankListView.stopLoadMore();
				mSingerRankListView.stopRefresh();
				if (error!=null&&error.getMessage()!=null) {
					dLog.e(TAG, error.getMessage());
				}
			}
		});
		// The request is tagged with mRequestGroup from BaseFragment, then added to the app-wide
		// Volley queue, which by default delivers both listeners on the main thread.
		request.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(request);
	}
	
	/**
	 * Holds only the most recently built request, because each call to request overwrites it.
	 */
	StringRequest request;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Only indices 0 to 2 do anything, so with fewer than three users the remaining slots keep
	 * their layout defaults. Slot 0 requests an 800 px picture and resizes it to 800 wide at the
	 * image view's layout height; slots 1 and 2 use 400. Each slot hides one of its two text views
	 * and shows the nick in the other.
	 */
	private void fillHeader(List<UserModel> users){
		for (int i = 0; i < users.size(); i++) {
			if (i<3) {
				switch (i) {
				case 0:
					ImageView image1=(ImageView) mHeader.findViewById(R.id.rank_1_image);
					Picasso.with(SolraLixSnakeApp.app)
					.load(Constants.getPictureUrl(users.get(i).getHeadface(), 800, 800,2, 70, "jpg"))
					.centerCrop().resize(800, image1.getLayoutParams().height)
					.placeholder(R.drawable.loadingimage)
					.error(R.drawable.loadingimage)
					.into(image1);
					mHeader.findViewById(R.id.rank_1_text_2).setVisibility(View.GONE);
					TextView rank1Username=(TextView) mHeader.findViewById(R.id.rank_1_text_1);
					rank1Username.setText(users.get(i).getNick());
					break;
				case 1:
					ImageView image2=(ImageView) mHeader.findViewById(R.id.rank_2_image);
					Picasso.with(SolraLixSnakeApp.app)
					.load(Constants.getPictureUrl(users.get(i).getHeadface(), 400, 400,2, 70, "jpg"))
					.centerCrop().resize(400, image2.getLayoutParams().height)
					.placeholder(R.drawable.loadingimage)
					.error(R.drawable.loadingimage)
					.into(image2);
					mHeader.findViewById(R.id.rank_2_text_1).setVisibility(View.GONE);
					TextView rank2Username=(TextView) mHeader.findViewById(R.id.rank_2_text_2);
					rank2Username.setText(users.get(i).getNick());
					break;
				case 2:
					ImageView image3=(ImageView) mHeader.findViewById(R.id.rank_3_image);
					Picasso.with(SolraLixSnakeApp.app)
					.load(Constants.getPictureUrl(users.get(i).getHeadface(), 400, 400,2, 70, "jpg"))
					.centerCrop().resize(400, image3.getLayoutParams().height)
					.placeholder(R.drawable.loadingimage)
					.error(R.drawable.loadingimage)
					.into(image3);
					mHeader.findViewById(R.id.rank_3_text_1).setVisibility(View.GONE);
					TextView rank3Username=(TextView) mHeader.findViewById(R.id.rank_3_text_2);
					rank3Username.setText(users.get(i).getNick());
					break;

				default:
					break;
				}
			}
			
		}
	}
	

}
