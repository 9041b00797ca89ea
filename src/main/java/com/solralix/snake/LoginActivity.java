/*
 * Login screen with QQ, Sina and Renren buttons, each wired to the base class login flow once the
 * layout is set. On success, the returned account becomes the global user and is saved before the
 * base class handles the rest.
 */
package com.solralix.snake;

import android.os.Bundle;

import com.solralix.snake.entity.AdminInfo;

public class LoginActivity extends LoginableActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		findViewById(R.id.qq).setOnClickListener(qqLogin(false));
		findViewById(R.id.sina).setOnClickListener(sinaLogin(false));
		findViewById(R.id.renren).setOnClickListener(renrenLogin(false));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void loginOk(int snsid, AdminInfo adminInfo) {
		SolraLixSnakeApp.user=adminInfo;
		SolraLixSnakeApp.saveAccount(SolraLixSnakeApp.accountsp, SolraLixSnakeApp.user);
		super.loginOk(snsid, adminInfo);
	}
}
