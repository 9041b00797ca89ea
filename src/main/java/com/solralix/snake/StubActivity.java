/*
 * Hosts any fragment whose class arrives in the fragmentclass extra. onCreate keeps the class and
 * all intent extras, and onPostCreate builds the fragment reflectively and places it in the
 * container with a slide animation.
 */
package com.solralix.snake;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import java.lang.reflect.InvocationTargetException;

public class StubActivity extends FragmentActivity {

	private Bundle bundle;
	private Class<?> clazz;
	String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.stub_layout);
		bundle = getIntent().getExtras();
		// Must be present, since onPostCreate dereferences clazz with no null check.
		clazz = (Class<?>) getIntent().getSerializableExtra("fragmentclass");
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		try {
			// The class needs a public constructor taking a Bundle, the only one getConstructor
			// looks for. Any reflective failure is only printed, leaving the container empty.
			Fragment fragment = (Fragment) clazz.getConstructor(Bundle.class)
					.newInstance(bundle);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_left,
					R.anim.slide_out_left);
			// replace removes whatever fragment the container already holds.
			transaction.replace(R.id.container, fragment);
			transaction.commit();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

}
