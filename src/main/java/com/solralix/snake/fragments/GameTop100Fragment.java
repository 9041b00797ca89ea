/*
 * Shows a contest ranking for one contest id. A single GET request fetches the ranking: the first
 * three entries fill a header with enlarged avatars, and the rest feed the list below it. request
 * builds its URL through getUrl and parses the reply with SongsRankData, then keeps the whole
 * result in allSings and splits it between fillHeader and mTop100List, which the adapter renders.
 * Every tap on a sing goes through startSingActivity, which hands allSings to PlayActivity through
 * a static field. initHeader must run before the first response, since fillHeader writes into the
 * header views it looks up.
 */
package com.solralix.snake.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.PlayActivity;
import com.solralix.snake.R;
import com.solralix.snake.StubActivity;
import com.solralix.snake.adapter.SingsBaseAdapter;
import com.solralix.snake.data.SongsRankData;
import com.solralix.snake.entity.SingModel;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.WidgetUtils;
import com.solralix.snake.utils.dLog;
import com.solralix.snake.widget.TouchXListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameTop100Fragment extends BaseFragment implements TouchXListView.SiderListener{
	public static final String TAG = "GameTop100Fragment";

	/**
	 * The contest id is kept in a plain field, not in the arguments Bundle, and becomes the cid
	 * query parameter of the ranking request.
	 */
	public static GameTop100Fragment newInstance(long cid) {
		GameTop100Fragment f = new GameTop100Fragment();
		f.cid=cid;
		
		return f;
	}

	private TouchXListView mListView;
	private Top100Adapter mAdapter;
	/**
	 * Holds ranks four onward. It is cleared and refilled in place rather than replaced, so the
	 * instance passed to the adapter's constructor is the one that gets updated.
	 */
	private ArrayList<SingModel> mTop100List=new ArrayList<SingModel>();
	private long cid;
	ImageView top1;
	TextView top1Nick;
	TextView top1FlowerCount;
	ImageView top2;
	TextView top2Nick;
	TextView top2FlowerCount;
	ImageView top3;
	TextView top3Nick;
	TextView top3FlowerCount;
	View chg1View;
	View chg2View;
	View chg3View;

	/**
	 * The full parsed ranking, header three included, which startSingActivity passes on to
	 * PlayActivity.
	 */
	private ArrayList<SingModel> allSings=new ArrayList<SingModel>();

	View mHeaderView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.game_singer_ranklist, null);

		mListView=(TouchXListView) v.findViewById(R.id.game_singer_list);
		// Both pull gestures are off, so the list loads once; the side callbacks up and down do
		// nothing.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setmSiderListener(this);
		mHeaderView=inflater.inflate(R.layout.game_top100_header, null);
		// The header views must be found and sized here, before the header is added and before a
		// response reaches fillHeader.
		initHeader();
		mListView.addHeaderView(mHeaderView);

		mAdapter=new Top100Adapter(mTop100List, inflater);
		mListView.setAdapter(mAdapter);

		// loadmore false takes the branch that fills both the header and the list.
		request(false);
		return v;
	}

	private void initHeader() {
		top1=(ImageView) mHeaderView.findViewById(R.id.first_image);
		top2=(ImageView) mHeaderView.findViewById(R.id.second_image);
		top3=(ImageView) mHeaderView.findViewById(R.id.third_image);
		
		top1Nick=(TextView) mHeaderView.findViewById(R.id.first_nick);
		top2Nick=(TextView) mHeaderView.findViewById(R.id.second_nick);
		top3Nick=(TextView) mHeaderView.findViewById(R.id.third_nick);
		
		top1FlowerCount=(TextView) mHeaderView.findViewById(R.id.first_followcount);
		top2FlowerCount=(TextView) mHeaderView.findViewById(R.id.second_followcount);
		top3FlowerCount=(TextView) mHeaderView.findViewById(R.id.third_followcount);
		
		chg1View=mHeaderView.findViewById(R.id.change_1_layout);
		chg2View=mHeaderView.findViewById(R.id.change_2_layout);
		chg3View=mHeaderView.findViewById(R.id.change_3_layout);
		
		// Avatar sizes come from the screen width, with rank one largest. With a width of 1080:
		// iconWidth1 = 432 - 5 = 427, iconWidth2 = 427*3/4 - 5 = 315, iconWidth3 = 427*2/3 - 5 =
		// 279, leaving paddingLeftSum = 1080 - 1021 = 59.
		int iconWidth1=SolraLixSnakeApp.screenwidth*2/5-5;
		int iconWidth2=iconWidth1*3/4-5;
		int iconWidth3=iconWidth1*2/3-5;
		int paddingLeftSum=SolraLixSnakeApp.screenwidth-(iconWidth1+iconWidth2+iconWidth3);

		top1.getLayoutParams().width=iconWidth1;
		top1.getLayoutParams().height=iconWidth1;

		top2.getLayoutParams().width=iconWidth2;
		top2.getLayoutParams().height=iconWidth2;

		top3.getLayoutParams().width=iconWidth3;
		top3.getLayoutParams().height=iconWidth3;
		
		View v1=mHeaderView.findViewById(R.id.top1_layout);
		View v2=mHeaderView.findViewById(R.id.top2_layout);
		View v3=mHeaderView.findViewById(R.id.top3_layout);
		
		// The leftover width becomes padding: a quarter on v2's left and v3's right, and an eighth
		// on every other side. With 59 this gives 14 and 7, which is 56 in total, so integer
		// division keeps the sum within the leftover.
		v2.setPadding(paddingLeftSum/4, 0, paddingLeftSum/8, 0);
		v1.setPadding(paddingLeftSum/8, 0, paddingLeftSum/8, 0);
		v3.setPadding(paddingLeftSum/8, 0, paddingLeftSum/4, 0);
	}

	private void request(final boolean loadmore) {
		StringRequest myReq=new StringRequest(Method.GET, getUrl(), new Listener<String>() {

			@Override
			public void onResponse(String response) {
				// A null or empty body is only logged and leaves the shown data as it was.
				if(response!=null&&!response.equals("")){
					ArrayList<SingModel> sings = SongsRankData.getSongsRank(response);
					// allSings is replaced on every non-empty reply, while the header and list
					// change only when loadmore is false.
					allSings=sings;
					if(!loadmore){
						mTop100List.clear();
						fillHeader(sings);
						
						// Three or fewer entries leave the lower list empty. With 10 entries,
						// indices 3 to 9 go into mTop100List and show as ranks 4 to 10.
						if(sings.size()>3){
							mTop100List.addAll(sings.subList(3, sings.size()));
						}
						mAdapter.notifyDataSetChanged();
					}
				}
				else{
					dLog.d(TAG, "Get SongsRanks exception");
				}

				// Loading indicators are stopped after every reply, empty or not, and the error
				// listener stops them as well.
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if(error!=null){
					dLog.d(TAG, "error:"+error.getMessage());
				}
			}
		});

		// The request is tagged with the fragment's request group, so the queue can match it by
		// that tag, and runs on the shared application queue.
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}

	
	private String getUrl(){
		// Both parameters go to Constants.buildURL together with the base endpoint; the smtfs
		// value is sent unchanged.
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("cid", String.valueOf(cid));
		params.put("smtfs", "400-200,400-300,400-100");
		String url=Constants.buildURL(params, "http://apiv5.example/app/contest/weekrank.json");
		dLog.i("url_get", "url:"+url);
		return url;
	}
	
	private void fillHeader(List<SingModel> sings) {
		// Handles replies shorter than three entries: only the first min(size, 3) slots are
		// filled, and the other slots keep what they showed before.
		for(int i=0;i<sings.size()&&i<3;i++){
			// This final copy is what the slot's click listener captures.
			final SingModel sing = sings.get(i);
			switch (i) {
			case 0:
				Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(sings.get(i).getHmid(), 200, 200, 2, 70, "jpg")).placeholder(R.drawable.loadingimage).error(R.drawable.loadingimage).into(top1);
				WidgetUtils.setEmojiText(top1Nick, sings.get(0).getSinger().getNick());
				top1FlowerCount.setText(""+sings.get(i).getWinCount());
				top1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startSingActivity(sing);
					}
				});
				// The slot's change badge is shown or hidden depending on whether this sing has a
				// last change sing.
				setChgViews(sing, R.id.change_1_headface, chg1View);
				break;
			case 1:
				Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(sings.get(i).getHmid(), 200, 200, 2, 70, "jpg")).placeholder(R.drawable.loadingimage).error(R.drawable.loadingimage).into(top2);
				WidgetUtils.setEmojiText(top2Nick, sings.get(i).getSinger().getNick());
				top2FlowerCount.setText(""+sings.get(i).getWinCount());
				top2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startSingActivity(sing);
					}
				});
				setChgViews(sing, R.id.change_2_headface, chg2View);
				break;
			case 2:
				Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(sings.get(i).getHmid(), 200, 200, 2, 70, "jpg")).placeholder(R.drawable.loadingimage).error(R.drawable.loadingimage).into(top3);
				WidgetUtils.setEmojiText(top3Nick, sings.get(i).getSinger().getNick());
				top3FlowerCount.setText(""+sings.get(i).getWinCount());
				top3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startSingActivity(sing);
					}
				});
				setChgViews(sing, R.id.change_3_headface, chg3View);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * viewId names the avatar inside chgView. With no last change sing, the whole badge is hidden
	 * and no listener is set. Otherwise its avatar loads at 100x100 and a tap plays that sing.
	 */
	private void setChgViews(final SingModel sing, int viewId, View chgView) {
		if(sing.getLastChgSing()==null){
			chgView.setVisibility(View.GONE);
		}else{
			chgView.setVisibility(View.VISIBLE);
			Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(sing.getLastChgSing().getHmid(), 100, 100, 2, 80, "jpg")).placeholder(R.drawable.loadingimage).into((ImageView) chgView.findViewById(viewId));
			chgView.findViewById(viewId).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startSingActivity(sing.getLastChgSing());
				}
			});
		}
	}

	/**
	 * Renders ranks four onward. The ListView manages the header itself, so positions here start
	 * at the first entry after the header three.
	 */
	class Top100Adapter extends SingsBaseAdapter{
		private LayoutInflater mLayoutInflater;
		public Top100Adapter(ArrayList<SingModel> sings,
				LayoutInflater layoutInflater) {
			super(sings);
			mLayoutInflater=layoutInflater;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// View holder pattern: a fresh row caches its child views in a Holder stored as its
			// tag, and a recycled row reads them back.
			if(convertView==null){
				convertView=mLayoutInflater.inflate(R.layout.game_top100_item, null);
				holder=new Holder();
				holder.rankView=(TextView) convertView.findViewById(R.id.rank_num);
				holder.nickView=(TextView) convertView.findViewById(R.id.nick);
				holder.songNameView=(TextView) convertView.findViewById(R.id.song_name);
				holder.voteCountView=(TextView) convertView.findViewById(R.id.like_count);
				holder.headface=(ImageView) convertView.findViewById(R.id.headface);
				holder.changeHeaface=(ImageView) convertView.findViewById(R.id.change_headface);
				holder.arrawView=(ImageView) convertView.findViewById(R.id.arraw_icon);
				holder.changeLayout=convertView.findViewById(R.id.change_layout);
				
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			// Position 0 is the entry at index 3 of the ranking, which is why the rank label adds
			// 4.
			final SingModel sm = getSings().get(position);
			Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(sm.getHmid(), 100, 100, 2, 80, "jpg")).placeholder(R.drawable.loadingimage).into(holder.headface);
			// the first three entries are shown in the header
			holder.rankView.setText(String.valueOf(position+4));
			WidgetUtils.setEmojiText(holder.nickView, sm.getSinger().getNick());
			holder.songNameView.setText(sm.getName());
			holder.voteCountView.setText(String.valueOf(sm.getWinCount()));

			// Both branches set visibility on every bind, since a recycled row may still carry
			// another entry's state. With no last change sing, an arrow icon shows instead of the
			// badge.
			if(sm.getLastChgSing()==null){
				holder.arrawView.setVisibility(View.VISIBLE);
				holder.changeLayout.setVisibility(View.GONE);
			}else{
				holder.arrawView.setVisibility(View.GONE);
				holder.changeLayout.setVisibility(View.VISIBLE);
				Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(sm.getLastChgSing().getHmid(), 100, 100, 2, 80, "jpg")).placeholder(R.drawable.loadingimage).into(holder.changeHeaface);
				holder.changeHeaface.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startSingActivity(sm.getLastChgSing());
					}
				});
			}
			// Tapping the avatar opens the singer's homepage: StubActivity receives the fragment
			// class to host and the singer's uid as a string extra.
			holder.headface.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), StubActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("uid", String.valueOf(sm.getSinger().getUid()));
					intent.putExtra("fragmentclass", HomepageFragment.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			// Tapping elsewhere on the row plays the sing. Listeners are reassigned on every bind,
			// so a recycled row never keeps the previous entry's target.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startSingActivity(sm);
				}
			});

			return convertView;
		}

	}

	/**
	 * Child views of one list row, stored as that row's tag.
	 */
	class Holder{
		TextView rankView;
		ImageView headface;
		TextView nickView;
		TextView songNameView;
		TextView voteCountView;
		ImageView changeHeaface;
		ImageView arrawView;
		View changeLayout;

	}

	/**
	 * Side swipe callbacks required by TouchXListView.SiderListener; both do nothing here.
	 */
	@Override
	public void up() {

	}

	@Override
	public void down() {

	}

	/**
	 * allSings must be stored in the static PlayActivity.sings before startActivity. This way the
	 * player gets the full ranking, and the chosen sing arrives as the extra.
	 */
	private void startSingActivity(final SingModel sing) {
		Intent intent=new Intent(getActivity(), PlayActivity.class);
		intent.putExtra("sing", sing);
		PlayActivity.sings=allSings;
		startActivity(intent);
	}


}
