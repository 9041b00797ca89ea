package com.solralix.snake.oldmessage.db;

/**
 * The downloaded-sticker store behind StickerProvider: one row per sticker with its album (aid),
 * its id (adid, unique), picture mid and suffix, the URLs of the original ("300-0") and the
 * thumbnail ("300-350") and the thumbnail bytes (image) shown in the sticker grid.
 */
public class StickerConfig {
	public static final String AUTHORITY = "com.solralix.snake.stickerprovider";
	public static final String DATABASE_NAME = "sticker.db";
	public static final int DATABASE_VERSION = 1;
	public static final String TABLE_STICKER = "sticker";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_AID = "aid";
	public static final String COLUMN_ADID = "adid";
	public static final String COLUMN_MID = "mid";
	public static final String COLUMN_SUFFIX = "suffix";
	public static final String COLUMN_ORIGINAL = "original";
	public static final String COLUMN_THUMBNAILS = "thumbnails";
	public static final String COLUMN_IMAGE = "image";

	public static final String[] STICKER_PROJECTION = new String[] { COLUMN_ID, COLUMN_AID, COLUMN_ADID,
			COLUMN_MID, COLUMN_SUFFIX, COLUMN_ORIGINAL, COLUMN_THUMBNAILS, COLUMN_IMAGE };

	public static final String CREATE_TABLE_STICKER = "create table " + TABLE_STICKER + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_AID + " varchar(50) not null, " + COLUMN_ADID
			+ " varchar(50) not null unique, " + COLUMN_MID + " varchar(50), " + COLUMN_SUFFIX + " varchar(10), "
			+ COLUMN_ORIGINAL + " text, " + COLUMN_THUMBNAILS + " text, " + COLUMN_IMAGE + " blob);";
}
