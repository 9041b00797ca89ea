/*
 * Static helpers that forward a named analytics event, with or without a label, to MobclickAgent,
 * always passing the application object as context.
 */
package com.solralix.snake.Analytics;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.utils.dLog;
import com.umeng.analytics.MobclickAgent;

public class Analytic {
	
	private static final String LOGTAG = "Analytic";
	
	public static void onAnalyticEvent(String ev){
		MobclickAgent.onEvent(SolraLixSnakeApp.app, ev);
	}
	
	public static void onAnalyticEvent(String ev, String label){
		// Only the labelled variant writes a debug log line before reporting.
		dLog.d(LOGTAG, "ev:"+ev +"\t label:"+label);
		MobclickAgent.onEvent(SolraLixSnakeApp.app, ev, label);
	}
}
