/*
 * Part of the plain stand-in for a phone (see Phone): its media store, the provider of the "media"
 * authority, as far as the app reaches it. When an app that targets an SDK before 30 hands another
 * app a file:// uri (the camera's EXTRA_OUTPUT), Android asks the media store to scan the file for
 * a uri to hand over instead. This one keeps no index: it answers the file's own uri, which the
 * handset's camera then writes (Phone.hostApp). Queries find nothing.
 */
package standin.phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class HandsetMediaStore extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
