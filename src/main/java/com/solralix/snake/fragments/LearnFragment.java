/*
 * Hosts two tabs, recommended learning content and a topic list, and swaps the matching child
 * fragment into a single container when a tab is tapped. currFragmentPosition records the selected
 * tab, so tapping it again does nothing. Each switch also recolors both tabs. onCreateView selects
 * the first tab by simulating a click before returning the view.
 */
package com.solralix.snake.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solralix.snake.R;
import com.solralix.snake.learnsing.fragments.LearnSingRecFragment;
import com.solralix.snake.learnsing.fragments.TopicListFragment;

public class LearnFragment extends Fragment {

	public static LearnFragment newInstance(){
		LearnFragment learnFragment=new LearnFragment();
		
		return learnFragment;
	}

	private TextView learnSingRecTab;
	private TextView learnSingSpeTab;
	
	/**
	 * 0 means no tab is selected yet, 1 the recommendation tab and 2 the topic tab.
	 */
	private int currFragmentPosition=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.learn_fragment, null);
		
		learnSingRecTab=(TextView) view.findViewById(R.id.learnsing_rec);
		learnSingSpeTab=(TextView) view.findViewById(R.id.learsing_spe);
		
		learnSingRecTab.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currFragmentPosition!=1){
					addFragment(LearnSingRecFragment.newInstance(true), "");
					currFragmentPosition=1;
					
					learnSingRecTab.setBackgroundColor(0xffda362a);
					learnSingRecTab.setTextColor(Color.WHITE);
					
					// 0xda362a has an alpha of zero, so the inactive tab's background is fully
					// transparent, while the active tab uses the opaque 0xffda362a.
					learnSingSpeTab.setBackgroundColor(0xda362a);
					learnSingSpeTab.setTextColor(0xff242424);
				}
			}
		});
		
		learnSingSpeTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currFragmentPosition!=2){
					addFragment(TopicListFragment.newInstance(), "");
					currFragmentPosition=2;
					
					learnSingRecTab.setBackgroundColor(0xda362a);
					learnSingRecTab.setTextColor(0xff242424);
					
					learnSingSpeTab.setBackgroundColor(0xffda362a);
					learnSingSpeTab.setTextColor(Color.WHITE);
				}
			}
		});
		
		// performClick runs the listener at once, so after this line the position is 1 and the
		// recommendation tab is highlighted.
		learnSingRecTab.performClick();
		addFragment(LearnSingRecFragment.newInstance(true), "");
		return view;
	}
	
	/**
	 * replace removes whatever child is in the container. With no back stack entry, Back does not
	 * return to the previous tab. commitAllowingStateLoss avoids the exception a plain commit
	 * throws after the state has been saved.
	 */
	private void addFragment(Fragment fragment,String fname){
		FragmentManager fm=getChildFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.popanim_in, R.anim.no_anim);
		transaction.disallowAddToBackStack();
		transaction.replace(R.id.learnsing_container, fragment,fname);
		transaction.commitAllowingStateLoss();
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
