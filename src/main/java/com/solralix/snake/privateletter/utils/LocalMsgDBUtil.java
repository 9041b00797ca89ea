package com.solralix.snake.privateletter.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.data.Conversation;
import com.solralix.snake.data.PrivateLettersListData;
import com.solralix.snake.entity.Letter;
import com.solralix.snake.entity.UserInfo;
import com.solralix.snake.utils.dLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import static com.solralix.snake.privateletter.utils.LocalMessageDatabaseHelper.*;

/**
 * The local message store (local_private_message.db), one per process.
 * Private letters: private_user holds the people the logged-in user (login_uid) talks with,
 * private_letter their letters (uid = the other person), with read_status 0 for unread.
 * Messages: the message table holds the raw JSON of each comment/recommendation/contest/thanks/
 * fans/system message (msg_type 1-6) of a logged-in user (uid), its read status, a remark
 * (remark_1: the id that identifies the message, e.g. the sing or the fan) and for thanks the
 * merged count (tks_count).
 * Every method is synchronized; cursors come back with their first window already read.
 */
public class LocalMsgDBUtil {
	private static final String TAG = "LocalMsgDBUtil";
	private static final int UNREAD = 0;
	private static LocalMsgDBUtil instance;

	private final LocalMessageDatabaseHelper helper;

	private LocalMsgDBUtil(Context context) {
		helper = new LocalMessageDatabaseHelper(context);
	}

	public static synchronized LocalMsgDBUtil getInstance() {
		if (instance == null) {
			instance = new LocalMsgDBUtil(SolraLixSnakeApp.app);
		}
		return instance;
	}

	/** Reopens the database after releaseDb. */
	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	private static String loginUid() {
		return SolraLixSnakeApp.user.getId();
	}

	/** Closes the database; the next call opens it again. */
	public synchronized void releaseDb() {
		helper.close();
	}

	/* ================= private letters ================= */

	/**
	 * Stores the other user of a conversation (replacing what was stored of them) and its letters.
	 * A letter already stored (same id) is kept, except that it becomes read when the new copy is
	 * read.
	 */
	public synchronized void insertUser(UserInfo user, ArrayList<Letter> letters) {
		if (user == null) {
			return;
		}
		String uid = user.getId();
		String login = loginUid();
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_UID, uid);
			values.put(COLUMN_LEVEL, user.getUser_level());
			values.put(COLUMN_SCORE, user.getScore());
			values.put(COLUMN_LOGINUID, login);
			values.put(COLUMN_NICK, user.getNickname());
			values.put(COLUMN_HEADFACE, headfaceOf(user));
			values.put(COLUMN_GENDER, user.getGender());
			values.put(COLUMN_RCODE, user.getRcode());
			String[] userArgs = new String[] { uid, login };
			if (db.update(TABLE_PRIVATE_USER, values, COLUMN_UID + "=? AND " + COLUMN_LOGINUID + "=?", userArgs) == 0) {
				db.insert(TABLE_PRIVATE_USER, null, values);
			}
			if (letters != null) {
				for (Letter letter : letters) {
					ContentValues lv = new ContentValues();
					lv.put(COLUMN_LUID, uid);
					lv.put(COLUMN_PID, letter.getId());
					lv.put(COLUMN_CONTENT, letter.getContent());
					lv.put(COLUMN_LOGINUID, login);
					lv.put(COLUMN_CREATETIME, letter.getCreateTime());
					lv.put(COLUMN_STATUS, letter.getStatus());
					lv.put(COLUMN_CTYPE, letter.getCtype());
					lv.put(COLUMN_ME, letter.getMe());
					lv.put(COLUMN_WATCHTIME, letter.getWatchTime());
					long row = db.insertWithOnConflict(TABLE_PRIVATE_LETTER, null, lv, SQLiteDatabase.CONFLICT_IGNORE);
					if (row == -1 && letter.getStatus() != Letter.STATUS_UNREAD) {
						ContentValues read = new ContentValues();
						read.put(COLUMN_STATUS, letter.getStatus());
						db.update(TABLE_PRIVATE_LETTER, read, COLUMN_PID + "=?",
								new String[] { String.valueOf(letter.getId()) });
					}
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The head picture id as the lists parse it: headface, else hmid. */
	private static String headfaceOf(UserInfo user) {
		String headface = user.getHeadface();
		if (headface == null || headface.length() == 0) {
			headface = String.valueOf(user.getHmid());
		}
		return headface;
	}

	/** Forgets a conversation: the other user and all letters with them. */
	public synchronized void deleteUserById(String uid) {
		String[] args = new String[] { uid, loginUid() };
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			db.delete(TABLE_PRIVATE_LETTER, COLUMN_LUID + "=? AND " + COLUMN_LOGINUID + "=?", args);
			db.delete(TABLE_PRIVATE_USER, COLUMN_UID + "=? AND " + COLUMN_LOGINUID + "=?", args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Gives the letter's read status to it and to every earlier letter of the conversation with
	 * uid, so marking the last letter read marks the whole conversation read.
	 */
	public synchronized void updateLetterByUid(Letter letter, String uid) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, letter.getStatus());
		db().update(TABLE_PRIVATE_LETTER, values,
				COLUMN_LUID + "=? AND " + COLUMN_LOGINUID + "=? AND " + COLUMN_CREATETIME + "<=?",
				new String[] { uid, loginUid(), String.valueOf(letter.getCreateTime()) });
	}

	/**
	 * The conversations of the logged-in user, newest last letter first: the other user, the last
	 * letter and the number of unread letters from them. A user without letters is left out.
	 */
	public synchronized PrivateLettersListData getMainPrivater() {
		PrivateLettersListData data = new PrivateLettersListData("");
		String login = loginUid();
		SQLiteDatabase db = db();
		Cursor users = db.query(TABLE_PRIVATE_USER, null, COLUMN_LOGINUID + "=?", new String[] { login },
				null, null, null);
		try {
			while (users.moveToNext()) {
				UserInfo user = new UserInfo();
				user.setId(users.getString(users.getColumnIndexOrThrow(COLUMN_UID)));
				user.setUser_level(users.getInt(users.getColumnIndexOrThrow(COLUMN_LEVEL)));
				user.setScore(users.getInt(users.getColumnIndexOrThrow(COLUMN_SCORE)));
				user.setNickname(users.getString(users.getColumnIndexOrThrow(COLUMN_NICK)));
				user.setHeadface(users.getString(users.getColumnIndexOrThrow(COLUMN_HEADFACE)));
				user.setHmid(users.getLong(users.getColumnIndexOrThrow(COLUMN_HEADFACE)));
				user.setGender(users.getInt(users.getColumnIndexOrThrow(COLUMN_GENDER)));
				user.setRcode(users.getInt(users.getColumnIndexOrThrow(COLUMN_RCODE)));
				String[] args = new String[] { user.getId(), login };
				Letter last = null;
				Cursor letters = db.query(TABLE_PRIVATE_LETTER, null,
						COLUMN_LUID + "=? AND " + COLUMN_LOGINUID + "=?", args, null, null,
						COLUMN_CREATETIME + " DESC, " + COLUMN_ID + " DESC", "1");
				try {
					if (letters.moveToFirst()) {
						last = readLetter(letters);
					}
				} finally {
					letters.close();
				}
				if (last == null) {
					continue;
				}
				Conversation conversation = new Conversation();
				conversation.setUser(user);
				conversation.setLastLetter(last);
				conversation.setUnReadCount(count(db, "SELECT COUNT(*) FROM " + TABLE_PRIVATE_LETTER + " WHERE "
						+ COLUMN_LUID + "=? AND " + COLUMN_LOGINUID + "=? AND " + COLUMN_STATUS + "=? AND "
						+ COLUMN_ME + "=0", new String[] { user.getId(), login, String.valueOf(UNREAD) }));
				data.getConversations().add(conversation);
			}
		} finally {
			users.close();
		}
		Collections.sort(data.getConversations(), new Comparator<Conversation>() {
			@Override
			public int compare(Conversation a, Conversation b) {
				long ta = a.getLastLetter().getCreateTime();
				long tb = b.getLastLetter().getCreateTime();
				return ta < tb ? 1 : (ta == tb ? 0 : -1);
			}
		});
		return data;
	}

	private static Letter readLetter(Cursor c) {
		Letter letter = new Letter();
		letter.setUid(c.getString(c.getColumnIndexOrThrow(COLUMN_LUID)));
		letter.setId(c.getLong(c.getColumnIndexOrThrow(COLUMN_PID)));
		letter.setContent(c.getString(c.getColumnIndexOrThrow(COLUMN_CONTENT)));
		letter.setCreateTime(c.getLong(c.getColumnIndexOrThrow(COLUMN_CREATETIME)));
		letter.setStatus(c.getInt(c.getColumnIndexOrThrow(COLUMN_STATUS)));
		letter.setCtype(c.getInt(c.getColumnIndexOrThrow(COLUMN_CTYPE)));
		letter.setMe(c.getInt(c.getColumnIndexOrThrow(COLUMN_ME)));
		letter.setWatchTime(c.getInt(c.getColumnIndexOrThrow(COLUMN_WATCHTIME)));
		return letter;
	}

	/** Unread letters from others, over all conversations of the logged-in user. */
	public synchronized int getAllUnReadLetterCount() {
		return count(db(), "SELECT COUNT(*) FROM " + TABLE_PRIVATE_LETTER + " WHERE " + COLUMN_LOGINUID
				+ "=? AND " + COLUMN_STATUS + "=? AND " + COLUMN_ME + "=0",
				new String[] { loginUid(), String.valueOf(UNREAD) });
	}

	/* ================= messages ================= */

	/** Stores one unread message. */
	public void insertMessage(int msgType, String uid, String json, String remark) {
		insertMessage(msgType, uid, json, remark, 0);
	}

	/** Stores one unread message with its count (thanks messages). */
	public synchronized void insertMessage(int msgType, String uid, String json, String remark, int recommendCount) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_UID, uid);
		values.put(COLUMN_JSON, json);
		values.put(COLUMN_STATUS, UNREAD);
		values.put(COLUMN_MSG_TYPE, msgType);
		values.put(COLUMN_COUNT, recommendCount);
		values.put(COLUMN_REMARK_1, remark);
		db().insert(TABLE_MESSAGE, null, values);
	}

	/** Sets the read status and the count of the messages of this type and remark. */
	public synchronized void updateTksRecommendJson(int msgType, String uid, int readStatus, String remark, int count) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, readStatus);
		values.put(COLUMN_COUNT, count);
		db().update(TABLE_MESSAGE, values,
				COLUMN_MSG_TYPE + "=? AND " + COLUMN_UID + "=? AND " + COLUMN_REMARK_1 + "=?",
				new String[] { String.valueOf(msgType), uid, remark });
	}

	/** Sets the read status of the messages of this type and remark. */
	public synchronized void updateMsgReadStatus(int msgType, String uid, int readStatus, String remark) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, readStatus);
		db().update(TABLE_MESSAGE, values,
				COLUMN_MSG_TYPE + "=? AND " + COLUMN_UID + "=? AND " + COLUMN_REMARK_1 + "=?",
				new String[] { String.valueOf(msgType), uid, remark });
	}

	/** Sets the read status of all messages of this type. */
	public synchronized void updateMsgReadStatus(int msgType, String uid, int readStatus) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, readStatus);
		db().update(TABLE_MESSAGE, values, COLUMN_MSG_TYPE + "=? AND " + COLUMN_UID + "=?",
				new String[] { String.valueOf(msgType), uid });
	}

	/** Whether a message of this type and remark is stored. */
	public synchronized boolean selectHasMessage(String remark, String uid, int msgType) {
		return count(db(), "SELECT COUNT(*) FROM " + TABLE_MESSAGE + " WHERE " + COLUMN_REMARK_1 + "=? AND "
				+ COLUMN_UID + "=? AND " + COLUMN_MSG_TYPE + "=?",
				new String[] { remark, uid, String.valueOf(msgType) }) > 0;
	}

	/**
	 * The count stored with the message of this type and remark (for thanks: how often the sing
	 * was recommended so far); 0 when there is none.
	 */
	public synchronized int selectHasReceivedThisMessage(String remark, String uid, int msgType) {
		return count(db(), "SELECT " + COLUMN_COUNT + " FROM " + TABLE_MESSAGE + " WHERE " + COLUMN_REMARK_1
				+ "=? AND " + COLUMN_UID + "=? AND " + COLUMN_MSG_TYPE + "=? ORDER BY " + COLUMN_LID + " DESC LIMIT 1",
				new String[] { remark, uid, String.valueOf(msgType) });
	}

	/** Number of messages with this read status, by message type. */
	public synchronized HashMap<Integer, Integer> getGroupByCount(String uid, int readStatus) {
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		Cursor cursor = db().rawQuery("SELECT " + COLUMN_MSG_TYPE + ", COUNT(*) FROM " + TABLE_MESSAGE + " WHERE "
				+ COLUMN_UID + "=? AND " + COLUMN_STATUS + "=? GROUP BY " + COLUMN_MSG_TYPE,
				new String[] { uid, String.valueOf(readStatus) });
		try {
			while (cursor.moveToNext()) {
				map.put(cursor.getInt(0), cursor.getInt(1));
			}
		} finally {
			cursor.close();
		}
		return map;
	}

	/** The newest message of each type, newest first. The caller closes the cursor. */
	public synchronized Cursor getMainMsgById(String uid) {
		Cursor cursor = db().rawQuery("SELECT * FROM " + TABLE_MESSAGE + " WHERE " + COLUMN_LID + " IN (SELECT MAX("
				+ COLUMN_LID + ") FROM " + TABLE_MESSAGE + " WHERE " + COLUMN_UID + "=? GROUP BY " + COLUMN_MSG_TYPE
				+ ") ORDER BY " + COLUMN_LID + " DESC", new String[] { uid });
		cursor.getCount();
		return cursor;
	}

	/** All messages of one type, newest first. The caller closes the cursor. */
	public synchronized Cursor getMsgByType(int msgType, String uid) {
		Cursor cursor = db().query(TABLE_MESSAGE, null, COLUMN_MSG_TYPE + "=? AND " + COLUMN_UID + "=?",
				new String[] { String.valueOf(msgType), uid }, null, null, COLUMN_LID + " DESC");
		cursor.getCount();
		return cursor;
	}

	/** Unread messages of all types. */
	public synchronized int getAllUnreadMsgCount(String uid) {
		return count(db(), "SELECT COUNT(*) FROM " + TABLE_MESSAGE + " WHERE " + COLUMN_UID + "=? AND "
				+ COLUMN_STATUS + "=?", new String[] { uid, String.valueOf(UNREAD) });
	}

	/** Removes all messages of one type. */
	public synchronized void deleteMsg(String uid, int msgType) {
		int rows = db().delete(TABLE_MESSAGE, COLUMN_UID + "=? AND " + COLUMN_MSG_TYPE + "=?",
				new String[] { uid, String.valueOf(msgType) });
		dLog.d(TAG, "deleted " + rows + " messages of type " + msgType);
	}

	/** The first column of the first row as an int, 0 when there is no row. */
	private static int count(SQLiteDatabase db, String sql, String[] args) {
		Cursor cursor = db.rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
