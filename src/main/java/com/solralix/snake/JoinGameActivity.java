package com.solralix.snake;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.solralix.snake.entity.GameModel;
import com.solralix.snake.fragments.SingHomeFragment;

/**
 * Entering a contest, or challenging a sing in it: the sing flow (pick a song, record, publish)
 * for the contest in the "game_model" extra, against the sing in "chg_to_sid" when given. Without
 * extras it is the plain sing flow. The contest and the challenged sing are handed to
 * PublishActivity through SolraLixSnakeApp.currentGameInfo/currentChgToSid while this screen is
 * under it; a publish closes this screen (PubulishReceiverActivity).
 */
public class JoinGameActivity extends PubulishReceiverActivity {

	private GameModel gameModel;
	private long chgToSid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.join_game_activity);
		Intent intent = getIntent();
		gameModel = (GameModel) intent.getSerializableExtra("game_model");
		chgToSid = intent.getLongExtra("chg_to_sid", 0);
		// SingHomeFragment reads "game_model" (and "local_songs") from its arguments.
		Fragment fragment = SingHomeFragment.newInstance();
		fragment.setArguments(intent.getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on each return, in case another contest screen has been opened meanwhile.
		SolraLixSnakeApp.currentGameInfo = gameModel;
		SolraLixSnakeApp.currentChgToSid = chgToSid;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Later publishes from the Sing tab must not land in this contest.
		if (SolraLixSnakeApp.currentGameInfo == gameModel) {
			SolraLixSnakeApp.currentGameInfo = null;
			SolraLixSnakeApp.currentChgToSid = 0;
		}
	}
}
