/*
 * Shows a list of SingModel entries as grid cells sized from the app's screen width, each with the
 * song name, a Picasso-loaded image and a view count. A long press on any cell flips the
 * adapter-wide editStatus flag and redraws every cell, which swaps the frame overlay between
 * normal and delete artwork. While edit mode is on, a click on a song owned by the logged-in user
 * asks for confirmation and then sends a Volley GET to delete it, and the JSON reply decides
 * whether the item is removed from the list. Any other click opens PlayActivity with that song and
 * the whole list. Every delete request carries the requestObject tag, so destoryAdapter can cancel
 * whichever ones are still pending.
 */
package com.solralix.snake.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.PlayActivity;
import com.solralix.snake.R;
import com.solralix.snake.entity.SingModel;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.DialogMag;
import com.solralix.snake.utils.dLog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicWallAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SingModel> items;
	/**
	 * Mode shared by all cells and toggled by a long press; it is read both when drawing the frame
	 * and when a click decides between delete and play.
	 */
	private boolean editStatus = false;
	/**
	 * Tag shared by every delete request so they can be cancelled together; it stays null until
	 * the first delete is sent.
	 */
	private Object requestObject;
	
	public MusicWallAdapter(Context context, ArrayList<SingModel> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be set before data arrives.
		return items != null ? items.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int i, View view, ViewGroup parent) {
		Holder holder;
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.home_page_list_item,null);
			holder = new Holder();
			holder.songname = (TextView) view.findViewById(R.id.song_name);
			holder.userimage = (ImageView) view.findViewById(R.id.user_image);
			holder.imageFrame = (ImageView) view.findViewById(R.id.user_image_frame);
			holder.listenCount = (TextView) view.findViewById(R.id.listen_count);
			holder.itemLayout = view.findViewById(R.id.item_content_layout);
			view.setTag(holder);
		}else{
			holder = (Holder) view.getTag();
		}
		
		final SingModel one = items.get(i);
		holder.songname.setText(one.getName());
		// Resets the image before Picasso starts, so a recycled cell does not briefly show another
		// song's picture.
		holder.userimage.setImageResource(R.drawable.loadingimage);
		Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(one.getHmid(),120,120, 2, 100, "jpg")).
				placeholder(R.drawable.loadingimage).into(holder.userimage);
		holder.listenCount.setText(one.getViewCount()+"次");
		
		//编辑状态
		if(editStatus){
			holder.imageFrame.setImageResource(R.drawable.song_delete);
		}else{
			holder.imageFrame.setImageResource(R.drawable.image_frame);
		}
		
		switch (i%3)
		{
			case 0:
			view.setPadding(0, 0, 1, 1);
			break;
			case 1:
			case 2:
			view.setPadding(0, 0, 1, 1);
			break;
		}
		
		// Example with screenwidth 1080: the image is 270 square, the frame 274 (4 px larger so it
		// surrounds the image), and the item layout 360 wide by 360 + 67 = 427 tall.
		holder.userimage.getLayoutParams().height = SolraLixSnakeApp.screenwidth / 4;
		holder.userimage.getLayoutParams().width = SolraLixSnakeApp.screenwidth / 4;
		
		holder.imageFrame.getLayoutParams().height = SolraLixSnakeApp.screenwidth / 4 + 4;
		holder.imageFrame.getLayoutParams().width = SolraLixSnakeApp.screenwidth / 4 + 4;
		
		holder.itemLayout.getLayoutParams().height = (int)(SolraLixSnakeApp.screenwidth/3 + SolraLixSnakeApp.screenwidth/16) ;
		holder.itemLayout.getLayoutParams().width = SolraLixSnakeApp.screenwidth/3;
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete is offered only when edit mode is on and the singer uid equals the
				// logged-in user's id parsed as a long; every other case, including edit mode on
				// someone else's song, falls through to playback.
				if(one.getSinger().getUid()==Long.parseLong(SolraLixSnakeApp.user.getId())&&editStatus){
					DialogMag.build2ButtonDialog(context, "提示", "确认要删除吗？", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteSong(one.getId(), i);
						}
					}).show();
				}else{
					Intent intent = new Intent(context,PlayActivity.class);
					intent.putExtra("sing", one);
					// PlayActivity takes the list from this static field rather than from the
					// intent, so the field must be set before startActivity.
					PlayActivity.sings = items;
					context.startActivity(intent);
				}
				
			}
		});
		
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the normal click listener does not
				// also fire.
				editStatus = !editStatus;
				notifyDataSetChanged();
				return true;
			}
		});
		
		return view;
	}
	
	/**
	 * A body with status 200 removes the item at index and redraws the list; any other status, an
	 * unparseable body or a network error shows a failure toast instead.
	 */
	private void deleteSong(long sid,final int index){
		if (requestObject == null) {
			requestObject = new Object();
		}
		StringRequest myReq = new StringRequest(Request.Method.GET, delUrl(sid), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject != null) {
						if(jsonObject.optInt("status")==200){
							items.remove(index);
							notifyDataSetChanged();
						}else{
							Toast.makeText(SolraLixSnakeApp.app, "删除失败!", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SolraLixSnakeApp.app, "删除失败!", Toast.LENGTH_SHORT).show();
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(SolraLixSnakeApp.app, "删除失败!", Toast.LENGTH_SHORT).show();
			}
		});
		// The shared tag lets destoryAdapter cancel this request if it has not finished yet.
		myReq.setTag(requestObject);
		SolraLixSnakeApp.queue.add(myReq);
	}
	
	/**
	 * Cancels every queued delete under requestObject, so their listeners no longer run; does
	 * nothing if no delete was ever started.
	 */
	public void destoryAdapter() {
		if(requestObject!=null)
		SolraLixSnakeApp.queue.cancelAll(requestObject);
	}
	
	private String delUrl(long sid){
		// Builds the delete URL from the user's uid and token plus the song id through
		// Constants.buildURL, and logs the result.
		String url = "http://apiv5.example/snake/ising/delsing.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("singid", String.valueOf(sid));
		url = Constants.buildURL(params, url);
		dLog.d("url_get",url);
		return url;
	}

	/**
	 * Per-cell cache of child views, so findViewById runs only when a cell is first inflated.
	 */
	class Holder{
		TextView songname;
		ImageView userimage;
		ImageView imageFrame;
		TextView listenCount;
		TextView begCount;
		View itemLayout;
	}
}
