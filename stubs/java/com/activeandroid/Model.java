package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for ActiveAndroid's Model, written from the app's callers: the base of every class
 * stored in SQLite. Each subclass is a table (@Table) with one column per @Column field plus the
 * row key "Id". Constructing a model never touches the database, so models can also be created
 * (and deserialized) before ActiveAndroid.initialize.
 */
public abstract class Model {

	/** The row key; null until the model is saved or when it was not loaded from the table. */
	Long mId;

	public Model() {
	}

	public final Long getId() {
		return mId;
	}

	/**
	 * Inserts a new row when this model has no Id yet, otherwise updates its row. Model-typed
	 * fields are stored as the Id of the referenced model, so save those first.
	 */
	public final Long save() {
		TableInfo info = TableInfo.of(getClass());
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		if (mId == null) {
			mId = db.insertOrThrow(info.getQuotedName(), null, info.toValues(this));
		} else {
			db.update(info.getQuotedName(), info.toValues(this), "Id = ?", new String[] { mId.toString() });
		}
		return mId;
	}
}
