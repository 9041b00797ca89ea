package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for ActiveAndroid's Delete, written from the app's callers:
 * new Delete().from(X.class).where(...).execute() removes the matching rows.
 */
public final class Delete {

	public Delete() {
	}

	public From from(Class<? extends Model> table) {
		return new From(table, true);
	}
}
