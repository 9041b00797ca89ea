/*
 * Lets the user type a contest request and, when the OK button is tapped, POSTs it as a form
 * through the app-wide Volley queue. onCreateView inflates the layout, keeps the text field in
 * inputText and wires the button. The click handler checks the text, then builds a StringRequest
 * whose getParams reads inputText again when the body is built. The outcome is reported with
 * toasts, and the logged-in user held by SolraLixSnakeApp supplies the credentials.
 */
package com.solralix.snake.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.data.BaseJsonData;

import java.util.HashMap;
import java.util.Map;

public class CreateGameFragment extends BaseFragment{
	
	EditText inputText;

	public CreateGameFragment(){
	}

	public CreateGameFragment(Bundle bundle){
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.create_game_fragment, null);
		inputText = (EditText) v.findViewById(R.id.create_game_text);
		v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Input made only of whitespace counts as empty, so "   " shows the prompt toast
				// instead of sending a request.
				if(inputText.getText()!=null&&inputText.getText().toString().trim().length()>0){
					StringRequest myReq = new StringRequest(Request.Method.POST, "http://api.service.example/api/contest/advice.json", 
			                new Response.Listener<String>(){
			  		     	    @Override
			  		     	    public void onResponse(String response) {
			  		     	    	// A null or empty body shows no toast at all; otherwise
			  		     	    	// BaseJsonData decides, and only status 200 shows the first
			  		     	    	// message.
			  		     	    	if(response!=null&&!response.equals("")){
			  		     	    		BaseJsonData data = new BaseJsonData(response);
			  		     	    		data.parseBaseJsonData();
			  		     	    		if(data.getStatus()==200){
			  		     	    			Toast.makeText(SolraLixSnakeApp.app, "已功能提交申请!", Toast.LENGTH_SHORT).show();
			  		     	    		}else{
			  		     	    			Toast.makeText(SolraLixSnakeApp.app, "提交申请失败!", Toast.LENGTH_SHORT).show();
			  		     	    		}
			  						}
			  		     	        }
			  		     	    }, 
			  		     	    
			  		     	    new Response.ErrorListener() {
			  		     	        @Override
			  		     	        public void onErrorResponse(VolleyError error) {
			  		     	        	// Transport errors show the same message as a non-200
			  		     	        	// status.
			  		     	        	Toast.makeText(SolraLixSnakeApp.app, "提交申请失败!", Toast.LENGTH_SHORT).show();
			  		     	        	
			  								
			  						}
			  		     	    }){
			  		     		
			  		     		@Override
			  		     		protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
			                        HashMap<String, String> map = new HashMap<String, String>();
			                        // uid and token are sent together only when the user id is
			                        // non-empty; otherwise the form carries just type and content.
			                        if(!TextUtils.isEmpty(SolraLixSnakeApp.user.getId())){
			                        	map.put("uid", SolraLixSnakeApp.user.getId());
			                            map.put("token", SolraLixSnakeApp.user.getToke());
			                        }
			                        map.put("type", "0");
			                        map.put("content", inputText.getText().toString());
			                        
			                        
			                        return map;
			                    };
			  		     	    
			  		     	};
			  		     	// The request is tagged with mRequestGroup, inherited from
			  		     	// BaseFragment, before it joins the shared queue.
			  		     	myReq.setTag(mRequestGroup);
			  				SolraLixSnakeApp.queue.add(myReq);
				}else{
					Toast.makeText(SolraLixSnakeApp.app, "请输入比赛申请", Toast.LENGTH_SHORT).show();
				}
			}
		});
		inputText = (EditText) v.findViewById(R.id.create_game_text);
		return v;
	}

}
