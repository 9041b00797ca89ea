package com.solralix.snake;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.solralix.snake.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.snake.entity.SingModel;
import com.solralix.snake.fragments.PlayFragment;

import java.util.ArrayList;

/**
 * The player: shows PlayFragment for the sing in the "sing" extra.
 */
public class PlayActivity extends AnalyticBaseFragmentActivity {

	/**
	 * The play queue. Callers set it around startActivity (this screen reads it in onCreate, after
	 * their click handler has returned); PlayFragment walks it for previous/next and the playlist.
	 * It may be null when nothing is queued. The player copies it when it starts, and hands its
	 * fragment a copy of its own, so a caller's later clear() of this queue never reaches the list
	 * it was taken from, nor a player further down the stack.
	 */
	public static ArrayList<SingModel> sings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.stub_layout);
		SingModel sing = (SingModel) getIntent().getSerializableExtra("sing");
		if (sings != null) {
			sings = new ArrayList<SingModel>(sings);
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, PlayFragment.newInstance(sing, sings == null ? null : new ArrayList<SingModel>(sings))).commit();
	}
}
