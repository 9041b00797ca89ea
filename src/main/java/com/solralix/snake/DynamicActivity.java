/*
 * Hosts one fragment chosen at runtime. The caller puts a Class under fragmentclass in the intent
 * extras. onPostCreate builds it through a public constructor taking a Bundle, passing the whole
 * extras bundle, then swaps it into the container with a slide animation.
 */
package com.solralix.snake;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.solralix.snake.Analytics.AnalyticBaseFragmentActivity;

import java.lang.reflect.InvocationTargetException;

public class DynamicActivity extends AnalyticBaseFragmentActivity {
	
	private Bundle bundle;
	
	private Class<?> clazz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.dynamic_activity);
		bundle = getIntent().getExtras();
		clazz = (Class<?>)bundle.getSerializable("fragmentclass");
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		try {
			// If the class lacks a Bundle constructor or construction throws, the exception is
			// only printed and the container stays empty.
			Fragment sf = (Fragment) clazz.getConstructor(Bundle.class).newInstance(bundle);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_left, R.anim.slide_out_left);
			
			ft.replace(R.id.dynamic_fragment_container, sf);
			ft.commit();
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
