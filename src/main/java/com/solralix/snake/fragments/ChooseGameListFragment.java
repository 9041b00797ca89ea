package com.solralix.snake.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.adapter.ChooseGameAdapter;
import com.solralix.snake.data.AllGamesData;
import com.solralix.snake.entity.GameModel;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.dLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the contests a sing can be published into. A tap returns the chosen GameModel to the
 * caller (PublishActivity, request CHOOSEGAME) as the extra "game" with RESULT_OK.
 */
public class ChooseGameListFragment extends BaseFragment {

	private ListView mListView;
	private ChooseGameAdapter mAdapter;
	private ArrayList<GameModel> games = new ArrayList<GameModel>();

	public ChooseGameListFragment() {
	}

	public ChooseGameListFragment(Bundle bundle) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.choosegame_fragment, null);
		((TextView) view.findViewById(R.id.title)).setText("选择比赛");
		mListView = (ListView) view.findViewById(R.id.listview);
		mAdapter = new ChooseGameAdapter(games, getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent data = new Intent();
				data.putExtra("game", games.get(position));
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			}
		});
		getGames();
		return view;
	}

	private void getGames() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		String url = Constants.buildURL(params, Constants.GETOPTIONGAMES);
		dLog.d("url", url);
		StringRequest myReq = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null && !response.equals("")) {
							AllGamesData data = new AllGamesData(response);
							data.parse();
							games.clear();
							games.addAll(data.getGames());
							mAdapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dLog.e("vollery", "error:" + ChooseGameListFragment.class.getSimpleName());
						Toast.makeText(SolraLixSnakeApp.app, R.string.network_exception,
								Toast.LENGTH_SHORT).show();
					}
				});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
}
