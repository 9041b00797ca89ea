/*
 * Empty support fragment with a no-argument factory and no views or behavior of its own.
 */
package com.solralix.snake.fragments;

import android.support.v4.app.Fragment;

public class HotSingerRankFragment extends Fragment{
	
	public static HotSingerRankFragment newInstance(){
		HotSingerRankFragment f=new HotSingerRankFragment();
		return f;
	}

}
