/*
 * Shows a swipeable gallery of the photo URLs passed in the fragment arguments, and lets the user
 * like, download, report or delete the photo on the current page. The lists urls and mids are read
 * at the pager's current item, so each action takes the photo's id from mids at the same position
 * as its URL in urls. Like and delete send GET requests through the app-wide Volley queue and
 * change the view only when the JSON reply has status 200. A successful delete shrinks both lists,
 * refreshes the pager and sends a local broadcast.
 */
package com.solralix.snake.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.entity.UserModel;
import com.solralix.snake.utils.DialogMag;
import com.solralix.snake.utils.ServerStub;
import com.solralix.snake.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

@SuppressWarnings("deprecation")
public class ViewPhotoFragment extends BaseFragment {

	private Bundle bundle;
	/**
	 * Photo URLs shown by the pager, one per page; doDelPic shrinks this list in place.
	 */
	private ArrayList<String> urls;
	/**
	 * Server ids of the photos, at the same positions as urls; when it is empty, like, report and
	 * delete do nothing.
	 */
	private ArrayList<Integer> mids;
	/**
	 * Zero-based page to open first; the indicator shows it as index+1.
	 */
	private int index;
	/**
	 * Owner of the photos; the delete button stays visible only when its uid matches the logged-in
	 * user.
	 */
	private UserModel touser;
	private TextView indicator;
	private UrlPagerAdapter pagerAdapter;
	private GalleryViewPager galleryViewPager;
	private View likeLayout,downloadLayout,reportLayout,delLayout;
	/**
	 * No-argument constructor, which Android needs in order to re-create the fragment; the saved
	 * arguments are restored on it.
	 */
	public ViewPhotoFragment(){
	}

	/**
	 * Stores the bundle as the fragment's arguments, so onCreate can read urls, mids, index and
	 * touser through getArguments().
	 */
	public ViewPhotoFragment(Bundle bundle){
		setArguments(bundle);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All inputs are read here, before the view exists, because onViewCreated uses urls, index
		// and touser. A missing list key gives null, and a missing index gives 0.
		this.bundle = getArguments();
		urls = bundle.getStringArrayList("urls");
		mids = bundle.getIntegerArrayList("mids");
		index = bundle.getInt("index");
		touser = (UserModel) bundle.getSerializable("touser");
		

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		indicator = (TextView) view.findViewById(R.id.indicator);
		likeLayout = view.findViewById(R.id.like_layout);
		downloadLayout = view.findViewById(R.id.download_layout);
		reportLayout = view.findViewById(R.id.report_layout);
		delLayout = view.findViewById(R.id.del_layout);
		// The owner's numeric uid is compared as text, ignoring case, with the logged-in user's
		// id; on a mismatch the delete button is removed from the layout.
		if(!String.valueOf(touser.getUid()).equalsIgnoreCase(SolraLixSnakeApp.user.getId())){
			delLayout.setVisibility(View.GONE);
		}
		pagerAdapter = new UrlPagerAdapter(getActivity(), urls);
		galleryViewPager = (GalleryViewPager) view.findViewById(R.id.viewer);
		galleryViewPager.setOffscreenPageLimit(1);
		galleryViewPager.setAdapter(pagerAdapter);
		galleryViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the indicator one-based, so position 0 of 5 shows 1/5. It also resets the
				// like icon to unliked, because the red icon belongs only to the page that was
				// just liked.
				indicator.setText((position+1)+"/"+urls.size());
				((ImageView)((likeLayout).findViewById(R.id.like))).setImageResource(R.drawable.photo_like);
					
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// Sets the indicator text directly as well, rather than relying on the page-change
		// listener for the starting page.
		galleryViewPager.setCurrentItem(index);
		indicator.setText((index+1)+"/"+urls.size());
		setButtonLayout();
	}
	/**
	 * Wires the four action buttons; each one acts on the page that is current when it is clicked,
	 * not on the starting index.
	 */
	private void setButtonLayout(){
		likeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doLikePic();
			}
		});
		((ImageView)((likeLayout).findViewById(R.id.like))).setImageResource(R.drawable.photo_like);
		downloadLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The save runs on a new thread, off the UI thread; the current item is read when
				// that thread runs.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Utils.saveImageToLocalDir(SolraLixSnakeApp.app, urls.get(galleryViewPager.getCurrentItem()));
					}
				}).start();
			}
		});
		reportLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(mids.isEmpty()){
					return;
				}
				// Opens a single-choice dialog with the current photo's id as text, the fixed
				// value 30 and the hosting activity.
				DialogMag.showSingleChioceDlg(String.valueOf(mids.get(galleryViewPager.getCurrentItem())), 30, getActivity(), false);
			}
		});
		delLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doDelPic();
			}
		});
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout params are not applied to the root
		// view.
		View  view = inflater.inflate(R.layout.photo_view_fragment, null);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}
	
	/**
	 * Likes the current photo; the icon turns red only after a status 200 reply, and failed or
	 * unparsable replies leave it unchanged.
	 */
	private void doLikePic(){
		if(mids.isEmpty()){
			return;
		}
		HashMap<String, String> requestData = new HashMap<String, String>();
		requestData.put("uid", SolraLixSnakeApp.user.getId());
		requestData.put("token", SolraLixSnakeApp.user.getToke());
		requestData.put("id", String.valueOf(mids.get(galleryViewPager.getCurrentItem())));
		requestData.put("type", "4");
		requestData.put("count", "1");
		String url = ServerStub.buildURL(requestData, "http://api.singapp.example/app/star/likeact.json");
		StringRequest myReq = new StringRequest(Request.Method.GET, url, 
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject resObj = new JSONObject(response);
					int status = resObj.optInt("status");
					// Any other status, or a reply with no status field (optInt gives 0), is
					// ignored without any message.
					if(status==200){
						Toast.makeText(SolraLixSnakeApp.app, "喜欢了", 1).show();
						((ImageView)((likeLayout).findViewById(R.id.like))).setImageResource(R.drawable.photo_like_red);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		// Tagged with mRequestGroup, the tag that every request in this fragment uses, before it
		// joins the shared queue.
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
	
	/**
	 * Deletes the current photo on the server and, on status 200, also from the local lists.
	 */
	private void doDelPic(){
		if(mids.isEmpty()){
			return;
		}
		// Captures the position at click time, so the reply removes this entry even if the user
		// has swiped in the meantime.
		final int index = galleryViewPager.getCurrentItem();
		HashMap<String, String> requestData = new HashMap<String, String>();
		requestData.put("uid", SolraLixSnakeApp.user.getId());
		requestData.put("token", SolraLixSnakeApp.user.getToke());
		requestData.put("mids", String.valueOf(mids.get(index)));
		String url = ServerStub.buildURL(requestData, "http://api.singapp.example/app/ising/delalbum.json");
		StringRequest myReq = new StringRequest(Request.Method.GET, url, 
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject resObj = new JSONObject(response);
					int status = resObj.optInt("status");
					if(status==200){
						Toast.makeText(SolraLixSnakeApp.app, "删除成功", 1).show();
						// Both lists lose the same position, which keeps them aligned; because
						// index is a primitive int, mids.remove picks remove-by-position, not
						// remove-by-value.
						urls.remove(index);
						mids.remove(index);
						pagerAdapter.notifyDataSetChanged();
						// Move to the neighbouring photo once the pager has refreshed
						galleryViewPager.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// After the last page is deleted, the old index is past the end,
								// so the previous page is shown. For example, with 3 photos and
								// index 2 deleted, the size becomes 2, 2 > 1, and page 1 shows as
								// 2/2.
								if(index>urls.size()-1){
									galleryViewPager.setCurrentItem(index-1);
								}else{
									galleryViewPager.setCurrentItem(index);
								}
								// An empty list shows 0/0 instead of a one-based position.
								indicator.setText((urls.isEmpty()?0:galleryViewPager.getCurrentItem()+1)+"/"+urls.size());
								
							}
						}, 100);
						// The local broadcast carries only the update_photos action and no extras.
						Intent intent = new Intent("com.solralix.snake.update_photos.action");
						LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
}
