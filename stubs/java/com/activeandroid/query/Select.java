package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for ActiveAndroid's Select, written from the app's callers:
 * new Select().from(X.class)[.where(...)].execute() / .executeSingle().
 */
public final class Select {

	public Select() {
	}

	public From from(Class<? extends Model> table) {
		return new From(table, false);
	}
}
