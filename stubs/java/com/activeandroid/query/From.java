package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ActiveAndroid's From, written from the app's callers: the table part of a Select
 * or a Delete. where() clauses go to SQLite as written (raw text or with ? placeholders); a
 * second where() is joined to the first with AND.
 */
public final class From {

	private final Class<? extends Model> mType;
	private final boolean mDelete;
	private String mWhere;
	private final List<Object> mArgs = new ArrayList<Object>();

	From(Class<? extends Model> type, boolean delete) {
		mType = type;
		mDelete = delete;
	}

	public From where(String clause) {
		return where(clause, new Object[0]);
	}

	public From where(String clause, Object... args) {
		mWhere = mWhere == null ? clause : "(" + mWhere + ") AND (" + clause + ")";
		for (Object arg : args) {
			mArgs.add(bindValue(arg));
		}
		return this;
	}

	/**
	 * For a Select, every matching row as a model (an empty list when none). For a Delete, removes
	 * the matching rows and returns an empty list.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		TableInfo info = TableInfo.of(mType);
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		List<T> result = new ArrayList<T>();
		if (mDelete) {
			db.execSQL("DELETE FROM " + info.getQuotedName() + whereSql(), mArgs.toArray());
			return result;
		}
		Cursor cursor = db.rawQuery("SELECT * FROM " + info.getQuotedName() + whereSql(), stringArgs());
		try {
			while (cursor.moveToNext()) {
				result.add((T) info.load(cursor));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * For a Select, the first matching row, or null when none matches. A Delete removes the
	 * matching rows and returns null.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Model> T executeSingle() {
		TableInfo info = TableInfo.of(mType);
		if (mDelete) {
			execute();
			return null;
		}
		Cursor cursor = ActiveAndroid.getDatabase().rawQuery(
				"SELECT * FROM " + info.getQuotedName() + whereSql() + " LIMIT 1", stringArgs());
		try {
			return cursor.moveToFirst() ? (T) info.load(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	private String whereSql() {
		return mWhere == null ? "" : " WHERE " + mWhere;
	}

	private String[] stringArgs() {
		String[] args = new String[mArgs.size()];
		for (int i = 0; i < args.length; i++) {
			args[i] = String.valueOf(mArgs.get(i));
		}
		return args;
	}

	/**
	 * A where() argument as SQLite binds it: a model by its Id, a boolean as 1/0.
	 */
	static Object bindValue(Object arg) {
		if (arg instanceof Model) {
			return ((Model) arg).getId();
		}
		if (arg instanceof Boolean) {
			return ((Boolean) arg) ? 1L : 0L;
		}
		return arg;
	}
}
