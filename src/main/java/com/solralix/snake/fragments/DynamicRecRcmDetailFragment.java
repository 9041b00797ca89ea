/*
 * Shows the recommendations the user has received, read once from MessageData when the view is
 * created. Each row shows a song with its counters, up to three comments and the recommender's
 * avatar, nickname and relative time. Tapping the song avatar opens the singer's homepage through
 * StubActivity. Tapping the row fetches the song's details behind a waiting dialog and opens
 * PlayActivity with the parsed SingModel. The progressDlg field is shared by getSingDetail, its
 * two callbacks and onDestroyView.
 */
package com.solralix.snake.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.PlayActivity;
import com.solralix.snake.R;
import com.solralix.snake.StubActivity;
import com.solralix.snake.data.MessageData;
import com.solralix.snake.entity.SingModel;
import com.solralix.snake.entity.db.LocalReceivedRcm;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.DialogMag;
import com.solralix.snake.utils.ServerStub;
import com.solralix.snake.utils.TimeUtil;
import com.solralix.snake.utils.WidgetUtils;
import com.solralix.snake.utils.dLog;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicRecRcmDetailFragment extends BaseFragment {

	XListView mListView;
	/**
	 * Filled in onCreateView; the adapter reads this field directly, so it must be set before the
	 * adapter is attached.
	 */
	List<LocalReceivedRcm>recRecommends;
	/**
	 * Holds at most one waiting dialog at a time; getSingDetail replaces it and onDestroyView
	 * clears it.
	 */
	Dialog progressDlg=null;

	public DynamicRecRcmDetailFragment(){
	}

	public DynamicRecRcmDetailFragment(Bundle bundle){

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view=inflater.inflate(R.layout.dynamic_message_detail_fragment, null);
		((TextView)view.findViewById(R.id.title)).setText("推荐提醒");
		mListView=(XListView)view.findViewById(R.id.dynamic_message_detail_list);
		mListView.setPullLoadEnable(false);
		// Both pull gestures are off, so the list keeps the snapshot loaded below for the life of
		// the view.
		mListView.setPullRefreshEnable(false);
		recRecommends=MessageData.getAllReceRcmMsg();
		mListView.setAdapter(new RecRecommendAdapter());
		return view;
	}

	@Override
	public void onDestroyView() {
		// Dismissing here stops a pending song request from leaving its dialog on screen after the
		// view is gone.
		if(progressDlg!=null){
			progressDlg.dismiss();
			progressDlg=null;
		}
		super.onDestroyView();
	}

	private void getSingDetail(final String sid){

		// Cancelling any earlier dialog first means repeated row taps show one dialog, not a stack
		// of them.
		if(progressDlg!=null){
			progressDlg.cancel();
			progressDlg=null;
		}
		progressDlg=DialogMag.buildWaitingDialog(getActivity(), "提示", "正在获取歌曲信息!");
		progressDlg.show();

		StringRequest myReq = new StringRequest(Method.GET,
				getSingDetailUrl(sid),
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The dialog closes before parsing, so it is gone even if the JSON turns out to be
				// malformed.
				if(progressDlg!=null){
					progressDlg.cancel();
				}
				if(response!=null&&!response.equals("")){
					try {
						// The song sits under attachment then sing; if attachment is absent, no
						// activity is started.
						JSONObject json=new JSONObject(response).optJSONObject("attachment");
						if(json!=null){
							json=json.optJSONObject("sing");
							SingModel sing=new SingModel();
							sing.fillThis(json);
							Intent intent=new Intent(getActivity(), PlayActivity.class);
							// The parsed SingModel travels to PlayActivity as the sing intent
							// extra.
							intent.putExtra("sing", sing);
							startActivity(intent);
						}
					} catch (JSONException e) {
						// A parse failure is only printed; the user sees the dialog close and
						// nothing else.
						e.printStackTrace();
					}

				}
			}
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the dialog is closed and no message is shown.
				if(progressDlg!=null){
					progressDlg.cancel();
				}

			}
		});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}

	/**
	 * Builds the song-detail query from uid, token, singid and a fixed smtfs value, joined by
	 * ServerStub.buildURL.
	 */
	private String getSingDetailUrl(String sid){

		String url="http://api.snake.example/ixingji/sing/get.json";
		HashMap<String, String>paras=new HashMap<String, String>();
		paras.put("uid", SolraLixSnakeApp.user.getId());
		paras.put("token", SolraLixSnakeApp.user.getToke());
		paras.put("singid", sid);
		paras.put("smtfs", "400-200,400-300,400-100");
		url=ServerStub.buildURL(paras, url);
		dLog.d("url_get", url);
		return url;
	}

	/**
	 * Binds recRecommends to rows, reusing row views through the Holder kept in each view's tag.
	 */
	class RecRecommendAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return recRecommends.size();
		}

		@Override
		public Object getItem(int position) {
			return recRecommends.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id because entries have no stable key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;
			// Views are looked up once per inflated row and cached in a Holder; recycled rows skip
			// every findViewById.
			if(convertView==null){
				convertView=LayoutInflater.from(SolraLixSnakeApp.app).inflate(R.layout.dynamic_fansdetail_listitem, null);
				holder=new Holder();
				holder.headface=(ImageView)convertView.findViewById(R.id.user_image);
				holder.songName=(TextView)convertView.findViewById(R.id.song_name);
				holder.songIntro=(TextView)convertView.findViewById(R.id.intro);
				holder.listenCount=(TextView)convertView.findViewById(R.id.listen_times);
				holder.commentCount=(TextView)convertView.findViewById(R.id.comment_times);
				holder.forwardCount=(TextView)convertView.findViewById(R.id.forward_times);
				holder.gameName=(TextView)convertView.findViewById(R.id.game_name);
				holder.line=convertView.findViewById(R.id.line);
				holder.firstCommentLayout=convertView.findViewById(R.id.first_comment_layout);
				holder.secondCommentLayout=convertView.findViewById(R.id.second_comment_layout);
				holder.thirdCommentLayout=convertView.findViewById(R.id.third_comment_layout);
				holder.recHeadface=(ImageView)convertView.findViewById(R.id.forward_user_image);
				holder.forwordContent=(TextView)convertView.findViewById(R.id.forward_content);
				// The recommender avatar and forward area are made visible only on inflation;
				// later binds rely on recycled rows keeping that state.
				holder.recHeadface.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.forward_layout).setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			}else{
				holder=(Holder)convertView.getTag();
			}
			final LocalReceivedRcm sm=recRecommends.get(position);
			// The song avatar is loaded at 150 by 150, with loadingimage shown until the download
			// finishes.
			Picasso.with(SolraLixSnakeApp.app)
			.load(Constants.getPictureUrl(sm.getSingModel().getHmid(), 150, 150, 2, 80, "jpg"))
			.placeholder(R.drawable.loadingimage)
			.into(holder.headface);
			holder.songName.setText(sm.getSingModel().getName());
			holder.songIntro.setText(sm.getSingModel().getFeeling());
			// Counters are shown as the number followed by a fixed suffix, for example 12 views
			// becomes "12" plus the suffix.
			holder.listenCount.setText(String.valueOf(sm.getSingModel().getViewCount())+"次");
			holder.commentCount.setText(String.valueOf(sm.getSingModel().getCommentCount())+"次");
			holder.forwardCount.setText(String.valueOf(sm.getSingModel().getShareCount())+"次");
			// The game name and divider are hidden on every bind, so they stay hidden on recycled
			// rows too.
			holder.gameName.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);

			// With at least one comment, WidgetUtils fills the three comment slots; with none, all
			// three are hidden so a recycled row shows no comments from an earlier item.
			if(sm.getComments().size()>0){
				WidgetUtils.setCommentLayout(holder.firstCommentLayout, 
						holder.secondCommentLayout, 
						holder.thirdCommentLayout, 
						sm.getComments());
			}else{
				holder.firstCommentLayout.setVisibility(View.GONE);
				holder.secondCommentLayout.setVisibility(View.GONE);
				holder.thirdCommentLayout.setVisibility(View.GONE);
			}

			holder.forwordContent.setVisibility(View.VISIBLE);
			if(sm.getRecommender()!=null){
				Picasso.with(SolraLixSnakeApp.app)
				.load(Constants.getPictureUrl(sm.getRecommender().getHeadface(), 100, 100, 2, 80, "jpg"))
				.placeholder(R.drawable.loadingimage)
				.into(holder.recHeadface);
				// The label is the nickname, a colon, the relative time from TimeUtil and a fixed
				// suffix.
				holder.forwordContent.setText(sm.getRecommender().getNick()+":"+TimeUtil.getBeforeTimeStr(sm.getTime())+"推荐");
			}else{
				// Cancelling the pending Picasso load stops an earlier row's recommender image
				// from arriving in this recycled view after the placeholder is set.
				Picasso.with(SolraLixSnakeApp.app).cancelRequest(holder.recHeadface);
				holder.recHeadface.setImageResource(R.drawable.loadingimage);
				holder.forwordContent.setText("");
			}
			// Listeners are set on every bind so each click captures this row's sm, not the item
			// the view first showed.
			holder.headface.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(),StubActivity.class);
					Bundle bundle = new Bundle();
					// The singer's uid is passed as a string, and HomepageFragment is named under
					// fragmentclass for StubActivity to host.
					bundle.putString("uid", String.valueOf(sm.getSingModel().getSinger().getUid()));
					intent.putExtras(bundle);
					intent.putExtra("fragmentclass", HomepageFragment.class);
					startActivity(intent);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row click passes the song id as a string to getSingDetail, which starts
					// the fetch and the dialog.
					getSingDetail(String.valueOf(sm.getSingModel().getId()));
				}
			});
			return convertView;
		}

	}
	class Holder{
		ImageView headface;
		ImageView recHeadface;
		TextView songName;
		TextView songIntro;
		TextView listenCount;
		TextView commentCount;
		TextView forwardCount;
		TextView gameName;
		View line;
		TextView forwordContent;
		View firstCommentLayout;
		View secondCommentLayout;
		View thirdCommentLayout;
	}
}
