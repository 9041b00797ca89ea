/*
 * Shows a contest's song ranking: the top three songs in a list header with large images and the
 * rest in a pull-to-refresh list. onCreate starts the music database download. onCreateView sets
 * up the list, header and adapter and sends the first request. SongsRankData parses each response;
 * the first three songs fill the header and songs from the fourth on replace mSongsRankList.
 * Tapping a header image or a row starts PlayActivity with the chosen SingModel in the "sing"
 * extra. A row tap also sets the static PlayActivity.sings to this fragment's list.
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
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

public class GameSongsRankFragment extends BaseFragment{
	public static final String TAG = "GameSongsRankFragment";
	private XListView mSongsRankListView;
	private SongsRankAdapter mAdapter;
	/**
	 * Set only by newInstance; it is not stored in the arguments.
	 */
	private long cid;
	private View mHeader;

	/**
	 * Songs ranked fourth and below; shared with the adapter and, after a row tap, referenced by
	 * PlayActivity.sings.
	 */
	private ArrayList<SingModel> mSongsRankList = new ArrayList<SingModel>();

	public static GameSongsRankFragment newInstance(long cid) {
		GameSongsRankFragment fragment = new GameSongsRankFragment();
		fragment.cid = cid;
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs once per fragment instance, so recreating only the view does not repeat it.
		MusicDataBaseUtils.downloadMusicDB();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.songs_rank_fragment, null);
		mSongsRankListView = (XListView) view.findViewById(R.id.songs_rank_list);
		mSongsRankListView.setPullLoadEnable(false);
		mSongsRankListView.setPullRefreshEnable(true);
		mHeader = inflater.inflate(R.layout.songs_rank_header, null);
		// Passing false for isSelectable keeps taps on this header from reaching onItemClick; the
		// header images have their own click listeners.
		mSongsRankListView.addHeaderView(mHeader, null, false);
		mAdapter = new SongsRankAdapter(mSongsRankList);
		mSongsRankListView.setAdapter(mAdapter);
		mSongsRankListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// A refresh reloads the whole ranking the same way the first load does.
				request(false);
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
		
		// A transparent selector hides the pressed-row highlight.
		mSongsRankListView.setSelector(android.R.color.transparent);
		mSongsRankListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions count header views, so the header count is subtracted to get a
				// list index. For example, with 2 headers, position 5 gives index 3, the
				// seventh-ranked song.
				int index = position - mSongsRankListView.getHeaderViewsCount();
				Intent intent = new Intent(getActivity(), PlayActivity.class);
				// An object extra requires SingModel to be Serializable or Parcelable.
				intent.putExtra("sing", mSongsRankList.get(index));
				// 为了传递歌曲列表,将歌曲列表静态保存
				if (PlayActivity.sings != null) {
					PlayActivity.sings.clear();
					PlayActivity.sings = null;
				}
				// PlayActivity takes its own copy of this list when it starts, so a later clear or
				// refill here is not seen there.
				PlayActivity.sings = mSongsRankList;
				startActivity(intent);
			}
		});
		// The first load happens whenever the view is created.
		request(false);
		return view;
	}

	private void request(final boolean loadmore) {
		StringRequest myReq = new StringRequest(Request.Method.GET, getUrl(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (response != null && !response.equals("")) {
							ArrayList<SingModel> songs = SongsRankData.getSongsRank(response);
							// Every call passes false, so this branch always runs for a non-empty
							// body.
							if (!loadmore) {
								// The header is filled before the list is cleared; with fewer than
								// three songs, the later header slots keep their old content.
								fillHeader(songs);
								mSongsRankList.clear();
								if(songs.size()>3) {
									mSongsRankList.addAll(songs.subList(3, songs.size()));
								}
							}
							// Runs for any non-empty body, even when the list ends up empty.
							mAdapter.notifyDataSetChanged();
						} else {
							dLog.d(TAG,
									"Get Game SongsRanks exception");
						}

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
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}

	/**
	 * Fills up to three header slots. Rank 1 requests an 800 px picture and ranks 2 and 3 request
	 * 400 px. Each resize reads the ImageView's layout height before layout, so it relies on a
	 * fixed pixel height in the header XML.
	 */
	private void fillHeader(List<SingModel> sings) {
		int size = sings.size();
		for (int i = 0; i < size && i<3; i++) {
			// Declared final so each slot's click listener captures its own song.
			final SingModel sing = sings.get(i);
			switch (i) {
			case 0:// first
				ImageView image1 = (ImageView) mHeader
						.findViewById(R.id.rank_1_image);
				Picasso.with(SolraLixSnakeApp.app)
						.load(Constants.getPictureUrl(sing.getSinger()
								.getHeadface(), 800, 800, 2, 70, "jpg"))
						.placeholder(R.drawable.loadingimage).error(R.drawable.loadingimage)
						.centerCrop().resize(800, image1.getLayoutParams().height).into(image1);
				TextView rank1SongName = (TextView) mHeader
						.findViewById(R.id.rank_1_text_1);
				rank1SongName.setText(sing.getName());
				TextView rank1Username = (TextView) mHeader
						.findViewById(R.id.rank_1_text_2);
				rank1Username.setText(sing.getSinger().getNick());
				// A header tap passes only this one song and leaves PlayActivity.sings unchanged.
				image1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								PlayActivity.class);
						intent.putExtra("sing", sing);
						startActivity(intent);
					}
				});

				break;
			case 1:// second
				ImageView image2 = (ImageView) mHeader
						.findViewById(R.id.rank_2_image);
				Picasso.with(SolraLixSnakeApp.app)
						.load(Constants.getPictureUrl(sing.getSinger()
								.getHeadface(), 400, 400, 2, 70, "jpg")).centerCrop()
						.resize(400, image2.getLayoutParams().height)
						.placeholder(R.drawable.loadingimage).error(R.drawable.loadingimage).into(image2);
				TextView rank2SongName = (TextView) mHeader
						.findViewById(R.id.rank_2_text_1);
				rank2SongName.setText(sing.getName());
				TextView rank2Username = (TextView) mHeader
						.findViewById(R.id.rank_2_text_2);
				rank2Username.setText(sing.getSinger().getNick());
				image2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								PlayActivity.class);
						intent.putExtra("sing", sing);
						startActivity(intent);
					}
				});
				break;
			case 2:
				ImageView image3 = (ImageView) mHeader
						.findViewById(R.id.rank_3_image);
				Picasso.with(SolraLixSnakeApp.app)
						.load(Constants.getPictureUrl(sing.getSinger()
								.getHeadface(), 400, 400, 2, 70, "jpg")).centerCrop()
						.resize(400, image3.getLayoutParams().height)
						.placeholder(R.drawable.loadingimage).error(R.drawable.loadingimage).into(image3);
				TextView rank3SongName = (TextView) mHeader
						.findViewById(R.id.rank_3_text_1);
				rank3SongName.setText(sing.getName());
				TextView rank3Username = (TextView) mHeader
						.findViewById(R.id.rank_3_text_2);
				rank3Username.setText(sing.getSinger().getNick());
				image3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								PlayActivity.class);
						intent.putExtra("sing", sing);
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

	/**
	 * Sends no start or size, so the whole ranking comes back in one response, which is why
	 * load-more stays off.
	 */
	private String getUrl() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cid", String.valueOf(cid));
		params.put("smtfs", "400-200,400-300,400-100");
		return Constants.buildURL(
				params,
				"http://api.singapp.example/api/contest/weekrank.json");
	}
}
