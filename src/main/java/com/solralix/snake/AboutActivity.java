/*
 * Shows an about screen in portrait with no title bar. It fills a string resource with the app
 * version, and with the user id once the user is registered. A button asks the application object
 * to check for an update, and Picasso fetches a QR code image from a URL held on the application
 * class.
 */
package com.solralix.snake;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class AboutActivity extends Activity{

	
	TextView versonNum;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.about);
        versonNum = (TextView)findViewById(R.id.verson_num);
        versonNum.setText(getString(R.string.verson_num).replace("$var", getVersionName()));
        View check = findViewById(R.id.check);
        check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SolraLixSnakeApp.app.getUpdate(AboutActivity.this);
			}
		});
        ImageView imageView = (ImageView) findViewById(R.id.qrcode);
        // The URL is stored as the view's tag before the load starts, so the view carries the
        // address it was asked to show.
        imageView.setTag(SolraLixSnakeApp.qrcodeurl);
        Picasso.with(SolraLixSnakeApp.app)
                .load(SolraLixSnakeApp.qrcodeurl)
                .into(imageView);
	}
	
	 /**
	  * Reads versionName for this package from the package manager. When getHasRegist is non-zero,
	  * the user id is appended in parentheses: version 2.1 and id 305 give 2.1(305). If the
	  * package lookup fails, the stack trace is printed and null is returned.
	  */
	 private String getVersionName() {
	        PackageManager packageManager = getPackageManager();
	        String version = null;
	        try {
	            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
	            version = packInfo.versionName;
	            if(SolraLixSnakeApp.user.getHasRegist() != 0x00){
		            version = version + "(" + SolraLixSnakeApp.user.getId() + ")";
	            }
	        } catch (NameNotFoundException e) {
	            e.printStackTrace();
	        }
	 	return version;

}
}
