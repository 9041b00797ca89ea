package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for ActiveAndroid's Update, written from the app's callers:
 * new Update(X.class).set("col = value").where(...).execute().
 */
public final class Update {

	private final Class<? extends Model> mType;

	public Update(Class<? extends Model> table) {
		mType = table;
	}

	public Set set(String set) {
		return new Set(mType, set);
	}
}
