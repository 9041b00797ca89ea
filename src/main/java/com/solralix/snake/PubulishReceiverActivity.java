/*
 * Base activity that closes itself when the local publish-complete broadcast arrives, the one
 * PublishActivity sends after a publish or share finishes; its receiver stays registered from
 * onCreate until onDestroy.
 */
package com.solralix.snake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.solralix.snake.Analytics.AnalyticBaseFragmentActivity;

public class PubulishReceiverActivity extends AnalyticBaseFragmentActivity {

    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.solralix.intent.ktv.publish")){
                finish();
            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered through the app-wide LocalBroadcastManager, so only broadcasts sent inside
        // this app reach it.
        LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(receiver, new IntentFilter("com.solralix.intent.ktv.publish"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(receiver);
    }
}
