/*
 * Shows an empty TextView, built from the application context, as the whole screen.
 */
package com.solralix.snake;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class TestDBActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(SolraLixSnakeApp.app);
		setContentView(tv);
	}
}
