package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.solralix.snake.utils.dLog;

/**
 * Stand-in for ActiveAndroid's entry point, written from the app's callers. initialize(Context)
 * reads two &lt;meta-data&gt; entries of the manifest's &lt;application&gt;:
 * <ul>
 * <li>AA_DB_NAME: the database file name (default "Application.db"),</li>
 * <li>AA_MODELS: the fully-qualified names of the Model classes, comma-separated,</li>
 * </ul>
 * opens that database and creates each model's table when it does not exist yet.
 */
public final class ActiveAndroid {

	private static final String TAG = "ActiveAndroid";
	private static final String KEY_DB_NAME = "AA_DB_NAME";
	private static final String KEY_MODELS = "AA_MODELS";
	private static final String DEFAULT_DB_NAME = "Application.db";

	private static SQLiteDatabase database;

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context context) {
		Bundle meta = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			meta = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			dLog.e(TAG, "no application info", e);
		}
		String dbName = meta == null ? null : meta.getString(KEY_DB_NAME);
		if (dbName == null || dbName.length() == 0) {
			dbName = DEFAULT_DB_NAME;
		}
		String models = meta == null ? null : meta.getString(KEY_MODELS);
		if (database != null) {
			database.close();
		}
		database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		int count = 0;
		if (models != null) {
			for (String name : models.split(",")) {
				name = name.trim();
				if (name.length() == 0) {
					continue;
				}
				database.execSQL(TableInfo.of(modelClass(context, name)).createTableSql());
				count++;
			}
		}
		dLog.d(TAG, "opened " + dbName + " with " + count + " model tables");
	}

	/**
	 * The database opened by initialize(Context).
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		if (database == null) {
			throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
		}
		return database;
	}

	private static Class<? extends Model> modelClass(Context context, String name) {
		Class<?> type;
		try {
			type = Class.forName(name, true, context.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(KEY_MODELS + " names a missing class: " + name, e);
		}
		if (!Model.class.isAssignableFrom(type)) {
			throw new IllegalStateException(KEY_MODELS + " names a class that is not a Model: " + name);
		}
		return type.asSubclass(Model.class);
	}
}
