package com.solralix.snake.oldmessage.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.solralix.snake.oldmessage.db.StickerConfig;
import com.solralix.snake.utils.dLog;

import java.util.Arrays;

/**
 * The downloaded stickers (table StickerConfig.TABLE_STICKER), at CONTENT_URI. Inserting a
 * sticker whose adid is stored replaces it. A query may pass two selection arguments more than
 * its selection has "?": they are the offset and the number of rows of a page
 * (query(CONTENT_URI, STICKER_PROJECTION, "aid=?", {aid, begin, count}, null)). Rows come in
 * insertion order unless a sort order is given. All operations work on the whole table.
 */
public class StickerProvider extends ContentProvider {
	private static final String TAG = "StickerProvider";
	public static Uri CONTENT_URI = Uri.parse("content://" + StickerConfig.AUTHORITY + "/"
			+ StickerConfig.TABLE_STICKER);
	private static final String MIME_DIR = "vnd.android.cursor.dir/vnd.solralix.sticker";

	private StickerDatabaseHelper helper;

	private static class StickerDatabaseHelper extends SQLiteOpenHelper {
		StickerDatabaseHelper(Context context) {
			super(context, StickerConfig.DATABASE_NAME, null, StickerConfig.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(StickerConfig.CREATE_TABLE_STICKER);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Downloaded stickers can be fetched again, so a new schema simply starts empty.
			db.execSQL("DROP TABLE IF EXISTS " + StickerConfig.TABLE_STICKER);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		helper = new StickerDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String limit = null;
		int placeholders = 0;
		if (selection != null) {
			for (int i = 0; i < selection.length(); i++) {
				if (selection.charAt(i) == '?') {
					placeholders++;
				}
			}
		}
		if (selectionArgs != null && selectionArgs.length == placeholders + 2) {
			limit = Integer.parseInt(selectionArgs[placeholders]) + "," + Integer.parseInt(selectionArgs[placeholders + 1]);
			selectionArgs = Arrays.copyOf(selectionArgs, placeholders);
		}
		Cursor cursor = helper.getReadableDatabase().query(StickerConfig.TABLE_STICKER, projection, selection,
				selectionArgs, null, null, sortOrder == null ? StickerConfig.COLUMN_ID : sortOrder, limit);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return MIME_DIR;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insertWithOnConflict(StickerConfig.TABLE_STICKER, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		if (id == -1) {
			dLog.e(TAG, "insert failed: " + values);
			return null;
		}
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rows = helper.getWritableDatabase().delete(StickerConfig.TABLE_STICKER, selection, selectionArgs);
		if (rows > 0) {
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		}
		return rows;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rows = helper.getWritableDatabase().update(StickerConfig.TABLE_STICKER, values, selection, selectionArgs);
		if (rows > 0) {
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		}
		return rows;
	}
}
