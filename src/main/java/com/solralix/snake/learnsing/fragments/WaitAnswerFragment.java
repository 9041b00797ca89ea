/*
 * Lists questions awaiting answers, with pull-to-refresh, paging driven by scrolling, and a panel
 * for posting a new question. request fetches 20 items from offset start through Volley and parses
 * the JSON into the shared questions list that WaitAnswerAdapter displays. The loading flag stops
 * the scroll listener from sending a second page request while one is pending. The ask button
 * opens the input panel, whose submit path goes through LoginHelper.login before askRequest sends
 * the text and closeQuestion hides the panel and keyboard.
 */
package com.solralix.snake.learnsing.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.adapter.WaitAnswerAdapter;
import com.solralix.snake.entity.SingQuestion;
import com.solralix.snake.fragments.BaseFragment;
import com.solralix.snake.fragments.DynamicMessageFragment;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.LoginHelper;
import com.solralix.snake.utils.dLog;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaitAnswerFragment extends BaseFragment {
	PullToRefreshListView refreshListView;
	ListView mListView;
	WaitAnswerAdapter mAdapter;
	/**
	 * Shared with WaitAnswerAdapter by reference, so changes here show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<SingQuestion> questions = new ArrayList<SingQuestion>();
	/**
	 * True from the moment a list request is queued until its success or error callback runs.
	 */
	private boolean loading;
	View askQuestion, headerView;
	View askQuestionLayout, closeQuestionLayout, submitQuestion;
	EditText questionContent;

	public static WaitAnswerFragment newInstance() {
		WaitAnswerFragment fragment = new WaitAnswerFragment();
		return fragment;
	}

	@Override
	public void onDestroyView() {
		refreshListView.onRefreshComplete();
		mAdapter.destoryAdapter();
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.learnsing_rec_fragment, null);
		askQuestionLayout = view.findViewById(R.id.ask_question_layout);
		askQuestion = view.findViewById(R.id.ask_question);
		askQuestion.setVisibility(View.VISIBLE);
		askQuestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initQuestionLayout();
			}
		});
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.learnsing_reclist);

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						request(false, 0);
					}
				});
		mListView = refreshListView.getRefreshableView();
		headerView = inflater.inflate(R.layout.ask_question_header, null);
		// The header is added before setAdapter and cannot be selected; it counts toward the
		// ListView's item count, which the scroll check below relies on.
		mListView.addHeaderView(headerView, null, false);
		mAdapter = new WaitAnswerAdapter(inflater, questions, getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once scrolling stops at the end and a full page is shown
				if (scrollState == SCROLL_STATE_IDLE && !loading
						&& view.getLastVisiblePosition() >= view.getCount() - 1
						&& questions.size() >= 20) {
					// With one header and 20 questions the count is 21, so reaching position 20
					// while idle requests offset 20; with fewer than 20 questions, paging never
					// starts.
					request(true, questions.size());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		request(false, 0);
		return view;
	}

	private void request(final boolean loadMore, final int start) {
		// Set before queuing so the scroll listener cannot start a second load while this one is
		// in flight.
		loading = true;
		StringRequest myReq = new StringRequest(Request.Method.GET, getUrl(start),
				new Response.Listener<String>() {
					public void onResponse(final String response) {
						refreshListView.onRefreshComplete();
						// Reset before parsing, so a malformed response still lets paging resume.
						loading = false;
						try {
							// On refresh the list is emptied and the adapter is told at once, so
							// an empty or unparsable reply leaves an empty list instead of stale
							// rows.
							if (!loadMore) {
								questions.clear();
								mAdapter.notifyDataSetChanged();
							}
							// Items are read from attachment.list; a missing attachment, a missing
							// list or an empty list adds nothing.
							JSONObject json = new JSONObject(response)
									.optJSONObject("attachment");
							if (json != null) {
								JSONArray array = json.optJSONArray("list");
								if (array != null && array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										SingQuestion sq = new SingQuestion();
										// Each element is parsed by SingQuestion.fillThis and
										// appended in the order the server returned it.
										sq.fillThis(array.optJSONObject(i));
										questions.add(sq);
									}
									mAdapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						refreshListView.onRefreshComplete();
						loading = false;
						dLog.e("vollery", "error:"
								+ DynamicMessageFragment.class.getSimpleName());
					}
				});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}

	/**
	 * Same paging query as a refresh: the user's id and token, start as the row offset and a page
	 * size of 20, plus a fixed mtfs value.
	 */
	private String getUrl(int start) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("start", String.valueOf(start));
		params.put("size", String.valueOf(20));
		params.put("mtfs", "200-102,300-200,300-250");
		String url = Constants
				.buildURL(
						params,
						"http://api.service.example/app/squestion/doings.json");
		return url;
	}

	/**
	 * Shows the ask panel; its child views are looked up once and cached, while the click
	 * listeners are set again on every open, replacing the earlier ones.
	 */
	private void initQuestionLayout() {
		askQuestionLayout.setVisibility(View.VISIBLE);
		if (closeQuestionLayout == null)
			closeQuestionLayout = askQuestionLayout
					.findViewById(R.id.close_comment);
		if (submitQuestion == null)
			submitQuestion = askQuestionLayout.findViewById(R.id.submit_commnet);
		if (questionContent == null)
			questionContent = (EditText) askQuestionLayout
					.findViewById(R.id.comment_content);
		closeQuestionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeQuestion();

			}
		});
		submitQuestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The content check and the submit run inside the listener handed to
				// LoginHelper.login.
				LoginHelper.login(getActivity(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Empty text shows a toast and keeps the panel open; otherwise the text is
						// sent and the panel is closed, which also clears the input.
						if (TextUtils.isEmpty(questionContent.getText()))
							Toast.makeText(SolraLixSnakeApp.app, "请输入评论内容!",
									Toast.LENGTH_SHORT).show();
						else {
							askRequest(questionContent.getText().toString());
							closeQuestion();
						}

					}
				});
			}
		});
	}

	private void closeQuestion() {
		// Hides the panel, empties the input so the next open starts blank, and dismisses the
		// keyboard; initQuestionLayout must have run first, since questionContent is set there.
		askQuestionLayout.setVisibility(View.GONE);
		questionContent.setText("");
		hideInput();
	}

	/**
	 * Posts the question text as a GET parameter; a JSON reply with status 200 shows a success
	 * toast, any other status or a network error shows a failure toast, and unparsable JSON shows
	 * nothing.
	 */
	private void askRequest(String content) {
		StringRequest myReq = new StringRequest(Request.Method.GET,
				getAskUrl(content), new Response.Listener<String>() {
					public void onResponse(final String response) {
						try {
							if (new JSONObject(response).optInt("status") == 200) {
								Toast.makeText(SolraLixSnakeApp.app, "成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(SolraLixSnakeApp.app, "失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(SolraLixSnakeApp.app, "失败",
								Toast.LENGTH_SHORT).show();
					}
				});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}

	/**
	 * Sends the current user's id and token with the question content to the save endpoint, with
	 * the URL built by Constants.buildURL.
	 */
	private String getAskUrl(String content) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("content", content);
		String url = Constants
				.buildURL(
						params,
						"http://api.service.example/app/isquestion/save.json");
		return url;
	}

	private void hideInput(){
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asks the input method to hide only when it is active, using the input field's window
		// token.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(questionContent.getWindowToken(), 0);
		}
	}
}
