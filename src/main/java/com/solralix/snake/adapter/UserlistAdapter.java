/*
 * Binds a list of UserModel rows to userlist_item views, each showing a nickname, an optional
 * signature, an avatar loaded with Picasso and a follow button. The follow button is hidden on the
 * signed-in user's own row. Tapping it goes through LoginHelper.login, whose callback runs
 * doFollow to send a Volley GET that saves or removes the follow. When that returns status 200,
 * the item's followed flag is changed and the list is redrawn. Tapping a row opens StubActivity
 * hosting HomepageFragment for that uid, and destroy cancels follow requests that are still
 * pending.
 */
package com.solralix.snake.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.StubActivity;
import com.solralix.snake.entity.UserModel;
import com.solralix.snake.fragments.HomepageFragment;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.LoginHelper;
import com.solralix.snake.utils.ServerStub;
import com.solralix.snake.utils.WidgetUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserlistAdapter extends BaseAdapter {

	private ArrayList<UserModel> items;
	/**
	 * Used to start activities and cast to Activity for the login prompt, so it must be an
	 * Activity when the follow button is used.
	 */
	private Context mContext;

	public UserlistAdapter(ArrayList<UserModel> items, Context mContext) {
		this.items = items;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Recycled rows keep their Holder in the view tag, so findViewById runs once per inflated
		// row.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) SolraLixSnakeApp.app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.userlist_item, null);
			holder = new Holder();
			holder.nick = (TextView) convertView.findViewById(R.id.nick);
			holder.sign = (TextView) convertView.findViewById(R.id.sign);
			holder.action = (TextView) convertView.findViewById(R.id.action);
			holder.headImage = (ImageView)convertView.findViewById(R.id.header_image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final UserModel item = items.get(position);
		WidgetUtils.setEmojiText(holder.nick, item.getNick());
		// Visibility is set in both branches because a recycled row may still show another user's
		// state.
		if(item.getSign().isEmpty()){
			holder.sign.setVisibility(View.GONE);
		}else{
			holder.sign.setVisibility(View.VISIBLE);
			WidgetUtils.setEmojiText(holder.sign, item.getSign());
		}
		
		// The avatar URL asks for a 100x100 jpg, and the placeholder shows until Picasso has
		// loaded it into the possibly recycled ImageView.
		Picasso.with(SolraLixSnakeApp.app)
		.load(Constants.getPictureUrl(item.getHeadface(), 100, 100, 2, 80, "jpg"))
		.placeholder(R.drawable.default_vis)
		.into(holder.headImage);
		
		// The session id is a String and the item uid is numeric, so the uid is turned into a
		// string before comparing; on the user's own row there is nothing to follow.
		if(SolraLixSnakeApp.user.getId().equals(String.valueOf(item.getUid()))){
			holder.action.setVisibility(View.GONE);
		}else{
			holder.action.setVisibility(View.VISIBLE);
		}
		
		// A followed value of 1 shows the unfollow background and sends 0 on tap, and any other
		// value shows follow and sends 1. Listeners are set on every bind so a recycled row acts
		// on its current item.
		if(1 == item.getFollowed()){
			holder.action.setBackgroundResource(R.drawable.unfollow);
			holder.action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginHelper.login((Activity)mContext, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							doFollow(item,0);
						}
					});
				}
			});
		}else{
			holder.action.setBackgroundResource(R.drawable.follow);
			holder.action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginHelper.login((Activity)mContext, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							doFollow(item,1);
						}
					});
				}
			});
		}
		
		// The uid goes in as a string extra and the fragment class as a Serializable extra, which
		// StubActivity uses to host the page.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, StubActivity.class);
				Bundle data = new Bundle();
				data.putString("uid", String.valueOf(item.getUid()));
				i.putExtras(data);
				i.putExtra("fragmentclass", HomepageFragment.class);
				mContext.startActivity(i);
			}
		});

		return convertView;
	}
	
	/**
	 * Cancels only the requests tagged with this adapter, which are the follow requests from
	 * doFollow.
	 */
	public void destroy(){
		SolraLixSnakeApp.queue.cancelAll(this);
	}
	
	/**
	 * Does nothing when the session user has no id. A follow value of 1 picks the save endpoint
	 * and any other value the remove endpoint; uid, token and fuid go into the query string
	 * through ServerStub.buildURL.
	 */
	private void doFollow(final UserModel item,final int follow){
		if(!TextUtils.isEmpty(SolraLixSnakeApp.user.getId())){
			String url = null;
			if(follow==1){
				url = "http://apiv5.service.example/api/ifollow/save.json";
			}else{
				url = "http://apiv5.service.example/api/ifollow/remove.json";
			}
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("uid", SolraLixSnakeApp.user.getId());
			paras.put("token", SolraLixSnakeApp.user.getToke());
			paras.put("fuid", String.valueOf(item.getUid()));

			url = ServerStub.buildURL(paras, url);	
			StringRequest myReq = new StringRequest(Request.Method.GET,
					url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Null or empty bodies are ignored. The flag changes only on status
							// 200, so on failure the button keeps its old look;
							// notifyDataSetChanged then rebinds rows with the new background and
							// listener.
							if(response==null||response.equals("")){
								return;
							}
							try {
								JSONObject jsonObject = new JSONObject(response);
								if(jsonObject!=null&&jsonObject.optInt("status")==200){
									item.setFollowed(follow);
									notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						// Network errors leave the item and the button unchanged.
						public void onErrorResponse(VolleyError error) {
						}
					});

			myReq.setTag(this);
			SolraLixSnakeApp.queue.add(myReq);
		}
	}

	/**
	 * Caches a row's child views and is stored in that row's tag.
	 */
	private class Holder {
		
		TextView nick,sign;
		
		TextView action;
		
		ImageView headImage;
		
	}

}
