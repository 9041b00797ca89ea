/*
 * Lists questions from a SingQuestion list in wait_answer_item rows, each with a same-ask button.
 * A question whose sameCount is positive shows a gray count label. Otherwise it shows a green
 * button whose click, after LoginHelper.login, calls request to send a Volley GET to the same-ask
 * endpoint. On success the count from the response attachment is stored in the question, and it is
 * written into the button if that button still belongs to the same position. All requests share
 * one lazily made tag object so destoryAdapter can cancel them.
 */
package com.solralix.snake.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.entity.SingQuestion;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.LoginHelper;
import com.solralix.snake.utils.dLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitAnswerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<SingQuestion> questions = new ArrayList<SingQuestion>();
	/**
	 * Created on the first request and used as the Volley tag for every request after it; it stays
	 * null if no request was sent.
	 */
	private Object mRequestGroup;
	private Context context;

	public WaitAnswerAdapter(LayoutInflater inflater,
			ArrayList<SingQuestion> questions, Context context) {
		this.inflater = inflater;
		this.questions = questions;
		this.context = context;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wait_answer_item, null);
			holder = new Holder();
			holder.content = (TextView) convertView
					.findViewById(R.id.question_content);
			holder.sameAsk = (TextView) convertView
					.findViewById(R.id.same_ask_question);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final SingQuestion question = questions.get(position);
		holder.content.setText(question.getContent());
		// A positive count shows a gray label such as "3问" with no click listener. A count of zero
		// or less shows the green label with an AskClickListener bound to this question's id and
		// position.
		if(question.getSameCount() > 0){
			holder.sameAsk.setBackgroundResource(R.drawable.gray_bg_shape);
			holder.sameAsk.setClickable(true);
			holder.sameAsk.setText(question.getSameCount() + "问");
			holder.sameAsk.setOnClickListener(null);
		}else{
			holder.sameAsk.setBackgroundResource(R.drawable.green_bg_shape);
			holder.sameAsk.setClickable(false);
			holder.sameAsk.setText("同问");
			holder.sameAsk.setOnClickListener(new AskClickListener(holder.sameAsk,String.valueOf(question.getId()),position));
		}
		// The position tag lets the response check whether this recycled TextView still shows the
		// same row before changing it.
		holder.sameAsk.setTag(position);
		return convertView;
	}

	/**
	 * Turns the button's clickability off while the request is in flight and back on in both the
	 * success and the error listener, so repeat taps can't stack requests.
	 */
	private void request(final TextView textView,String sqid,final int position) {
		if(textView!=null){
			textView.setClickable(false);
		}
		StringRequest myReq = new StringRequest(Request.Method.GET,
				getUrl(sqid), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if(textView!=null){
							textView.setClickable(true);
						}
						try {
							// Reads attachment.count. For example, a count of 4 is stored in
							// questions[position], and "4问" is shown only if the TextView's tag
							// still equals position, so a row reused for another question is left
							// alone. The model is updated either way so the next bind shows the
							// count.
							JSONObject json = new JSONObject(response).optJSONObject("attachment");
							if(json != null){
								int count = json.optInt("count");
								if(textView != null && Integer.valueOf(position).equals(textView.getTag())){
									textView.setBackgroundResource(R.drawable.gray_bg_shape);
									textView.setText(count+"问");
								}
								questions.get(position).setSameCount(count);
								Toast.makeText(SolraLixSnakeApp.app, "成功", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						if(textView!=null){
							textView.setClickable(true);
						}
						// Any network error only shows a failure toast, and the question keeps its
						// old count.
						Toast.makeText(SolraLixSnakeApp.app, "操作失败，请检查网络是否可用!", Toast.LENGTH_SHORT).show();
					}
				});
		if (mRequestGroup == null) {
			mRequestGroup = new Object();
		}
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}

	/**
	 * The query carries the session uid, token and question id; it is built by Constants.buildURL
	 * and logged through dLog.
	 */
	private String getUrl(String sqid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("sqid", sqid);
		String url = Constants.buildURL(params,
				"http://apiv5.service.example/api/isquestion/same.json");
		dLog.d("url", url);
		return url;
	}

	class Holder {
		TextView content;
		TextView sameAsk;
	}

	/**
	 * Cancels every pending same-ask request; it does nothing if no request was ever made.
	 */
	public void destoryAdapter() {
		if (mRequestGroup != null) {
			SolraLixSnakeApp.queue.cancelAll(mRequestGroup);
		}
	}
	
	/**
	 * Keeps the TextView, question id and position captured at bind time, so the click runs
	 * request for that question once login has finished.
	 */
	class AskClickListener implements View.OnClickListener{
		
		TextView textView;
		String sqid;
		int position;

		public AskClickListener(TextView textView,String sqid,int position){
			this.textView = textView;
			this.sqid = sqid;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			LoginHelper.login((Activity)context, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					request(textView,sqid,position);
				}
			});
		}
		
	}

}
