/*
 * Lets the user link or unlink QQ, Sina and Renren accounts with three checkboxes. Initial state
 * is read once from SharedPreferences named by the user id, or from the user object's own flags.
 * Tapping a checked row calls setBind with false and unchecks it. Tapping an unchecked row starts
 * that network's login flow in bind mode, and bindOk ticks the box once binding succeeds.
 */
package com.solralix.snake;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.solralix.snake.entity.AdminInfo;

public class BindActivity extends LoginableActivity{
	
	private CheckBox qq;
	private CheckBox sina;
	private CheckBox renren;
	
	private View qqView;
	private View sinaView;
	private View renrenView;
	
	private SharedPreferences sp;
	boolean bindQQ;
	boolean bindSina;
	boolean bindRenren;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_activity);
		qq = (CheckBox)findViewById(R.id.qq_check);
		sina = (CheckBox)findViewById(R.id.sina_check);
		renren = (CheckBox)findViewById(R.id.renren_check);
		qqView = findViewById(R.id.qq);
		sinaView = findViewById(R.id.sina);
		renrenView = findViewById(R.id.renren);
		sp = SolraLixSnakeApp.app.getSharedPreferences(SolraLixSnakeApp.user.getId(), Activity.MODE_PRIVATE);
    	bindQQ = sp.getBoolean("qq_bind", false);
    	bindSina = sp.getBoolean("sina_bind", false);
    	bindRenren = sp.getBoolean("renren_bind", false);

		
		// A box starts checked if either the stored flag or the user's own flag is set.
		if(bindQQ || SolraLixSnakeApp.user.isHasQQ())qq.setChecked(true);
		if(bindSina || SolraLixSnakeApp.user.isHasSina())sina.setChecked(true);
		if(bindRenren || SolraLixSnakeApp.user.isHasRenren())renren.setChecked(true);
		
		qqView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(qq.isChecked()){
					// setBind uses the same index codes as bindOk: 0 for Sina, 1 for QQ, 2 for
					// Renren.
					SolraLixSnakeApp.app.setBind(1, false);
					qq.setChecked(false);
				}else{
					qqLogin(true).onClick(qq);
				}
			}
		});
		
		sinaView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(sina.isChecked()){
					SolraLixSnakeApp.app.setBind(0, false);
					sina.setChecked(false);
				}else{
					sinaLogin(true).onClick(sina);
				}
			}
		});
		
		renrenView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!renren.isChecked()){
					renrenLogin(true).onClick(renren);
				}else{
					SolraLixSnakeApp.app.setBind(2, false);
					renren.setChecked(false);
				}
			}
		});
	}
	
	@Override
	protected void loginOk(int snsid,AdminInfo admin){
		// Replaces the global user before the parent runs, so whatever the parent does already
		// sees the new account.
		SolraLixSnakeApp.user = admin;
		super.loginOk(snsid, admin);
	}
	
	@Override
	protected void bindOk(int type) {
		super.bindOk(type);
		switch(type){
		case 0:	
			sina.setChecked(true);
			break;
		case 1:	
			qq.setChecked(true);
			break;
		case 2:	
			renren.setChecked(true);
			break;
		}
	}
	
	@Override
	
	protected void onPostResume() {
		super.onPostResume();
	}
}
