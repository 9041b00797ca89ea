package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ActiveAndroid's Set, written from the app's callers: the SET and WHERE parts of an
 * Update, both passed to SQLite as written.
 */
public final class Set {

	private final Class<? extends Model> mType;
	private final String mSet;
	private String mWhere;
	private final List<Object> mArgs = new ArrayList<Object>();

	Set(Class<? extends Model> type, String set) {
		mType = type;
		mSet = set;
	}

	public Set where(String clause) {
		return where(clause, new Object[0]);
	}

	public Set where(String clause, Object... args) {
		mWhere = mWhere == null ? clause : "(" + mWhere + ") AND (" + clause + ")";
		for (Object arg : args) {
			mArgs.add(From.bindValue(arg));
		}
		return this;
	}

	public void execute() {
		String sql = "UPDATE " + TableInfo.of(mType).getQuotedName() + " SET " + mSet
				+ (mWhere == null ? "" : " WHERE " + mWhere);
		ActiveAndroid.getDatabase().execSQL(sql, mArgs.toArray());
	}
}
