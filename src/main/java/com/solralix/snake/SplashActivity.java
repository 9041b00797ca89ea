/*
 * Shows the splash layout and calls SolraLixSnakeApp.getInitSquare with a fresh tag object. Unless
 * the fromnotice extra is true, a thread then waits about two seconds before opening HomeActivity
 * with FLAG_ACTIVITY_CLEAR_TOP and finishing.
 */
package com.solralix.snake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class SplashActivity extends Activity {
	public static final int GO_GAME = 99, GO_PLAY = 100, GO_HOME = 110;
	protected boolean _active = true;
	protected int _splashTime = 2000;
	public int goType;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		SolraLixSnakeApp.getInitSquare(new Object());

		boolean fromnotice = getIntent()
				.getBooleanExtra("fromnotice", false);
		
		
		// With fromnotice true no timer starts, so the screen does not move on by itself.
		if(!fromnotice){
			Thread splashTread = new Thread() {
				@Override
				public void run() {
					try {
						int waited = 0;
						// Polls in 100 ms steps, so 20 steps reach the _splashTime of 2000. A
						// false _active ends the wait early.
						while (_active && (waited < _splashTime)) {
							sleep(100);
							if (_active) {
								waited += 100;
							}
						}
					} catch (InterruptedException e) {
						e.toString();
					} finally {
						// Runs in finally, so an interrupt still leads to HomeActivity, and the
						// screen change is posted to the UI thread.
						SplashActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(SolraLixSnakeApp.app,
										HomeActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
						});
					}
				}
			};
			splashTread.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The empty body swallows Back so the splash cannot be left early.
	 */
	@Override
	public void onBackPressed() {

	}

}
