/*
 * Defines the SQLite database lrc.db with one table, lrc, whose rows hold lyric text, a score
 * stored as text and a song id. onCreate builds the table. onUpgrade drops and recreates it, so
 * any version increase discards all stored rows.
 */
package com.solralix.snake.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LrcDatabaseHelper extends SQLiteOpenHelper{

	
	
	private static final String DATABASE_NAME = "lrc.db";
	/**
	 * Raising this value triggers onUpgrade, which deletes all existing lyric rows.
	 */
	private static final int DATABASE_VERSION = 1;
	
	public static final String TABLE_LRC = "lrc";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_LRC = "lrc";
	public static final String COLUMN_SCORE = "score";
	public static final String COLUMN_SONGID = "songid";

	/**
	 * _id autoincrements; every other column is NOT NULL, so an insert that leaves one out fails.
	 */
	private static final String DATABASE_CREATE = "create table " + TABLE_LRC
			+ "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_LRC + " text not null,"+ COLUMN_SCORE + " text not null,"+ COLUMN_SONGID + " bigint(20) NOT NULL);";
	
	public LrcDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS lrc");
        onCreate(db);
	}

	
	
}
