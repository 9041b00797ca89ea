/*
 * Runs an action behind login. If the user is logged in, l runs at once with a null view.
 * Otherwise LoginActivity is started, and both callbacks are parked in static fields for the login
 * flow to read.
 */
package com.solralix.snake.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.LoginActivity;

public class LoginHelper {
	
	
	/**
	 * Passes no failure callback.
	 */
	public static void login(Activity ctx,View.OnClickListener l){
		login(ctx, l,null);
	}
	
	
	public static void login(Activity ctx,View.OnClickListener l,View.OnClickListener errl){
		dLog.i("login", "test is false");
		if (!SolraLixSnakeApp.user.hasLogin()) {
			Intent intent = new Intent(ctx, LoginActivity.class);
			ctx.startActivity(intent);
			
			// Only one pending pair is held, so a second call before login finishes replaces the
			// first pair.
			LoginHelper.pendingOnLoginFailed = errl;
			LoginHelper.pendingOnLogin = l;
			
		} else {
			// l must not be null here; the view argument is always null.
			l.onClick(null);
		}
	}
	
	
	public static View.OnClickListener pendingOnLoginFailed;
	
	public static View.OnClickListener pendingOnLogin;
	
	public static View.OnTouchListener t;
	
}
