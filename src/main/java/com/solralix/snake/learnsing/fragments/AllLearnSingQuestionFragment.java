/*
 * Hosts two child lists in one container, LearnSingRecFragment and WaitAnswerFragment, and
 * switches between them with two tab labels. Both children are added once in onCreateView and are
 * afterwards only hidden or shown, so each one keeps its state while the other is on screen.
 * currFragmentPosition records the visible tab (1 for the resolved list, 2 for the waiting list),
 * so a click on the tab already shown does nothing.
 */
package com.solralix.snake.learnsing.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solralix.snake.R;

public class AllLearnSingQuestionFragment extends android.support.v4.app.Fragment {

	LearnSingRecFragment reslovedFragment;
	private TextView reslovedQuestion,waitAnswerQuestion;
	WaitAnswerFragment waitAnswerFragment;

	private int currFragmentPosition=1;
	public AllLearnSingQuestionFragment() {
		super();
	}

	/**
	 * The bundle is ignored; this behaves like the no-argument constructor.
	 */
	public AllLearnSingQuestionFragment(Bundle bundle) {
		super();

	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.all_recommend_tab, null);
		reslovedQuestion = (TextView) view.findViewById(R.id.resloved_learnsing_list);
		waitAnswerQuestion = (TextView) view.findViewById(R.id.waiting_answer_list);
		reslovedQuestion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currFragmentPosition==1){
					return;
				}
				currFragmentPosition = 1;
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				// Hides both children before showing the chosen one, so the transaction is correct
				// whichever child was visible.
				ft.hide(reslovedFragment);
				ft.hide(waitAnswerFragment);
				ft.show(reslovedFragment);
				ft.commitAllowingStateLoss();
                // In these colours the high byte is alpha: 0xffda362a is opaque, while 0xda362a is
                // fully transparent, so the inactive tab shows no background.
                reslovedQuestion.setBackgroundColor(0xffda362a);
                reslovedQuestion.setTextColor(Color.WHITE);
                waitAnswerQuestion.setBackgroundColor(0xda362a);
                waitAnswerQuestion.setTextColor(0xff242424);

			}
		});
		waitAnswerQuestion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currFragmentPosition==2){
					return;
				}
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.hide(reslovedFragment);
				ft.hide(waitAnswerFragment);
				ft.show(waitAnswerFragment);
				ft.commitAllowingStateLoss();
				currFragmentPosition = 2;
                reslovedQuestion.setBackgroundColor(0xda362a);
                reslovedQuestion.setTextColor(0xff242424);
                waitAnswerQuestion.setBackgroundColor(0xffda362a);
                waitAnswerQuestion.setTextColor(Color.WHITE);
			}
		});
		// currFragmentPosition starts at 1, so this click returns at its first check and never
		// reaches the fragments, which are still null here.
		reslovedQuestion.performClick();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Fields outlive the view, so children added by an earlier onCreateView are removed before
		// new ones are added to the same container.
		if (reslovedFragment != null) {
			transaction.remove(reslovedFragment);
		}
		if (waitAnswerFragment != null) {
			transaction.remove(waitAnswerFragment);
		}
		// Passing false builds the paged variant of the list, which has no footer link back to
		// this screen.
		reslovedFragment = LearnSingRecFragment.newInstance(false);
		waitAnswerFragment = WaitAnswerFragment.newInstance();
		transaction.setCustomAnimations(R.anim.popanim_in,R.anim.no_anim);
		transaction.add(R.id.learnsing_container, reslovedFragment);
		transaction.add(R.id.learnsing_container, waitAnswerFragment);
		// The waiting list starts hidden, which matches currFragmentPosition 1.
		transaction.hide(waitAnswerFragment);
		transaction.show(reslovedFragment);
		transaction.commitAllowingStateLoss();
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
