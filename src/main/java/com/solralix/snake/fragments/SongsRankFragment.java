/*
 * Shows a ranking of songs fetched from a web service: the first three entries fill a separate
 * header view and every later entry fills a pull-to-refresh list. onCreateView wires the list,
 * adapter and listeners and issues the first request, and a pull-to-refresh repeats it. request
 * parses the response through SongsRankData, hands the top three to fillHeader and replaces
 * mSongsRankList, which the adapter displays. Tapping a row or a header image opens PlayActivity
 * with the chosen song and stores mSongsRankList in PlayActivity.sings.
 */
package com.solralix.snake.fragments;

import android.content.Intent;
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
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.PlayActivity;
import com.solralix.snake.R;
import com.solralix.snake.adapter.SongsRankAdapter;
import com.solralix.snake.data.SongsRankData;
import com.solralix.snake.entity.SingModel;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.MusicDataBaseUtils;
import com.solralix.snake.utils.dLog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class SongsRankFragment extends BaseFragment {

	public static final String TAG = "SongsRankFragment";

	private XListView mSongsRankListView;
	private SongsRankAdapter mAdapter;
	/**
	 * Backing list shared with the adapter; it only ever receives entries from index 3 onward, so
	 * it never holds the three header songs.
	 */
	private ArrayList<SingModel> mSongsRankList = new ArrayList<SingModel>();
	/**
	 * fillHeader looks up its child views on every response, so this must be inflated before the
	 * first request is sent.
	 */
	private View mHeader;

	public static SongsRankFragment newInstance() {
		SongsRankFragment fragment = new SongsRankFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.songs_rank_fragment, null);

		mSongsRankListView = (XListView) view
				.findViewById(R.id.songs_rank_list);
		mSongsRankListView.setPullLoadEnable(false);
		mSongsRankListView.setPullRefreshEnable(true);
		mHeader = inflater.inflate(R.layout.songs_rank_header, null);
		// Added before setAdapter, so every list position is shifted by the header count when
		// mapping back to mSongsRankList.
		mSongsRankListView.addHeaderView(mHeader);
		mAdapter = new SongsRankAdapter(mSongsRankList);
		mSongsRankListView.setAdapter(mAdapter);
		mSongsRankListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				request(false);
			}

			@Override
			public void onLoadMore() {
			}
		});
		mSongsRankListView.setSelector(android.R.color.transparent);
		mSongsRankListView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							PLA_AdapterView<?> parent,
							View view,
							int position, long id) {
						// With one header row counted, position 1 maps to index 0, the
						// fourth-ranked song.
						int index = position
								- mSongsRankListView.getHeaderViewsCount();
						// Clicks on the header or footer rows have no list entry
						if (index < 0 || index >= mSongsRankList.size())
							return;

						Intent intent = new Intent(
								getActivity(),
								PlayActivity.class);
						intent.putExtra("sing",
								mSongsRankList
										.get(index));
						// PlayActivity.sings then refers to this same list object, which later
						// refreshes clear and refill.
						PlayActivity.sings = mSongsRankList;
						startActivity(intent);
					}

				});

		request(false);
		
		MusicDataBaseUtils.downloadMusicDB();

		return view;
	}

	/**
	 * Queues a GET for the rank on the app-wide Volley queue; its listeners run on the main
	 * thread, which lets them update views directly.
	 */
	private void request(final boolean loadmore) {
		StringRequest myReq = new StringRequest(Request.Method.GET,
				"http://api.songs.example/app/sing/hots.json", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// A null or empty body is only logged; the list and header keep their
						// previous contents.
						if (response != null && !response.equals("")) {

							final ArrayList<SingModel> songs = SongsRankData
									.getSongsRank(response);

							// A refresh replaces everything: a response of 10 songs puts entries 0
							// to 2 in the header and 7 rows in the list, while 3 or fewer songs
							// leave the list empty.
							if (!loadmore) {
								fillHeader(songs);
								mSongsRankList.clear();
								if (songs.size() > 3)
									mSongsRankList.addAll(songs.subList(3,
											songs.size()));
							}
							
							mAdapter.notifyDataSetChanged();

						} else {
							dLog.d(TAG, "Get SongsRanks exception");
						}
						// Ending both indicators here and in the error listener keeps the
						// pull-to-refresh spinner from staying on screen.
						mSongsRankListView.stopRefresh();
						mSongsRankListView.stopLoadMore();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
						mSongsRankListView.stopRefresh();
						mSongsRankListView.stopLoadMore();

						if (error != null) {
							dLog.d(TAG, "error:" + error.getMessage());
						}
					}
				});
		// Tags the request with BaseFragment's group so it can be cancelled together with the
		// fragment's other queued requests.
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}

	/**
	 * Fills up to three header slots, one per switch case, from the first entries of sings; with
	 * fewer than three songs the unused slots keep what they showed before. Slot 0 asks for an
	 * 800-wide image and slots 1 and 2 for 400-wide ones, each resized to its ImageView's layout
	 * height.
	 */
	private void fillHeader(List<SingModel> sings) {
		for (int i = 0; i < sings.size() && i < 3; i++) {
			final SingModel sing = sings.get(i);
			switch (i) {
			case 0:
				ImageView image1 = (ImageView) mHeader
						.findViewById(R.id.rank_1_image);
				// Placeholder and error use the same drawable, so a failed load looks the same as
				// one still in progress.
				Picasso.with(SolraLixSnakeApp.app)
						.load(Constants.getPictureUrl(sing.getSinger()
								.getHeadface(), 800, 800, 2, 70, "jpg"))
						.placeholder(R.drawable.loadingimage)
						.error(R.drawable.loadingimage).centerCrop()
						.resize(800, image1.getLayoutParams().height)
						.into(image1);
				TextView rank1SongName = (TextView) mHeader
						.findViewById(R.id.rank_1_text_1);
				rank1SongName.setText(sing.getName());
				TextView rank1Username = (TextView) mHeader
						.findViewById(R.id.rank_1_text_2);
				rank1Username.setText(sing.getSinger().getNick());
				image1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						Intent intent = new Intent(getActivity(),
								PlayActivity.class);
						// sing is the captured final loop value, so each image opens the song of
						// its own slot; the list passed alongside does not contain that song.
						intent.putExtra("sing", sing);
						PlayActivity.sings = mSongsRankList;
						startActivity(intent);
					}
				});
				break;
			case 1:
				ImageView image2 = (ImageView) mHeader
						.findViewById(R.id.rank_2_image);
				Picasso.with(SolraLixSnakeApp.app)
						.load(Constants.getPictureUrl(sing.getSinger()
								.getHeadface(), 400, 400, 2, 70, "jpg"))
						.centerCrop().resize(400, image2.getLayoutParams().height)
						.placeholder(R.drawable.loadingimage)
						.error(R.drawable.loadingimage).into(image2);
				TextView rank2SongName = (TextView) mHeader
						.findViewById(R.id.rank_2_text_1);
				rank2SongName.setText(sing.getName());
				TextView rank2Username = (TextView) mHeader
						.findViewById(R.id.rank_2_text_2);
				rank2Username.setText(sing.getSinger().getNick());
				image2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(),
								PlayActivity.class);
						intent.putExtra("sing", sing);
						PlayActivity.sings = mSongsRankList;
						startActivity(intent);
					}
				});
				break;
			case 2:
				ImageView image3 = (ImageView) mHeader
						.findViewById(R.id.rank_3_image);
				Picasso.with(SolraLixSnakeApp.app)
						.load(Constants.getPictureUrl(sing.getSinger()
								.getHeadface(), 400, 400, 2, 70, "jpg"))
						.centerCrop().resize(400, image3.getLayoutParams().height)
						.placeholder(R.drawable.loadingimage)
						.error(R.drawable.loadingimage).into(image3);
				TextView rank3SongName = (TextView) mHeader
						.findViewById(R.id.rank_3_text_1);
				rank3SongName.setText(sing.getName());
				TextView rank3Username = (TextView) mHeader
						.findViewById(R.id.rank_3_text_2);
				rank3Username.setText(sing.getSinger().getNick());
				image3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(),
								PlayActivity.class);
						intent.putExtra("sing", sing);
						PlayActivity.sings = mSongsRankList;
						startActivity(intent);
					}
				});
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
