/*
 * Sends a report to the server and shows the outcome as a short toast. doInBackground builds
 * request parameters from the logged-in user's id and token, the app id, and the id, type and
 * reportType given to the constructor. It then maps the JSON response status to a message string.
 * onPostExecute displays whatever string it receives, so it needs a context that is still valid
 * when it runs.
 */
package com.solralix.snake.oldtasks;

import android.content.Context;
import android.widget.Toast;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.oldmessage.tasks.AsyncTask;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class ReportTask extends AsyncTask<Void, Void, String>{

	private String id;
	private int type;
	private int reportType;
	private Context mContext;
	
	public ReportTask(String id, int type, Context mContext, int reportType) {
		this.id = id;
		this.type = type;
		this.mContext = mContext;
		this.reportType = reportType;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "https://api.example/app/ireport/report.json";
		// Reads the user from the static app field, so a user must be set before this runs or the
		// call throws.
		paras.put("uid", SolraLixSnakeApp.user.getId());
		paras.put("token", SolraLixSnakeApp.user.getToke());
		paras.put("appid", Constants.PID);
		paras.put("id", id);
		paras.put("type", String.valueOf(type));
		paras.put("rid", String.valueOf(reportType));
		
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), false);
		
		// Status 200 gives the success string and 201 gives a fixed already-reported message.
		// Anything else gives the failure string, including a null response or a missing status,
		// where optInt yields 0.
		if (json != null && json.optInt("status") == 200) {
			return SolraLixSnakeApp.app.getString(R.string.success);
		}else if(json != null && json.optInt("status") == 201){
			return "您的举报正在处理，无需重复举报！";
		}
		return SolraLixSnakeApp.app.getString(R.string.failed);
		
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Shows the message using the application context rather than the stored context directly.
		Toast.makeText(mContext.getApplicationContext(), result, Toast.LENGTH_SHORT).show();
	}

}
