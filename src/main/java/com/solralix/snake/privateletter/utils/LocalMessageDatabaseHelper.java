/*
 * Defines a local SQLite database with three tables: private users, private letters and messages.
 * It exposes their table and column names as public constants for the code that queries them.
 * SQLiteOpenHelper calls onCreate when the database file is first created, and onUpgrade when the
 * stored version is older than DATABASE_VERSION. onUpgrade keeps no data: it drops every table and
 * runs onCreate again.
 */
package com.solralix.snake.privateletter.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solralix.snake.utils.dLog;

public class LocalMessageDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "local_private_message.db";
	/**
	 * Raising this value makes existing installs run onUpgrade, which empties all three tables.
	 */
	private static final int DATABASE_VERSION = 5;
	
	/**
	 * letter_id is UNIQUE, so SQLite rejects a second row with the same letter_id unless the
	 * insert uses a conflict strategy.
	 */
	private static final String DATABASE_CREATE_LETTER = "create table private_letter(_id integer primary key autoincrement," +
			" uid bigint(20) NOT NULL, letter_id bigint(20) NOT NULL UNIQUE, content text not null, " +
			"login_uid bigint(20) NOT NULL, createtime bigint(20) NOT NULL, read_status integer NOT NULL, " +
			"ctype integer NOT NULL, me integer NOT NULL, watch_time integer NOT NULL" +
			");";
	
	private static final String DATABASE_CREATE_USER = "create table private_user(_id integer primary key autoincrement, uid bigint(20) NOT NULL, " +
			"user_level integer NOT NULL, score integer NOT NULL, login_uid bigint(20) NOT NULL, nick_name varchar(255) not null, headface varchar(255) not null, " +
			"gender integer NOT NULL, rcode integer NOT NULL" +
			");";
	
	/**
	 * tks_count, remark_1 and remark_2 are the only nullable columns here, so inserts may leave
	 * them out.
	 */
	private static final String DATABASE_CREATE_MESSAGE_TABLE = "create table message(_id integer primary key autoincrement," +
												" uid bigint(20) NOT NULL, json_content text not null," +
												" read_status integer NOT NULL, msg_type integer NOT NULL, tks_count integer," +
												" remark_1 varchar(255),remark_2  varchar(50)" +
												");";
	/**
	 * Running this on a message table that already has tks_count, as one built by onCreate does,
	 * makes SQLite raise a duplicate column error.
	 */
	public static final String DATABASE_ALTER_MESSAGE_TABLE = "ALTER TABLE message ADD COLUMN tks_count integer";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_LOGINUID = "login_uid";
	
	public static final String TABLE_PRIVATE_USER = "private_user";
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_LEVEL = "user_level";
	public static final String COLUMN_SCORE = "score";
	public static final String COLUMN_NICK = "nick_name";
	public static final String COLUMN_HEADFACE = "headface";
	public static final String COLUMN_GENDER = "gender";
	public static final String COLUMN_RCODE = "rcode";
	
	public static final String TABLE_PRIVATE_LETTER = "private_letter";
	/**
	 * Same column name as COLUMN_UID, because both private_user and private_letter have a uid
	 * column.
	 */
	public static final String COLUMN_LUID = "uid";
	public static final String COLUMN_PID = "letter_id";
	public static final String COLUMN_CREATETIME = "createtime";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_CTYPE = "ctype";
	public static final String COLUMN_ME = "me";
	public static final String COLUMN_STATUS = "read_status";
	public static final String COLUMN_WATCHTIME = "watch_time";
	
	public static final String TABLE_MESSAGE = "message";
	/**
	 * Resolves to the same "_id" as COLUMN_ID.
	 */
	public static final String COLUMN_LID = "_id";
	public static final String COLUMN_JSON = "json_content";
	public static final String COLUMN_MSG_TYPE = "msg_type";
	public static final String COLUMN_COUNT = "tks_count";
	public static final String COLUMN_REMARK_1 = "remark_1";
	public static final String COLUMN_REMARK_2 = "remark_2";
	

	public LocalMessageDatabaseHelper(Context context) {
		// A null cursor factory means the default cursor is used. The file is opened only when a
		// readable or writable database is first requested.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		dLog.d("LocalMsgDBUtil", "oncreate");
		
		 dLog.d("LocalMsgDBUtil", "create usertable sql: " + DATABASE_CREATE_USER);
		 // Creation order does not matter, since no table declares a foreign key.
		 database.execSQL(DATABASE_CREATE_USER);
		 dLog.d("LocalMsgDBUtil", "create lettertable sql: " + DATABASE_CREATE_LETTER);
		 database.execSQL(DATABASE_CREATE_LETTER);
		 
		 dLog.d("LocalMsgDBUtil", "create message sql:" + DATABASE_CREATE_MESSAGE_TABLE);
		database.execSQL(DATABASE_CREATE_MESSAGE_TABLE);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dLog.d("LocalMsgDBUtil", "onUpgrade");
		// Any schema change drops all tables and recreates them
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRIVATE_USER);
		// IF EXISTS stops the upgrade from failing when a table is absent.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRIVATE_LETTER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
		// Recreates all three tables empty, so an upgrade from version 4 to 5 loses every stored
		// user, letter and message.
		onCreate(db);
	}

}
