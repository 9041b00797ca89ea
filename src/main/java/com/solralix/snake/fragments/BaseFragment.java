/*
 * Base for fragments that send requests through the app's shared Volley queue. onCreate gives each
 * instance its own tag object in mRequestGroup. Subclasses tag their requests with it, and
 * onDestroyView cancels every queued request carrying that tag. The other callbacks only log
 * lifecycle events.
 */
package com.solralix.snake.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.utils.dLog;

public class BaseFragment extends Fragment{

	public Object mRequestGroup;
	Fragment mCurrentFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Volley compares tags by the object itself, so a new Object per fragment makes cancelAll
		// affect only this fragment's requests.
		mRequestGroup = new Object();
		dLog.d("fragment life", getClass().getName() + " onCreate");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		dLog.d("fragment life", getClass().getName() + " onDetach");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		dLog.d("fragment life", getClass().getName() + " onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mRequestGroup != null) {
			// Runs after super.onDestroyView, so pending responses tagged by this fragment are
			// dropped once its view is gone.
			SolraLixSnakeApp.queue.cancelAll(mRequestGroup);
		}
		dLog.d("fragment life", getClass().getName() + " onDestoryView");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		dLog.d("fragment life", getClass().getName() + " onDestory");
	}
}
