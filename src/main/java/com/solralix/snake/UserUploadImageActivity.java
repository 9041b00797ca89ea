/*
 * Opens a context menu right after start that offers taking a photo or picking one from the album,
 * reports the chosen image by local broadcast, and closes. onCreate inflates an empty layout and
 * opens the menu on it after a short delay. onContextItemSelected starts the camera or album
 * through CameraUtil, stores type 300 and clears shouldFinish, so closing the menu does not end
 * the activity. onActivityResult wraps the returned image in an XFile with that type and a full
 * path and hands it to upLoadRecordFile, which broadcasts IMAGE_SELECTED_ACTION with the file
 * under "file". Most cancels and errors show a toast and finish.
 */
package com.solralix.snake;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.solralix.snake.entity.net.XFile;
import com.solralix.snake.utils.CameraUtil;
import com.solralix.snake.utils.Utils;
import com.solralix.snake.utils.dLog;

public class UserUploadImageActivity extends Activity{
	
	public static final String CHAT_IMAGE_ACTION = "com.solralix.snake.image.action";
	public static final String IMAGE_SELECTED_ACTION = "com.solralix.snake.image.selected";
	
	
	private XFile xFile;
	public boolean publish = false;
	/**
	 * Stays true until a menu item is chosen, so dismissing the menu without a choice finishes the
	 * activity.
	 */
	private boolean shouldFinish = true;
	private boolean isMe;
	CameraUtil cameraUtil;
	
	public static final int TAKE_ALBUM = 1;
	public static final int TAKE_PIC = 2;
	private Dialog waiting;
	private int type;

	
	private View view;
	private String menuTitle;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cameraUtil = new CameraUtil();
		view = getLayoutInflater().inflate(R.layout.empty,null);
		setContentView(view);
		// Posting on the view defers opening the menu until after onCreate returns; registering
		// only around the open call means the view has no context menu on a later long press.
		view.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				registerForContextMenu(view);
				openContextMenu(view);
				unregisterForContextMenu(view);
			}
		}, 100);
	}
	
	
	
	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		if(shouldFinish){
			finish();
		}
	}
	
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Finishes on the back key and still passes the event to the default handling.
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}



	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Replaces the anchor view and header title, then shows the same menu again.
	 */
	public void showChooser(ImageView view,String title,boolean isMe){
		this.view = view;
		menuTitle = title;
		this.isMe = isMe;
		registerForContextMenu(view);
		openContextMenu(this.view);
		unregisterForContextMenu(view);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(menuTitle);
		
		// 添加菜单项
		menu.add(0, 1,0,R.string.take_photo);
		menu.add(0, 2,0,R.string.my_album);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case 1:
			publish = false;
			cameraUtil.takePhoto(this, 300);
			// Kept so onActivityResult can stamp the new XFile with it.
			type = 300;
			break;
		case 2:
			publish = false;
			cameraUtil.albumPic(this, 300);
			type = 300;
			break;
		case 3:
			startMusicAlbumsActivity();
			
			break;

		}
		// Set for any chosen item, so closing the menu after a choice keeps the activity waiting
		// for the result.
		shouldFinish = false;
		return super.onContextItemSelected(item);
	}

	public void startMusicAlbumsActivity() {
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CameraUtil.TAKE_PHOTO_REQUEST) {
			if (resultCode == RESULT_OK) {
				xFile = new XFile();
				xFile.setType(type);
				xFile.setFullPath(Utils.getPictempPath() + "/"
						+ CameraUtil.PHOTO_FILE_NAME);
				upLoadRecordFile(xFile);
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.photo_cancel), Toast.LENGTH_LONG).show();
				if(null == xFile){
					dLog.d("capture", "xfile null");
					finish();
				}
			} else {
				Toast.makeText(this, getString(R.string.photo_error), Toast.LENGTH_LONG).show();
				finish();
			}
		} else if (requestCode == CameraUtil.ALBUM_REQUEST) {
			if (resultCode == RESULT_OK) {
				// Resolves the returned content URI to a file path before building the XFile.
				String picturePath = CameraUtil.getRealPathFromURI(this, data.getData());
				getImageResult(resultCode, picturePath);
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.photo_cancel), Toast.LENGTH_LONG).show();
				if(null == xFile){
					dLog.d("capture", "xfile null");
				}
				
				finish();
			}
		} else if (requestCode == 400) {

			if (resultCode == RESULT_OK) {	
				xFile = new XFile();
				xFile.setType(type);
				Bundle bundle = data.getExtras();
				if (null != bundle) {
					// The path is taken from the result intent's action, and only when extras are
					// present; otherwise the file has no full path.
					String path = data.getAction();
					xFile.setFullPath(path);
				}
				upLoadRecordFile(xFile);
			} else if(resultCode == RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.album_cancel), Toast.LENGTH_LONG).show();
				finish();
			}else {
				Toast.makeText(this, getString(R.string.album_error), Toast.LENGTH_LONG).show();
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	private void getImageResult(int resultCode,String path){

			if (resultCode == RESULT_OK) {
				xFile = new XFile();
				xFile.setType(type);
				xFile.setFullPath(path);
				upLoadRecordFile(xFile);
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.album_cancel), Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(this, getString(R.string.album_error), Toast.LENGTH_LONG).show();
				finish();
			}

	}
	

	/**
	 * Each successful result ends here, and the activity closes straight after the broadcast.
	 */
	protected void upLoadRecordFile(XFile xFile){
		Intent intent = new Intent(IMAGE_SELECTED_ACTION);
		intent.putExtra("file", xFile);
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(intent);
		finish();
	}
	

}
