/*
 * Shows a user's album as a list of integer picture ids fetched from the server, and a tap either
 * returns the chosen id to the calling activity or opens a photo viewer. onCreate reads the target
 * user and the select flag from the arguments and registers a local broadcast receiver.
 * onViewCreated builds the list and loads data when items is empty. Pull-to-refresh and any ACTION
 * broadcast call getData(0) again. getData replaces the shared items list from the response's
 * "attachment" array, updates the title count and notifies the adapter built over that same list.
 * The receiver stays registered from onCreate to onDestroy, across any recreation of the view.
 */
package com.solralix.snake.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.adapter.PhotolistAdapter;
import com.solralix.snake.entity.UserModel;
import com.solralix.snake.utils.Constants;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择照片fragment
 *
 */
public class PhotolistFragment extends BaseFragment {

	/**
	 * Intent action that other code can broadcast through LocalBroadcastManager to make this
	 * fragment reload the album.
	 */
	public static final String ACTION = "com.solralix.snake.update_photos.action";
	/**
	 * Picture ids in display order; the adapter holds this same list object, so getData changes it
	 * in place rather than assigning a new list.
	 */
	private ArrayList<Integer> items = new ArrayList<Integer>();
	private BaseAdapter adapter;
	private XListView listView;
	private TextView title;
	private UserModel touser;
	/**
	 * True when the fragment is opened to pick a photo: a tap returns the id as a result instead
	 * of opening the viewer.
	 */
	private boolean select;
	private Bundle bundle;

	public PhotolistFragment() {
	}

	/**
	 * onCreate needs these arguments to hold a "touser" UserModel, because getData reads its uid.
	 */
	public PhotolistFragment(Bundle bundle) {
		setArguments(bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = getArguments();
		touser = (UserModel) bundle.getSerializable("touser");
		select = bundle.getBoolean("select");
		// Registered on the application context and paired with the unregister in onDestroy.
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(
				updateReceiver, new IntentFilter(ACTION));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(
				updateReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photolist_layout, null);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putIntegerArrayList("items", items);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		title = (TextView) view.findViewById(R.id.title);
		listView = (XListView) view.findViewById(R.id.listview);
		// Only pull-to-refresh is enabled; onLoadMore is empty, and every call to getData shown
		// here passes start 0.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				getData(0);
			}

			@Override
			public void onLoadMore() {
			}
		});

		adapter = new PhotolistAdapter(items);
		listView.setAdapter(adapter);
		// Skips the request when items already holds data, as when the view is rebuilt from the
		// back stack and the fragment instance kept its list.
		if (items.size() == 0) {
			getData(0);
		}
		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				if (select) {
					// List positions include header rows, so the header count is subtracted; with
					// one header, position 3 maps to items index 2.
					int hmid = items.get(position - listView.getHeaderViewsCount());
					Intent intent = new Intent();
					// The id is widened to long before it is stored, so the receiving activity
					// must read it with getLongExtra.
					intent.putExtra("hmid", (long) hmid);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}else {
					try {
						// One viewer URL is built per id in the same order as items, so an index
						// means the same photo in "urls" and "mids".
						ArrayList<String> urls = new ArrayList<String>();
						for (Integer one : items) {
							urls.add(Constants.getPictureUrl(one, 640, 640, 2, 80,
									"jpg"));
						}
						
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("urls", urls);
						bundle.putIntegerArrayList("mids", items);
						bundle.putInt("index", position - listView.getHeaderViewsCount());
						bundle.putSerializable("touser", touser);
						// 转到浏览界面
						Class cl = ViewPhotoFragment.class;
						Constructor<?> con;
						con = cl.getConstructor(Bundle.class);
						Fragment fragment = (Fragment) con.newInstance(bundle);
						
						FragmentManager fm = getFragmentManager();
						FragmentTransaction transaction = fm.beginTransaction();
						transaction.setCustomAnimations(R.anim.slide_left,
								R.anim.slide_out_left);
						transaction.replace(R.id.container, fragment);
						// The back-stack entry lets Back return from the viewer to this list.
						transaction.addToBackStack(null);
						transaction.commit();
					} catch (java.lang.InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	

	@Override
	public void onDestroyView() {
		// Clears any pending refresh or load-more state before the view is torn down.
		listView.stopRefresh();
		listView.stopLoadMore();
		super.onDestroyView();
	}

	/**
	 * Requests one page of the target user's album: start is the offset and the page size is
	 * Constants.DEFAULT_LIST_SIZE. The signed-in user's id and token are sent too. The tag lets
	 * the Volley queue cancel this request together with others tagged mRequestGroup.
	 */
	private void getData(int start) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("touid", String.valueOf(touser.getUid()));
		params.put("size", String.valueOf(Constants.DEFAULT_LIST_SIZE));
		params.put("start", String.valueOf(start));
		String url = Constants.buildURL(params, "http://api.snakesing.example/sing/getalbum.json");
		StringRequest myReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				// A null or empty body leaves the list unchanged; in both cases the indicators are
				// stopped below.
				if (null != response && !response.equals("")) {
					try {
						// getJSONArray throws before clear, so a malformed reply keeps the old
						// list. Otherwise the list is replaced rather than appended: an array [11,
						// 42] leaves items as [11, 42] and the title as 照片(2). optInt gives 0 for
						// any entry it cannot read as an int.
						JSONArray jsonArray = new JSONObject(response).getJSONArray("attachment");
						int len = jsonArray.length();
						items.clear();
						for (int i=0;i<len;i++) {
							items.add(jsonArray.optInt(i));
						}
						title.setText("照片("+len+")");
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error only the pull indicator is reset; the current list and title
				// stay as they were.
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
	
	/**
	 * Any broadcast with ACTION reloads the album from offset 0.
	 */
	BroadcastReceiver updateReceiver  = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			getData(0);
		}
	};

}
