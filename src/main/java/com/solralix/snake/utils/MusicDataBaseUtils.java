/*
 * Static helpers that read song, artist, tag, city and school rows from a versioned SQLite file
 * under the app's base path, and read and write lyrics through a helper-managed database. Each
 * catalog query builds the file name "<dbversion>.idb" from the current
 * SolraLixSnakeApp.dbversion, opens it read-only for that one call, maps rows into entities, and
 * closes cursor and database in finally, so no connection is shared between calls. unzipMusicDB
 * and downloadMusicDB run on new threads; after a successful unzip, the stored and in-memory
 * version move to newdbversion, which redirects later queries to the new file. Errors mostly end
 * in an empty or partial list, an empty Song, false or null rather than a thrown exception.
 */
package com.solralix.snake.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.entity.LiteArtist;
import com.solralix.snake.entity.SelectSongsTag;
import com.solralix.snake.entity.Song;
import com.solralix.snake.entity.SongLrc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicDataBaseUtils {
	
	/**
	 * Evaluated once at class load, while unzipMusicDB calls Utils.getBaseFilePath() each time, so
	 * both rely on that path staying the same for the process.
	 */
	private static final String DATABASE_PATH = Utils.getBaseFilePath();
	
	private static final String MUSIC_TABLE = "songlite";
	private static final String TABLE_SONGS = "litesong";
	private static final String TABLE_ARTIST_TAG = "liteartisttag";
	private static final String TABLE_ARTIST = "liteartist";
	private static final String TABLE_SCHOOLS = "liteschool";
	private static final String TABLE_CITIES = "litecity";
	private static final String TABLE_SONGS_TAG = "litesongtag";
	
	public static synchronized void openMusicDatabase(){
	}
	
	public static synchronized void closeMusicDatabase(){
	}
	
	/**
	 * 使用异步线程解压数据库压缩包并删除旧数据库
	 */
	public static void unzipMusicDB(){
		// The caller returns at once and gets no completion signal; queries on other threads keep
		// opening the old "<dbversion>.idb" until the version field is updated at the end of run.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The archive is extracted into the base directory itself; everything below runs
				// only when unzip reports success, so a failed extract leaves the old database,
				// the archive and the stored version as they were.
				Decompress d = new Decompress(Utils.getBaseFilePath()+"/music.zip", Utils.getBaseFilePath());
				if(d.unzip()){
					SharedPreferences sp = SolraLixSnakeApp.app.getSharedPreferences("idb", Context.MODE_PRIVATE);
					// -1 means no version has been stored yet, so a first run counts as older than
					// any non-negative newdbversion.
					int version = sp.getInt("version", -1);
					
					// Built from dbversion before it is advanced below, so it names the file
					// currently in use. Example: stored 3, dbversion 3, newdbversion 4 gives
					// "3.idb", which is deleted; with stored 4 the file is kept.
					String olddatabaseFilename = Utils.getBaseFilePath() + "/" + SolraLixSnakeApp.dbversion + ".idb";
					File file = new File(olddatabaseFilename);
					try {
						if(file.isFile() && file.exists() && version < SolraLixSnakeApp.newdbversion){
							file.delete();
						}
					} catch (Exception e) {
					}
					// The archive is removed only after a successful extract, so a failed unzip
					// can be retried with the same file.
					String zipdatabaseFilename = Utils.getBaseFilePath()+"/music.zip";
					File zfile = new File(zipdatabaseFilename);
					try {
						if(zfile.isFile() && zfile.exists()){
							zfile.delete();
						}
					} catch (Exception e) {
					}
					
					// Preferences are written with a blocking commit before the static field
					// changes, so the persisted version is set by the time queries switch.
					// Example: newdbversion 4 makes later queries open "4.idb".
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("version", SolraLixSnakeApp.newdbversion);
					editor.commit();
					SolraLixSnakeApp.dbversion = SolraLixSnakeApp.newdbversion;
				}
			}
		}).start();
	}
	
	public static void downloadMusicDB(){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Any exception from the download is only printed; nothing is reported back to
					// the caller.
					new DownloadMusicDb().call();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	public static SongLrc getLrc(Context context, long songid){
		// A new helper is made per call and closed in finally, together with the database it hands
		// out.
		SQLiteOpenHelper helper = new LrcDatabaseHelper(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			// songid is a long, so concatenation can only add digits and an optional minus sign to
			// the SQL.
			String sql = "SELECT * FROM lrc WHERE songid = " + songid;
			cursor = db.rawQuery(sql, null);
			SongLrc srcLrc = null;
			// Only the first matching row is used if several rows share the song id.
			if(cursor != null && cursor.moveToFirst()){
				srcLrc = new SongLrc();
				String lrc = cursor.getString(cursor.getColumnIndexOrThrow("lrc"));
				srcLrc.setLrc(lrc);
				srcLrc.setScore(cursor.getString(cursor.getColumnIndexOrThrow("score")));
				srcLrc.setSongid(cursor.getLong(cursor.getColumnIndexOrThrow("songid")));
				return srcLrc;
			}
		} catch (Exception e) {
			// Any failure, including a missing table or column, yields null, the same result as no
			// row found; finally still closes everything.
			return null;
		}finally{
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
			if(helper != null)
				helper.close();
		}
		return null;
	}
	
	public static boolean insertLrc(Context context, Song song, SongLrc songLrc){
		SQLiteOpenHelper helper = new LrcDatabaseHelper(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			String sql = "INSERT INTO lrc (songid, lrc, score) VALUES (?, ?, ?)";
			// Values are bound as arguments, so lyric text with quotes needs no escaping. A null
			// song or lyric object throws inside the try and ends in false.
			db.execSQL(sql, new Object[]{song.getSongId(), songLrc.getLrc(), songLrc.getScore()});
			return true;
		} catch (Exception e) {
			return false;
		}finally{
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
			if(helper != null)
				helper.close();
		}
	}
	
	public static List<String> getSearchHint(String key){
		ArrayList<String> rslts = new ArrayList<String>();
		String newdatabaseFilename = DATABASE_PATH + "/" + SolraLixSnakeApp.dbversion + ".idb";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			// The flags are summed; they are distinct bits, so this equals OR-ing them. A missing
			// file makes openDatabase throw, which the catch turns into an empty list.
			db = SQLiteDatabase.openDatabase(newdatabaseFilename, null, SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (db == null) {
				return new ArrayList<String>();
			}
			// UNION drops duplicates across the four arms, and the result column takes its name
			// from the first arm, so reading "artistname" below returns artist names and song
			// names alike.
			String sql = "SELECT artistname FROM litesong WHERE artistname like ? UNION SELECT name FROM litesong WHERE name like ? UNION SELECT name FROM litesong WHERE pinyin like ? UNION SELECT artistname FROM litesong WHERE artistpinyin like ?";
			// Example: key "ab" becomes "%ab%", matching anywhere in each column; '%' or '_'
			// inside the key act as wildcards too, and a null key becomes "%null%".
			String like = "%" + key + "%";
			cursor = db.rawQuery(sql, new String[]{like, like, like, like});
			while (cursor != null && cursor.moveToNext()) {
				String name = cursor
						.getString(cursor.getColumnIndexOrThrow("artistname"));
				rslts.add(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return rslts;
	}
	
	public static List<Song> searchSongResult(String key){
		ArrayList<Song> rslts = new ArrayList<Song>();
		String newdatabaseFilename = DATABASE_PATH + "/" + SolraLixSnakeApp.dbversion + ".idb";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(newdatabaseFilename, null, SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (db == null) {
				return new ArrayList<Song>();
			}
			// UNION removes only rows identical in every column, so a song matching several arms
			// appears once.
			String sql = "SELECT * FROM litesong WHERE artistname like ? UNION SELECT * FROM litesong WHERE name like ? UNION SELECT * FROM litesong WHERE pinyin like ? UNION SELECT * FROM litesong WHERE artistpinyin like ?";
			String like = "%" + key + "%";
			cursor = db.rawQuery(sql, new String[]{like, like, like, like});
			while (cursor != null && cursor.moveToNext()) {
				Song one = fillSong(cursor);
				if(one!=null) rslts.add(one);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return rslts;
	}
	
	public static ArrayList<SelectSongsTag> getArtistTag(){
		ArrayList<SelectSongsTag> tags = new ArrayList<SelectSongsTag>();
		String newdatabaseFilename = DATABASE_PATH + "/" + SolraLixSnakeApp.dbversion + ".idb";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(newdatabaseFilename, null, SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (db == null) {
				return new ArrayList<SelectSongsTag>();
			}
			String sql = "select * from liteartisttag";
			// Every row of the tag table is read; the name goes into SelectSongsTag through its
			// artist-tag setter.
			cursor = db.rawQuery(sql, null);
			while (cursor != null && cursor.moveToNext()) {
				SelectSongsTag onetag = new SelectSongsTag();
				String name = cursor
						.getString(cursor.getColumnIndexOrThrow("name"));
				onetag.setArtistTagName(name);
				tags.add(onetag);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
	    	if(cursor != null)
	    		cursor.close();
	    	if(db != null)
	    		db.close();
			// The return inside catch still runs finally, so the list collected before the error
			// is returned.
			return tags;
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return tags;
	}
	
	public static ArrayList<LiteArtist> getArtitstByTag(){
		// Passing null selects every artist, as the check below treats null and empty alike.
		return getArtitstByTag(null);
	}
	public static ArrayList<LiteArtist> getArtitstByTag(String tag){
		ArrayList<LiteArtist> artists = new ArrayList<LiteArtist>();
		String newdatabaseFilename = DATABASE_PATH + "/" + SolraLixSnakeApp.dbversion + ".idb";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(newdatabaseFilename, null, SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (db == null) {
				return new ArrayList<LiteArtist>();
			}
			String sql = "";
			String[] args = null;
			// null or "" means no filter; rawQuery accepts null arguments here because that query
			// has no placeholder.
			if(tag != null && !tag.equals("")){
				sql = "select name,pinyin from liteartist where tag=? order by pinyin";
				args = new String[]{tag};
			}else{
				sql = "select name,pinyin from liteartist order by pinyin";
			}
			cursor = db.rawQuery(sql, args);
			while (cursor != null && cursor.moveToNext()) {
				LiteArtist one = new LiteArtist();
				one.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
				one.setPinyin(cursor.getString(cursor.getColumnIndexOrThrow("pinyin")));
				artists.add(one);
			}
		} catch (Exception e) {
	    	if(cursor != null)
	    		cursor.close();
	    	if(db != null)
	    		db.close();
			return artists;
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return artists;
	}
	
	/**
	 * Same queries as getArtitstByTag, but only the name column is kept, still in pinyin order.
	 */
	public static ArrayList<String> getArtitstStrByTag(String tag){
		ArrayList<String> artists = new ArrayList<String>();
		String newdatabaseFilename = DATABASE_PATH + "/" + SolraLixSnakeApp.dbversion + ".idb";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(newdatabaseFilename, null, SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (db == null) {
				return new ArrayList<String>();
			}
			String sql = "";
			String[] args = null;
			if(tag != null && !tag.equals("")){
				sql = "select name,pinyin from liteartist where tag=? order by pinyin";
				args = new String[]{tag};
			}else{
				sql = "select name,pinyin from liteartist order by pinyin";
			}
			cursor = db.rawQuery(sql, args);
			while (cursor != null && cursor.moveToNext()) {
				artists.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
			}
		} catch (Exception e) {
	    	if(cursor != null)
	    		cursor.close();
	    	if(db != null)
	    		db.close();
			return artists;
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return artists;
	}
	
	public static ArrayList<SelectSongsTag> getSongsTag(){
		ArrayList<SelectSongsTag> tags = new ArrayList<SelectSongsTag>();
		String newdatabaseFilename = DATABASE_PATH + "/" + SolraLixSnakeApp.dbversion + ".idb";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(newdatabaseFilename, null, SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (db == null) {
				return new ArrayList<SelectSongsTag>();
			}
			// Song tags are read into the same SelectSongsTag type and setter as artist tags.
			String sql = "select * from litesongtag";
			cursor = db.rawQuery(sql, null);
			while (cursor != null && cursor.moveToNext()) {
				SelectSongsTag onetag = new SelectSongsTag();
				String name = cursor
						.getString(cursor.getColumnIndexOrThrow("name"));
				onetag.setArtistTagName(name);
				tags.add(onetag);
			}
		} catch (Exception e) {
	    	if(cursor != null)
	    		cursor.close();
	    	if(db != null)
	    		db.close();
			return tags;
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return tags;
	}
	
	public static ArrayList<Song> getSongsByArtistName(String artistName){
		ArrayList<Song> songs = new ArrayList<Song>();
		String newdatabaseFilename = DATABASE_PATH + "/" + SolraLixSnakeApp.dbversion + ".idb";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(newdatabaseFilename, null, SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (db == null) {
				return new ArrayList<Song>();
			}
			String sql = "";
			sql = "select * from litesong where artistname=?";
			// Exact match, not LIKE. String.valueOf turns a null name into the literal text
			// "null", so a null argument returns an empty list instead of failing at binding.
			cursor = db.rawQuery(sql, new String[]{String.valueOf(artistName)});
			while (cursor != null && cursor.moveToNext()) {
				songs.add(fillSong(cursor));
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
	    	if(cursor != null)
	    		cursor.close();
	    	if(db != null)
	    		db.close();
			return songs;
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return songs;
	}
	
	/**
	 * Expects a row from SELECT * on litesong; getColumnIndexOrThrow throws on any missing column,
	 * which the callers' catch blocks turn into returning the rows mapped so far.
	 */
	private static Song fillSong(Cursor cursor){
		Song one = new Song();
		one.setSongId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
		one.setPinyin(cursor.getString(cursor.getColumnIndexOrThrow("pinyin")));
		one.setSongName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		one.setSingerName(cursor.getString(cursor.getColumnIndexOrThrow("artistname")));
		one.setArtristPinyin(cursor.getString(cursor.getColumnIndexOrThrow("artistpinyin")));
		one.setTagName(cursor.getString(cursor.getColumnIndexOrThrow("tag")));
		one.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
		one.setOaac(cursor.getString(cursor.getColumnIndexOrThrow("oaac")));
		one.setOmp3(cursor.getString(cursor.getColumnIndexOrThrow("omp3")));
		one.setAaac(cursor.getString(cursor.getColumnIndexOrThrow("aaac")));
		one.setAmp3(cursor.getString(cursor.getColumnIndexOrThrow("amp3")));
		one.setHmid(cursor.getInt(cursor.getColumnIndexOrThrow("hmid")));
		one.setModifyTime(cursor.getString(cursor.getColumnIndexOrThrow("modifytime")));
		one.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
		one.setGuidepoint(cursor.getInt(cursor.getColumnIndexOrThrow("guidepoint")));
		return one;
	}
	public static ArrayList<Song> getSongsByTagName(String tagName){
		ArrayList<Song> songs = new ArrayList<Song>();
		String newdatabaseFilename = DATABASE_PATH + "/" + SolraLixSnakeApp.dbversion + ".idb";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(newdatabaseFilename, null, SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (db == null) {
				return new ArrayList<Song>();
			}
			String sql = "";
			sql = "select * from litesong where tag=?";
			// Exact match on the tag column; a null tag is sent as the text "null".
			cursor = db.rawQuery(sql, new String[]{String.valueOf(tagName)});
			while (cursor != null && cursor.moveToNext()) {
				songs.add(fillSong(cursor));
			}
		} catch (Exception e) {
	    	if(cursor != null)
	    		cursor.close();
	    	if(db != null)
	    		db.close();
			return songs;
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return songs;
	}
	
	public static Song getSongById(String id){
		// Starts as an empty Song, so callers get that object rather than null when the id is
		// unknown, the file cannot be opened or a read fails.
		Song song = new Song();
		String newdatabaseFilename = DATABASE_PATH + "/" + SolraLixSnakeApp.dbversion + ".idb";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(newdatabaseFilename, null, SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (db == null) {
				return song;
			}
			String sql = "";
			sql = "select * from litesong where id=?";
			cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
			// The break keeps only the first row; with a duplicated id later rows are ignored.
			while (cursor != null && cursor.moveToNext()) {
				song = fillSong(cursor);
				break;
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
	    	if(cursor != null)
	    		cursor.close();
	    	if(db != null)
	    		db.close();
			return song;
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return song;
	}
	
	public static ArrayList<String> getAllCities(){
		ArrayList<String> arr = new ArrayList<String>();
		String newdatabaseFilename = DATABASE_PATH + "/" + SolraLixSnakeApp.dbversion + ".idb";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(newdatabaseFilename, null, SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (db == null) {
				return arr;
			}
			String sql = "select * from litecity";
			cursor = db.rawQuery(sql, null);
			while (cursor != null && cursor.moveToNext()) {
				// getColumnIndex returns -1 for a missing column, and the read that follows fails
				// into the catch, which returns the names gathered so far.
				arr.add(cursor.getString(cursor.getColumnIndex("name")));
			}
		} catch (Exception e) {
	    	if(cursor != null)
	    		cursor.close();
	    	if(db != null)
	    		db.close();
			return arr;
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return arr;
	}
	
	public static ArrayList<String> getProvs(){
		ArrayList<String> arr = new ArrayList<String>();
		String newdatabaseFilename = DATABASE_PATH + "/" + SolraLixSnakeApp.dbversion + ".idb";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(newdatabaseFilename, null, SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (db == null) {
				return arr;
			}
			// Provinces come from the school table, deduplicated and ordered by id.
			String sql = "select DISTINCT prov from liteschool order by id";
			cursor = db.rawQuery(sql, null);
			while (cursor != null && cursor.moveToNext()) {
				arr.add(cursor.getString(cursor.getColumnIndex("prov")));
			}
		} catch (Exception e) {
	    	if(cursor != null)
	    		cursor.close();
	    	if(db != null)
	    		db.close();
			return arr;
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return arr;
	}
	
	public static ArrayList<String> getSchoolInCity(String city){
		ArrayList<String> arr = new ArrayList<String>();
		String newdatabaseFilename = DATABASE_PATH + "/" + SolraLixSnakeApp.dbversion + ".idb";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(newdatabaseFilename, null, SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (db == null) {
				return arr;
			}
			// The argument is compared with the prov column, so values returned by getProvs are
			// the ones that match here.
			String sql = "select * from liteschool where prov=?";
			cursor = db.rawQuery(sql, new String[]{String.valueOf(city)});
			while (cursor != null && cursor.moveToNext()) {
				arr.add(cursor.getString(cursor.getColumnIndex("name")));
			}
		} catch (Exception e) {
	    	if(cursor != null)
	    		cursor.close();
	    	if(db != null)
	    		db.close();
			return arr;
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return arr;
	}

}
