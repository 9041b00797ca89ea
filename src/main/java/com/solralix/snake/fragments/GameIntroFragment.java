/*
 * Shows the details of one contest picked by cid: a header image, the name and intro, a rules page
 * in a WebViewFragment, and a pager of masters in groups of three. onCreateView builds the views,
 * reads cid from the arguments and sends one detail request. Volley delivers the response to the
 * main thread, where it is parsed and passed to update(), which fills the views and the pager
 * pages. The arrow buttons step the pager, and the page listener hides an arrow at the first or
 * last page. An error response is ignored, and the views stay empty.
 */
package com.solralix.snake.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.adapter.GameMasterPagerAdapter;
import com.solralix.snake.data.GameDetailData;
import com.solralix.snake.entity.UserModel;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.dLog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class GameIntroFragment extends BaseFragment{

	private ImageView headface;
	private View masterLayout;
	private ViewPager masterPager;
	private GameMasterPagerAdapter masterPagerAdapter;
	private long cid;
	private TextView gameName;
	private TextView gameIntro;
	private ImageView leftArraw;
	private ImageView rightArraw;
	
	/**
	 * cid is stored both in the field and in the arguments; only the arguments survive when the
	 * system recreates the fragment.
	 */
	public static GameIntroFragment newInstance(long cid){
		GameIntroFragment fragment = new GameIntroFragment();
		fragment.cid = cid;
		Bundle args = new Bundle();
		args.putLong("cid", cid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.game_intro_fragment, null);
		headface = (ImageView) view.findViewById(R.id.game_image);
		masterLayout = view.findViewById(R.id.master_layout);
		masterPager = (ViewPager) view.findViewById(R.id.game_master_pager);
		leftArraw = (ImageView) view.findViewById(R.id.prev_page_master);
		rightArraw = (ImageView) view.findViewById(R.id.next_page_master);
		masterPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				if(pos==0)
					leftArraw.setVisibility(View.INVISIBLE);
				else
					leftArraw.setVisibility(View.VISIBLE);
				// groupMasters here is the field filled by update(). Before any data arrives its
				// size is 0, so the comparison is with -1 and never matches.
				if(pos==groupMasters.size()-1)
					rightArraw.setVisibility(View.INVISIBLE);
				else
					rightArraw.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		leftArraw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ViewPager clamps the index, so a click past either end leaves the page
				// unchanged.
				masterPager.setCurrentItem(masterPager.getCurrentItem()-1);
			}
		});
		rightArraw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				masterPager.setCurrentItem(masterPager.getCurrentItem()+1);
			}
		});
		gameName = (TextView) view.findViewById(R.id.game_name);
		gameIntro = (TextView) view.findViewById(R.id.game_intro);
		// The adapter starts with an empty list; update() appends pages to the adapter's own list
		// through getGroupMasters().
		masterPagerAdapter = new GameMasterPagerAdapter(getFragmentManager(), new ArrayList<ArrayList<UserModel>>());
		masterPager.setAdapter(masterPagerAdapter);
		// The argument value wins, and the field's value is used only as the default.
		if(getArguments()!=null)
			cid = getArguments().getLong("cid", cid);
		// A fresh detail request is sent each time the view is created.
		requestAllNewSings();
		return view;
	}
	
	private String getUrl(int ruleid){
		String url = "http://api.contest-host.example/app/contest/rule/"+ruleid+".html";
		dLog.d("url_get", url);
		return url;
	}
	
	private void requestAllNewSings() {
		// A plain StringRequest with no cache step. An empty body and every error are both
		// ignored.
		StringRequest myReq = new StringRequest(Request.Method.GET, getGameDetailUrl(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (response != null&&!response.equals("")) {
							GameDetailData data = new GameDetailData(response);
							data.parse();
							update(data);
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

	/**
	 * Mirrors the adapter's pages so onPageSelected can tell which page is the last one.
	 */
	ArrayList<ArrayList<UserModel>> groupMasters = new ArrayList<ArrayList<UserModel>>();
	private void update(GameDetailData data) {
		Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(data.getGameModel().getHmid(), 480, 480, 2, 80, "jpg")).placeholder(R.drawable.loadingimage).into(headface);
		gameName.setText(data.getGameModel().getgName());
		gameIntro.setText(data.getGameModel().getIntro());
		// Each update replaces the rules page in the container with one built from the contest's
		// rule id.
		addFragment(WebViewFragment.newInstance(getUrl(data.getGameModel().getRuidId())));
		final ArrayList<UserModel> masters = data.getMasters();
		// This local list shadows the field; it is built first and then appended to both the
		// adapter's list and the field.
		ArrayList<ArrayList<UserModel>> groupMasters = new ArrayList<ArrayList<UserModel>>();
		ArrayList<UserModel> temp = new ArrayList<UserModel>();
		if(masters!=null&&masters.size()>0){
			// split the masters into pages of three
			for(int i=0;i<masters.size();i++){
				if(temp.size()==3){
					groupMasters.add(temp);
					temp = new ArrayList<UserModel>();
				}
				temp.add(masters.get(i));
			}
			if(temp!=null&&temp.size()>0)
				groupMasters.add(temp);
			// addAll appends, so the pages add to whatever the adapter already holds.
			masterPagerAdapter.getGroupMasters().addAll(groupMasters);
			this.groupMasters.addAll(groupMasters);
			masterPagerAdapter.notifyDataSetChanged();
			masterLayout.setVisibility(View.VISIBLE);
			// The right arrow is shown only when there is more than one page.
			if(groupMasters.size()>1)
				rightArraw.setVisibility(View.VISIBLE);
		}else{
			masterLayout.setVisibility(View.GONE);
		}
	}
	
	private String getGameDetailUrl(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cid", String.valueOf(cid));
		String url = Constants.buildURL(params, "http://api.contest-host.example/app/contest/detail.json");
		dLog.d("url_get", url);
		return url;
	}
	
	/**
	 * The fragment goes into game_intro_container without a back-stack entry, so Back does not
	 * undo the replacement.
	 */
	private void addFragment(Fragment fragment){
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.popanim_in, R.anim.no_anim);
		transaction.replace(R.id.game_intro_container,fragment,"");
		transaction.commit();
	}

}
