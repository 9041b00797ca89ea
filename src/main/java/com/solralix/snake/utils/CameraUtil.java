package com.solralix.snake.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts the camera or the gallery for a picture. The results come back to the activity's
 * onActivityResult under TAKE_PHOTO_REQUEST (the photo is then in PHOTO_FILE_NAME under
 * Utils.getPictempPath()) and ALBUM_REQUEST (the data Uri, see getRealPathFromURI).
 */
public class CameraUtil {

	public static final int TAKE_PHOTO_REQUEST = 100;
	public static final int ALBUM_REQUEST = 200;
	public static final String PHOTO_FILE_NAME = "temp_orgi.jpg";

	/**
	 * type is the media type the picture is for (300 = photo); the request code stays
	 * TAKE_PHOTO_REQUEST whatever the type.
	 */
	public void takePhoto(Activity activity, int type) {
		dLog.d("camera", "take photo for type " + type);
		File file = new File(Utils.getPictempPath(), PHOTO_FILE_NAME);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, TAKE_PHOTO_REQUEST);
	}

	/**
	 * Lets the user pick an image from the gallery; type as in takePhoto.
	 */
	public void albumPic(Activity activity, int type) {
		dLog.d("camera", "pick album picture for type " + type);
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, ALBUM_REQUEST);
	}

	/**
	 * The file path behind a picked image: the path of a file:// Uri, else the MediaStore DATA
	 * column of the content Uri; null when the provider has no row for it.
	 */
	public static String getRealPathFromURI(Activity activity, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return uri.getPath();
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}
