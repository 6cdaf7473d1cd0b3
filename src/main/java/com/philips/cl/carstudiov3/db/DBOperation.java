/*
 * Wraps the app's local SQLite tables and a few system content-provider lookups in static helpers
 * grouped by feature: home shortcuts, recent and favourite songs, named playlists, custom phone
 * entries, background images, camera and pointer coordinates, and MediaStore and contact searches.
 * Each database method builds a new DBHelper, opens a database, runs one statement while holding
 * the shared lock, then closes the database, so no connection outlives a call. playlist_table rows
 * belong to a playlist when their music_type equals a name in playlists_table, and the rename and
 * delete helpers change both tables together. Saving or deleting a camera record also updates the
 * in-memory GPSInfo.recordList so it matches the table.
 */
package com.philips.cl.carstudiov3.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Media;

import com.philips.cl.carstudiov3.camera.CameraComparator;
import com.philips.cl.carstudiov3.camera.bean.PointerInfo;
import com.philips.cl.carstudiov3.camera.bean.RecordInfo;
import com.philips.cl.carstudiov3.music.bean.AlbumBean;
import com.philips.cl.carstudiov3.music.bean.MediaBean;
import com.philips.cl.carstudiov3.speed.GPSInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DBOperation {

	// shortcuts begin.
	public static final String SHORTCUTS_TABLE_NAME = "shortcuts_table";

	/**
	 * Shared monitor for every helper below; statements against the database and the providers run
	 * inside synchronized(obj). Java monitors are reentrant, so helpers that call other helpers
	 * while holding it (getMediaByID, delete) do not block themselves.
	 */
	private static Object obj = new Object();

	public static final int TYPE_CARSTUDIO_APP = 2, TYPE_EXIT = 3;

	/**
	 * id is a plain INTEGER PRIMARY KEY and is supplied by the caller, not generated;
	 * insertShortcutsRecord relies on that to decide between insert and update.
	 */
	public static final String CREATE_SHORTCUTS_TABLE =
			"CREATE TABLE IF NOT EXISTS shortcuts_table ("
					+ " id INTEGER PRIMARY KEY , "
					+ "res_id INTEGER, "
					+ "shortcuts_type INTEGER, "
					+ "package_name text, "
					+ "app_lable text, "
					+ "app_main_activity text, "
					+ "intent_uri text, "
					+ "icon_bitmap BLOB)";

	public static final String SHORTCUTS_ID = "id";
	public static final String RES_ID = "res_id";
	public static final String SHORTCUTS_TYPE = "shortcuts_type";
	public static final String PACKAGE_NAME = "package_name";
	public static final String APP_LABLE = "app_lable";
	public static final String APP_MAIN_ACTIVITY = "app_main_activity";
	public static final String INTENT_URI = "intent_uri";
	public static final String ICON_BITMAP = "icon_bitmap";

	/**
	 * Upsert keyed on the id in value. If a row with that id exists, the row is updated and the
	 * number of changed rows is returned. Otherwise the values are inserted and the new row id, or
	 * -1 on failure, is returned. value must carry an id because it is unboxed to int for the
	 * existence check.
	 */
	public static long insertShortcutsRecord(Context mContext, ContentValues
			value) {
		long ret = 0;

		// isShortCutExist opens and closes its own connection, so this check finishes before the
		// insert branch opens another.
		if (isShortCutExist(mContext, value.getAsInteger(SHORTCUTS_ID))) {
			ret = updateShortcutsRecord(mContext, value);
		} else {
			DBHelper dbHelper = new DBHelper(mContext);
			// getReadableDatabase is also used for writes here; SQLiteOpenHelper normally hands
			// back the same writable database that getWritableDatabase would.
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			synchronized (obj) {
				ret = db.insert(SHORTCUTS_TABLE_NAME, null, value);
				if (db != null) {
					db.close();
				}
			}
		}

		return ret;
	}

	/**
	 * The int id is concatenated straight into the WHERE clause. Any row count above zero means
	 * the id is taken.
	 */
	private static boolean isShortCutExist(Context mContext, int shortcutId) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		synchronized (obj) {
			Cursor cursor = db.query(SHORTCUTS_TABLE_NAME, null, SHORTCUTS_ID +
					" = " + shortcutId, null, null, null, null);

			boolean result = false;

			if (cursor != null && cursor.getCount() > 0) {
				result = true;
			}

			if (db != null) {
				db.close();
			}
			if (cursor != null)
				cursor.close();

			return result;
		}
	}

	/**
	 * Matches on the id held in value, so the id column is rewritten with its own value along with
	 * the other columns.
	 */
	private static int updateShortcutsRecord(Context mContext, ContentValues value) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		synchronized (obj) {
			int ret = db.update(SHORTCUTS_TABLE_NAME, value, SHORTCUTS_ID +
					" = " + value.getAsInteger(SHORTCUTS_ID), null);
			if (db != null) {
				db.close();
			}
			return ret;
		}
	}

	/**
	 * Returns the number of rows removed, which is 0 when no shortcut has this id.
	 */
	public static int deleteShortCutByID(Context mContext, int shortcutID) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		synchronized (obj) {
			int rows = db.delete(SHORTCUTS_TABLE_NAME,
					SHORTCUTS_ID + " = ?", new String[] { String.valueOf
							(shortcutID) });
			if (db != null) {
				db.close();
			}
			return rows;
		}
	}

	/**
	 * Removes every shortcut row whose package_name equals pkgName and returns how many went.
	 */
	public static int deleteShortCutByPkgName(Context mContext, String pkgName) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		synchronized (obj) {
			int rows = db.delete(SHORTCUTS_TABLE_NAME,
					PACKAGE_NAME + " = ?",
					new String[]{pkgName});
			if (db != null) {
				db.close();
			}
			return rows;
		}
	}

	/**
	 * Returns null, not an empty list, when the table has no rows, so callers must check for null.
	 * The database open also happens inside the lock here.
	 */
	public static ArrayList<ContentValues> getAllShortcutsRecords(Context mContext) {
		synchronized (obj) {
			ArrayList<ContentValues> results = null;

			DBHelper dbHelper = new DBHelper(mContext);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query(SHORTCUTS_TABLE_NAME, null, null, null,
					null, null, null);

			if (cursor == null || cursor.getCount() == 0) {
				if (db != null) {
					db.close();
				}
				if (cursor != null) {
					cursor.close();
				}
				return null;
			}

			while (cursor.moveToNext()) {

				if (results == null) {
					results = new ArrayList<ContentValues>();
				}

				results.add(initShortcutsRecord(cursor));
			}

			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}

			return results;
		}
	}

	/**
	 * Copies each column into a ContentValues keyed by the same column names, id included, so a
	 * returned record can be passed straight back to insertShortcutsRecord.
	 */
	private static ContentValues initShortcutsRecord(Cursor cursor) {
		ContentValues value = null;
		value = new ContentValues();
		value.put(SHORTCUTS_ID, cursor.getInt(
				cursor.getColumnIndex(SHORTCUTS_ID)));
		value.put(RES_ID, cursor.getInt(cursor.getColumnIndex(RES_ID)));
		value.put(SHORTCUTS_TYPE, cursor.getInt(
				cursor.getColumnIndex(SHORTCUTS_TYPE)));
		value.put(PACKAGE_NAME, cursor.getString(
				cursor.getColumnIndex(PACKAGE_NAME)));
		value.put(APP_LABLE, cursor.getString(
				cursor.getColumnIndex(APP_LABLE)));
		value.put(APP_MAIN_ACTIVITY, cursor.getString(
				cursor.getColumnIndex(APP_MAIN_ACTIVITY)));
		value.put(INTENT_URI, cursor.getString(
				cursor.getColumnIndex(INTENT_URI)));
		value.put(ICON_BITMAP, cursor.getBlob(
				cursor.getColumnIndex(ICON_BITMAP)));
		return value;
	}
	// shortcuts end.

	// music begin.
	public static final int TYPE_APPLICATION = 100, TYPE_FAVORITE = 101;

	/**
	 * playlist_table has no key or unique constraint. insertPlayListMedia adds rows without
	 * checking, so the same music_id can be stored more than once under one music_type.
	 */
	public static final String PLAYLIST_TABLE_NAME = "playlist_table";

	public static final String
			CREATE_PLAYLIST_TABLE = "CREATE TABLE IF NOT EXISTS playlist_table ( "
			+ "music_id long, "
			+ "music_name text, "
			+ "music_type text ) ";

	public static final String MUSIC_ID = "music_id";
	public static final String MUSIC_NAME = "music_name";
	public static final String MUSIC_TYPE = "music_type";

	/**
	 * Only music_id and music_type are written; music_name stays NULL. Returns the new row id, or
	 * -1 if the insert fails.
	 */
	public static long insertPlayListMedia(long musicID, String type, Context
			mContext) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		long ret = 0;

		ContentValues value = new ContentValues();
		value.put(MUSIC_ID, musicID);
		value.put(MUSIC_TYPE, type);

		synchronized (obj) {
			ret = db.insert(PLAYLIST_TABLE_NAME, null, value);

			if (db != null) {
				db.close();
			}
		}

		return ret;
	}

	/**
	 * Works in two steps: it reads the stored IDs for the type, then resolves each one through
	 * MediaStore. As a side effect, IDs that MediaStore no longer knows are removed from
	 * playlist_table. Returns null when nothing is stored or nothing resolves.
	 */
	public static ArrayList<MediaBean> queryAllRecentMedias(Context mContext,
			String type) {
		return getMediaByID(mContext, getAllRecentMediaIDs(mContext, type));
	}

	/**
	 * Returns null when no row has this music_type. The list follows the table's natural order
	 * because the query has no ORDER BY.
	 */
	public static ArrayList<Long> getAllRecentMediaIDs(Context mContext,
			String type) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<Long> results = null;
		synchronized (obj) {
			String selection = MUSIC_TYPE + " = ?";
			Cursor cursor = db.query(PLAYLIST_TABLE_NAME, null, selection,
					new String[] { type }, null, null, null);
			while (cursor.moveToNext()) {

				if (results == null) {
					results = new ArrayList<Long>(cursor.getCount());
				}

				results.add(cursor.getLong(cursor.getColumnIndex(MUSIC_ID)));
			}

			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.close();
			}
			return results;
		}
	}

	/**
	 * Runs one MediaStore query per id and reuses a single cursor variable. A null musicIDs gives
	 * null.
	 */
	private static ArrayList<MediaBean> getMediaByID(Context context,
			ArrayList<Long> musicIDs) {
		ArrayList<MediaBean> results = null;
		if (musicIDs != null) {
			synchronized (obj) {
				Cursor cursor = null;

				for (Long id : musicIDs) {
					// Closes the previous iteration's cursor before the variable is reassigned.
					// The last cursor is closed after the loop.
					if (cursor != null) {
						cursor.close();
					}
					cursor = context.getContentResolver().query(MediaStore
									.Audio.Media.EXTERNAL_CONTENT_URI,
							new String[] { Media._ID, Media.TITLE, Media
									.ALBUM_ID,
									Media.ARTIST }, Media.
									_ID + " = "
									+ id,
							null, null);
					// moveToFirst is false when MediaStore has no audio row with this _ID, which
					// sends control to the cleanup branch.
					if (cursor != null && cursor.moveToFirst()) {

						if (results == null) {
							results = new ArrayList<MediaBean>();
						}

						results.add(initRecentMedia(cursor));
					} else {
						// if no any media be founded, it will be deleted.
						DBOperation.deleteRecentByMusicID(context, id);
					}
				}

				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return results;
	}

	/**
	 * Expects the cursor's projection to include _ID, TITLE, ARTIST and ALBUM_ID. getColumnIndex
	 * returns -1 for a column that is missing.
	 */
	private static MediaBean initRecentMedia(Cursor cursor) {
		MediaBean bean = new MediaBean();
		bean.setMusicID(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio
				.Media._ID)));
		bean.setMusicTitle(cursor.getString(cursor.getColumnIndex
				(MediaStore.Audio.Media.TITLE)));
		bean.setMusicArtist(cursor.getString(cursor.getColumnIndex
				(MediaStore.Audio.Media.ARTIST)));
		bean.setAlbumID(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio
				.Media.ALBUM_ID)));
		return bean;
	}

	/**
	 * Fills ID, title and artist only; the album ID is left unset.
	 */
	private static MediaBean initMediaBean(Cursor cursor, Context mContext) {
		MediaBean bean = new MediaBean();
		bean.setMusicID(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio
				.Media._ID)));
		bean.setMusicTitle(cursor.getString(cursor.getColumnIndex
				(MediaStore.Audio.Media.TITLE)));
		bean.setMusicArtist(cursor.getString(cursor.getColumnIndex
				(MediaStore.Audio.Media.ARTIST)));
		return bean;
	}

	/**
	 * Removes the id from every list and type in playlist_table and returns the number of rows
	 * deleted.
	 */
	public static int deleteRecentByMusicID(Context mContext, long musicID) {

		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		synchronized (obj) {
			int rows = db.delete(PLAYLIST_TABLE_NAME,
					MUSIC_ID + " = ? ", new String[] { String.valueOf
							(musicID) });
			if (db != null) {
				db.close();
			}

			return rows;
		}
	}

	/**
	 * Removes only rows that match both the id and this music_type, for example one song from one
	 * named playlist.
	 */
	public static int deleteRecentByMusicID(Context mContext, long musicID,
			String musicType) {

		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		synchronized (obj) {
			int rows = db.delete(PLAYLIST_TABLE_NAME,
					MUSIC_ID + " = ? AND " + MUSIC_TYPE + " = ?", new
							String[] { String.valueOf
							(musicID), musicType });
			if (db != null) {
				db.close();
			}

			return rows;
		}
	}
	// music end.

	// playlist record be updated all the time, so the "music_type" the same
	// with "playlist_name". For example, when you create a new playlist
	// table, you need to insert once in this table.

	// play list table begin.
	public static final String ALL_PLAYLISTS_TABLE_NAME = "playlists_table";

	/**
	 * playlists_table stores only names and has no uniqueness constraint. Callers can use
	 * queryPlayListIsExits before insertAllPlayLists to avoid a duplicate name.
	 */
	public static final String CREATE_ALL_PLAYLISTS_TABLE = "CREATE TABLE IF" +
			" NOT EXISTS playlists_table ( playlist_name text) ";

	public static final String PLAYLIST_NAME = "playlist_name";

	/**
	 * True when at least one row has exactly this name (SQLite equality, case-sensitive by
	 * default).
	 */
	public static boolean queryPlayListIsExits(String playListName, Context
			mContext) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		boolean result = false;
		synchronized (obj) {
			Cursor cursor = db.query(ALL_PLAYLISTS_TABLE_NAME, null,
					PLAYLIST_NAME + " = ?",
					new String[] { playListName }, null, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				result = true;
			}

			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			return result;
		}
	}

	/**
	 * Adds a name without checking for duplicates and returns the new row id, or -1 on failure.
	 */
	public static long insertAllPlayLists(String listName, Context mContext) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		long ret = 0;

		ContentValues values = new ContentValues();
		values.put(PLAYLIST_NAME, listName);

		synchronized (obj) {
			ret = db.insert(ALL_PLAYLISTS_TABLE_NAME, null, values);

			if (db != null) {
				db.close();
			}
		}

		return ret;
	}

	/**
	 * Renames the list oldName to newName; its songs, whose music_type holds the list's name, move
	 * with it.
	 */
	public static long updatePlayListName(String oldName, String newName, Context mContext) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		long ret = 0;

		ContentValues values = new ContentValues();
		values.put(PLAYLIST_NAME, newName);

		synchronized (obj) {
			// The return value counts only renamed playlists_table rows, not moved songs.
			ret = db.update(ALL_PLAYLISTS_TABLE_NAME,
					values,
					PLAYLIST_NAME + " = ?",
					new String[] { oldName });
			ContentValues songs = new ContentValues();
			songs.put(MUSIC_TYPE, newName);
			// Moves the list's songs by rewriting their music_type to the new name. Its row count
			// is discarded.
			db.update(PLAYLIST_TABLE_NAME, songs, MUSIC_TYPE + " = ?", new String[] { oldName });

			if (db != null) {
				db.close();
			}
		}

		return ret;
	}

	/**
	 * Element 0 is always the fixed "New song list..." entry, so the list is never empty and
	 * stored names start at index 1. For example, stored names Road and Jazz give ["New song
	 * list...", "Road", "Jazz"].
	 */
	public static ArrayList<String> getAllPlayLists(Context mContext) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// add "add new playlist".
		ArrayList<String> results = new ArrayList<String>();

		results.add("New song list...");

		synchronized (obj) {
			Cursor cursor = db.query(ALL_PLAYLISTS_TABLE_NAME, null, null,
					null, null, null, null);

			while (cursor.moveToNext()) {

				results.add(cursor.getString(cursor.getColumnIndex
						(PLAYLIST_NAME)));
			}

			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.close();
			}

			return results;
		}
	}

	/**
	 * Deletes the name from playlists_table and every song filed under it. Only the song count is
	 * returned, so removing an empty playlist returns 0 even though its name row was deleted.
	 */
	public static int deleteAllPlayListsByName(Context mContext, String name) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		synchronized (obj) {
			db.delete(ALL_PLAYLISTS_TABLE_NAME, PLAYLIST_NAME + " = ?", new
					String[] { name });
			int rows = db.delete(PLAYLIST_TABLE_NAME, MUSIC_TYPE + " = ?", new
					String[] { name });
			if (db != null) {
				db.close();
			}
			return rows;
		}
	}
	// play list table end.

	// custom phone table begin.
	public static final String CUSTOM_PHONE_TABLE_NAME = "custom_phone_table";

	/**
	 * Like the shortcuts table, id is a caller-supplied primary key that insertCustomPhone uses to
	 * choose between update and insert.
	 */
	public static final String
			CREATE_CUSTOM_PHONE_TABLE = "CREATE TABLE IF NOT EXISTS " +
			"custom_phone_table ( id INTEGER PRIMARY KEY , "
			+
			"phone_number text, "
			+ "phone_contact_name text, "
			+ "contact_id INTEGER )";

	public static final String PHONE_ID = "id";
	public static final String PHONE_NUMBER = "phone_number";
	public static final String PHONE_CONTACT_NAME = "phone_contact_name";
	public static final String CONTACT_ID = "contact_id";

	// if the ID of the phone is already existed, we just replace the VALUES
	// for the ID.
	public static long insertCustomPhone(Context mContext, ContentValues value) {
		// Returns a row count when an existing id is updated, and a row id (or -1) when a new row
		// is inserted.
		long ret = 0;

		// The Integer is unboxed when passed to isCustomPhoneExist, so value must contain an id.
		Integer phoneID = value.getAsInteger(PHONE_ID);

		if (isCustomPhoneExist(mContext, phoneID)) {
			ret = updateCustomPhone(mContext, value);
		} else {
			DBHelper dbHelper = new DBHelper(mContext);
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			synchronized (obj) {
				ret = db.insert(CUSTOM_PHONE_TABLE_NAME, null, value);
				if (db != null) {
					db.close();
				}
			}
		}

		return ret;
	}

	private static boolean isCustomPhoneExist(Context mContext, int phoneID) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		synchronized (obj) {
			Cursor cursor = db.query(CUSTOM_PHONE_TABLE_NAME, null, PHONE_ID +
					" = " + phoneID, null, null, null, null);

			boolean result = false;

			if (cursor != null && cursor.getCount() > 0) {
				result = true;
			}

			if (db != null) {
				db.close();
			}
			if (cursor != null)
				cursor.close();

			return result;
		}
	}

	// you must set the phone ID in ContentValues in this method.
	private static int updateCustomPhone(Context mContext,
			ContentValues value) {
		int ret = 0;

		Integer phoneID = value.getAsInteger(PHONE_ID);

		if (phoneID == null) {
			// -1 marks a missing id, which keeps it apart from the 0 returned when an update
			// matches no row.
			ret = -1;
		} else {
			DBHelper dbHelper = new DBHelper(mContext);
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			synchronized (obj) {
				ret = db.update(CUSTOM_PHONE_TABLE_NAME, value, PHONE_ID + " = " +
						phoneID, null);
				if (db != null) {
					db.close();
				}
			}
		}

		return ret;
	}

	/**
	 * Returns the number of rows deleted, which is 0 if the id is absent.
	 */
	public static int deleteCustomPhone(Context mContext, int phoneID) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		synchronized (obj) {
			int rows = db.delete(CUSTOM_PHONE_TABLE_NAME,
					PHONE_ID + " = ?", new String[] { String.valueOf
							(phoneID) });
			if (db != null) {
				db.close();
			}
			return rows;
		}
	}

	/**
	 * Returns null both when the cursor is null and when the table is empty, because the list is
	 * created only on the first row.
	 */
	public static ArrayList<ContentValues> getAllCustomPhone(Context mContext) {
		ArrayList<ContentValues> results = null;

		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		synchronized (obj) {
			Cursor cursor = db.query(CUSTOM_PHONE_TABLE_NAME, null, null,
					null, null, null, null);

			if (cursor == null) {

				return null;
			}

			while (cursor.moveToNext()) {

				if (results == null) {
					results = new ArrayList<ContentValues>();
				}

				results.add(initCustomPhone(cursor));
			}

			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}

			return results;
		}
	}

	/**
	 * Keys match the column names, so a record can be fed back into insertCustomPhone to update
	 * that id.
	 */
	private static ContentValues initCustomPhone(Cursor cursor) {
		ContentValues value = new ContentValues();
		value.put(CONTACT_ID, cursor.getInt(cursor.getColumnIndex(CONTACT_ID)));
		value.put(PHONE_ID, cursor.getInt(cursor.getColumnIndex(PHONE_ID)));
		value.put(PHONE_NUMBER, cursor.getString(
				cursor.getColumnIndex(PHONE_NUMBER)));
		value.put(PHONE_CONTACT_NAME, cursor.getString(
				cursor.getColumnIndex(PHONE_CONTACT_NAME)));

		return value;
	}
	// custom phone table end.

	// select background begin.
	public static final String CREATE_BG_TABLE = "CREATE TABLE IF NOT EXISTS" +
			" bg_table ( bg_id integer, land_bg BLOB, port_bg BLOB)";

	/**
	 * Only the row with bg_id 1 is read or written by these helpers, and none of them inserts it.
	 * If that row does not exist, updates change nothing.
	 */
	public static final String BG_TABLE_NAME = "bg_table";

	public static final String BG_ID = "bg_id";
	public static final String LAND_BG = "land_bg";
	public static final String PORT_BG = "port_bg";

	/**
	 * Returns null when row 1 is missing, when its landscape blob is null, or when that blob is 2
	 * bytes or shorter. Otherwise both blobs are returned, and the portrait one may be null.
	 */
	public static ContentValues getDefineBG(Context mContext) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		synchronized (obj) {
			Cursor cursor = db.query(BG_TABLE_NAME, null, BG_ID + " = 1", null
					, null, null, null);

			byte[] landByte = null, portByte = null;

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				landByte = cursor.getBlob(cursor.getColumnIndex(LAND_BG));
				portByte = cursor.getBlob(cursor.getColumnIndex(PORT_BG));
			}

			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}

			// The landscape blob alone decides the result. For example, a 2-byte landscape blob
			// yields null even if the portrait blob is full.
			if (landByte == null || landByte.length <= 2) {
				return null;
			} else {
				ContentValues ret = new ContentValues();
				ret.put(LAND_BG, landByte);
				ret.put(PORT_BG, portByte);

				return ret;
			}
		}
	}

	/**
	 * Returns before the write happens, so a getDefineBG call made right after may still see the
	 * old images.
	 */
	public static void updateDefineBG(Context mContext, ContentValues value) {
		new DBAsyncTools(mContext).execute(value);
	}

	/**
	 * Runs the bg_id 1 update off the calling thread. Only the first ContentValues passed to
	 * execute is used.
	 */
	private static class DBAsyncTools extends AsyncTask<ContentValues, Void, Void> {
		private Context mContext;

		public DBAsyncTools(Context mContext) {
			this.mContext = mContext;
		}
		@Override
		protected Void doInBackground(ContentValues... params) {
			DBHelper dbHelper = new DBHelper(mContext);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			synchronized (obj) {
				db.update(BG_TABLE_NAME, params[0], BG_ID + " = 1", null);
				if (db != null) {
					db.close();
				}
			}
			return null;
		}
	}
	// select background end.

	// cm camera record begin.
	public static final String CAMERARECORD_TABLE_NAME = "CMAERARECORDS";
	/**
	 * _id is generated by SQLite. Coordinates, address and date are all stored as text.
	 */
	public static final String CREATE_CAMERARECORD_TABLE = "CREATE TABLE "
			+ "IF NOT EXISTS "
			+ "CMAERARECORDS ( _id INTEGER PRIMARY KEY AUTOINCREMENT ,"
			+ "longitude text, latitude text, " + "address " +
			"text, date text)";

	public static final String DATE = "date";
	public static final String ADDRESS = "address";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String CAMERA_ID = "_id";
	public static final String CAMERA_ICON_PATH = "cameraIconPath";

	/**
	 * Builds a new formatter on each call and formats the current local time as day/month/year
	 * with 24-hour time.
	 */
	public static String getCurTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return sdf.format(new Date());
	}

	/**
	 * Returns maps keyed by "id", longitude, latitude, address and date. Positions 0 to 4 follow
	 * the projection order. Rows are sorted by the date text descending, which compares strings
	 * character by character. The list is empty, never null, when no records exist.
	 */
	public static ArrayList<Map<String, Object>> getCameraRecords(Context mContext) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		synchronized (obj) {

			Cursor cursor = db.query(CAMERARECORD_TABLE_NAME, new String[] {
					CAMERA_ID, DBOperation.LONGITUDE, DBOperation.LATITUDE,
							DBOperation.ADDRESS, DBOperation.DATE }, null,
					null, null, null, DBOperation.DATE + " desc");


			while (cursor.moveToNext()) {

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", cursor.getInt(0));
				map.put(LONGITUDE, cursor.getString(1));
				map.put(LATITUDE, cursor.getString(2));
				map.put(ADDRESS, cursor.getString(3));
				map.put(DATE, cursor.getString(4));
				list.add(map);

			}

			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}

			return list;
		}
	}

	/**
	 * Returns only the coordinate pairs, ordered by the longitude text.
	 */
	public static ArrayList<HashMap<String, String>>
	getAllCameraRecords(Context mContext) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,
				String>>();

		synchronized (obj) {

			Cursor cursor = db.query(CAMERARECORD_TABLE_NAME, new String[] {
							DBOperation.LONGITUDE, DBOperation.LATITUDE, },
					null, null, null, null,
					DBOperation.LONGITUDE);
			while (cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();

				map.put(LONGITUDE, cursor.getString(0));
				map.put(LATITUDE, cursor.getString(1));

				list.add(map);
			}

			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}

			return list;
		}
	}

	/**
	 * Nothing is stored unless both latitude and longitude are non-empty. The in-memory list is
	 * updated first and the SQL insert runs second. If the insert throws, the exception is printed
	 * and swallowed, and the entry already added to GPSInfo.recordList stays there.
	 */
	public static void saveCamera(Context mContext, RecordInfo info) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (info.getLatitude().length() > 0
				&& info.getLongitude().length() > 0) {
			try {
				synchronized (obj) {

					// The literal keys match LONGITUDE and LATITUDE. delete later builds an equal
					// map so HashMap.equals can find and remove this entry.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("longitude", info.getLongitude());
					map.put("latitude", info.getLatitude());

					GPSInfo.recordList.add(map);
					// Re-sorts the shared list after every add, so it stays ordered by
					// CameraComparator.
					Collections.sort(GPSInfo.recordList, new CameraComparator());

					GPSInfo.cameraPlay = false;

					String sql = "insert into " + CAMERARECORD_TABLE_NAME
							+ "(longitude,latitude," + ADDRESS + "," + DATE
							+ ") values (?,?,?,?)";
					Object[] objects = new Object[] {
							info.getLongitude(),
							info.getLatitude(),
							info.getAddress(),
							info.getDate() };

					db.execSQL(sql, objects);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (db != null) {
			db.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * Takes the first two columns of the row with this _id. The loop keeps the last row seen, and
	 * the result is null when no row matches.
	 */
	public static PointerInfo getCameraInfos(Context mContext, int _id) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		PointerInfo deviceInfo = null;

		synchronized (obj) {
			String sql = "select " + LONGITUDE + ", " + LATITUDE + " from "
					+ CAMERARECORD_TABLE_NAME + " where " + CAMERA_ID + " =" +
					_id;
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				deviceInfo = new PointerInfo(cursor.getString(0), cursor
						.getString(1));
			}

			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}

			return deviceInfo;
		}
	}

	/**
	 * count(*) always yields one row. The method returns true when no record has exactly these
	 * coordinate strings, so true means the point is not stored yet.
	 */
	public static boolean queryCameraInfos(Context mContext, PointerInfo
			pointerInfo) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		synchronized (obj) {
			int count = 0;
			String sql = "select count(*)  from " + CAMERARECORD_TABLE_NAME
					+ " where " + LONGITUDE + "=? and " + LATITUDE + " =?";
			Cursor cursor = db.rawQuery(sql, new String[] { pointerInfo
					.getLongitude(), pointerInfo.getLatitude() });
			cursor.moveToFirst();

			count = cursor.getInt(0);

			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}

			return count == 0;
		}
	}

	/**
	 * Returns the total number of camera records; count(*) gives 0 for an empty table.
	 */
	public static int queryCameraCount(Context mContext) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		synchronized (obj) {
			int count = 0;
			String sql = "select count(*)  from " + CAMERARECORD_TABLE_NAME;
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();

			count = cursor.getInt(0);

			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}

			return count;
		}
	}

	/**
	 * Reads the coordinates first through getCameraInfos, which opens and closes its own
	 * connection under the reentrant lock. It then removes the first equal map from
	 * GPSInfo.recordList and deletes the row. It expects _id to exist, because the returned info
	 * is used without a check.
	 */
	public static void delete(Context mContext, int _id) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		synchronized (obj) {
			PointerInfo info = getCameraInfos(mContext, _id);

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("longitude", info.getLongitude());
			map.put("latitude", info.getLatitude());

			GPSInfo.recordList.remove(map);

			db.delete(CAMERARECORD_TABLE_NAME,
					CAMERA_ID + "=" + _id, null);

			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	public static final String POINTERRECORD_TABLE_NAME = "POINTERRECORDS";
	public static final String CREATE_POINTERRECORD_TABLE =
			"CREATE TABLE IF NOT EXISTS "
			+ "POINTERRECORDS ( "
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
			+ "longitude text, "
			+ "latitude text) ";
	public static final String POINTER_ID = "_id";
	public static final String POINTER_LONGITUDE = "longitude";
	public static final String POINTER_LATITUDE = "latitude";

	/**
	 * The query uses a null projection, so indexes 0 to 2 follow the table's column order: _id,
	 * longitude, latitude.
	 */
	public static ArrayList<Map<String, Object>> getPointerRecords(Context mContext) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		synchronized (obj) {
			Cursor cursor = db.query(POINTERRECORD_TABLE_NAME, null, null, null,
					null, null, null);
			ArrayList<Map<String, Object>> list = new ArrayList<Map<String,
					Object>>();

			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", cursor.getInt(0));
				map.put(POINTER_LONGITUDE, cursor.getString(1));
				map.put(POINTER_LATITUDE, cursor.getString(2));
				list.add(map);
			}

			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}

			return list;
		}
	}

	/**
	 * Inserts only when both coordinates are non-null and non-empty. Unlike saveCamera, it does
	 * not touch GPSInfo. Insert errors are printed and swallowed.
	 */
	public static void savePointer(Context mContext, PointerInfo info) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		synchronized (obj) {

			if (info.getLatitude() != null && info.getLongitude() != null &&
					info.getLatitude().length() > 0 && info.getLongitude()
					.length() > 0) {
				try {
					String sql = "insert into " + POINTERRECORD_TABLE_NAME +
							"(longitude,latitude) values (?,?)";
					Object[] objects = new Object[] { info.getLongitude(),
							info.getLatitude() };
					db.execSQL(sql, objects);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * Returns the coordinates of the row with this _id, or null when none matches.
	 */
	public static PointerInfo getPointerInfos(Context mContext, int _id) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		PointerInfo pointerInfo = null;

		synchronized (obj) {
			String sql = "select " + POINTER_LONGITUDE + ", " +
					POINTER_LATITUDE + " from " + POINTERRECORD_TABLE_NAME +
					" where " + POINTER_ID + " =" + _id;
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				pointerInfo = new PointerInfo(cursor.getString(0), cursor
						.getString(1));
			}

			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}

			return pointerInfo;
		}
	}

	/**
	 * Deletes by _id and leaves any in-memory lists unchanged.
	 */
	public static void deletePointer(Context mContext, int _id) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		synchronized (obj) {
			db.delete(POINTERRECORD_TABLE_NAME,
					POINTER_ID + "=" + _id, null);

			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * Walks every row and keeps column 0 (_id) of the last one the cursor returns. For example,
	 * rows 3, 7 and 9 in that order give 9. An empty table or an exception gives 0.
	 */
	public static int queryMaxId(Context mContext) {
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		int MAXID = 0;

		try {
			synchronized (obj) {
				Cursor cursor = db.query(POINTERRECORD_TABLE_NAME, null, null,
						null, null, null, null);

				while (cursor.moveToNext()) {
					MAXID = cursor.getInt(0);
				}

				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return MAXID;
	}

	/**
	 * Queries MediaStore for songs whose album equals albumName, sorted by title. Returns null
	 * when the cursor is null or nothing matches.
	 */
	public static ArrayList<AlbumBean> getMediasByAlbum(String albumName, Context
			mContext) {
		synchronized (obj) {
			ArrayList<AlbumBean> results = null;
			AlbumBean bean = null;
			Cursor cursor = mContext.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media._ID, MediaStore
							.Audio.Media.ALBUM_ID,
							MediaStore.Audio.Media.TITLE, MediaStore.Audio
							.Media.ARTIST },
					MediaStore.Audio.Media.ALBUM + "=?",
					new String[] { albumName },
					MediaStore.Audio.Media.TITLE);

			if (cursor == null) {
				return null;
			}

			while (cursor.moveToNext()) {

				if (results == null) {
					results = new ArrayList<AlbumBean>(cursor
							.getCount());
				}

				bean = new AlbumBean();
				bean.setMusicID(cursor.getLong(0));
				bean.setAlbumID(cursor.getLong(1));
				// In this projection column 2 is TITLE and column 3 is ARTIST, so setAlbumName
				// receives the song title.
				bean.setAlbumName(cursor.getString(2));
				bean.setArtistName(cursor.getString(3));
				results.add(bean);
			}

			if (cursor != null) {
				cursor.close();
			}

			return results;
		}
	}

	/**
	 * Same lookup keyed on artist, with no artist column fetched. setAlbumName again receives the
	 * TITLE column. Returns null when nothing matches.
	 */
	public static ArrayList<AlbumBean> getMediasByArtist(String artistName,
			Context mContext) {
		synchronized (obj) {
			ArrayList<AlbumBean> results = null;
			AlbumBean bean = null;
			Cursor cursor = mContext.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media._ID, MediaStore
							.Audio.Media.ALBUM_ID,
							MediaStore.Audio.Media.TITLE },
					MediaStore.Audio.Media.ARTIST + "=?",
					new String[] { artistName },
					MediaStore.Audio.Media.TITLE);

			while (cursor.moveToNext()) {

				if (results == null) {
					results = new ArrayList<AlbumBean>();
				}

				bean = new AlbumBean();
				bean.setMusicID(cursor.getLong(0));
				bean.setAlbumID(cursor.getLong(1));
				bean.setAlbumName(cursor.getString(2));
				results.add(bean);
			}

			if (cursor != null) {
				cursor.close();
			}

			return results;
		}
	}

	public static String getAblumWrapperUri(Context context, Long
			albumID) {
		// Appends the album id to the albums URI, so id 42 addresses .../albums/42.
		Uri uri = Uri.withAppendedPath(Albums.EXTERNAL_CONTENT_URI, ""
				+ albumID);

		synchronized (obj) {

			ContentResolver resolver = context
					.getContentResolver();

			// Reads the album-art column for that album. The result is null when the album is
			// unknown or the cursor is null.
			Cursor cursor = resolver.query(uri, new
					String[] { Albums
							.ALBUM_ART }, null, null, null);
			String albumArt = null;
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						albumArt = cursor.getString(cursor.getColumnIndex
								(Albums.ALBUM_ART));
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			return albumArt;
		}
	}

	/**
	 * Wraps name in % on both sides, so the search is a substring match on title. For example,
	 * "love" becomes "%love%". Any % or _ inside name also acts as a wildcard. Returns file paths
	 * from the DATA column, or null when nothing matches.
	 */
	public static String[] getMediasLikeSongName(Context mContext, String name) {

		synchronized (obj) {
			String[] results = null;

			Cursor cursor = mContext.getContentResolver().query(MediaStore
							.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
							MediaStore
							.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE
					},
					MediaStore.Audio.Media.TITLE + " like ?",
					new String[] { "%" + name + "%" }, null);

			int index = 0;
			while (cursor != null && cursor.moveToNext()) {

				if (results == null) {
					// The array is sized from the cursor count on the first row, so index never
					// passes its end.
					results = new String[cursor.getCount()];
				}

				results[index] = cursor.getString(cursor.getColumnIndex
						(MediaStore.Audio.Media.DATA));
				index++;
			}

			if (cursor != null)
				cursor.close();

			return results;
		}
	}
	// media bean end.

	public static ArrayList<ContentValues> getContactsByLike(Context con,
			String name) {
		if (name == null)
			return null;

		ArrayList<ContentValues> _return = null;

		synchronized (obj) {
			Cursor cursor = con.getContentResolver()
					.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER,
									Phone.DISPLAY_NAME }, Phone.DISPLAY_NAME +
									" like ?",
							new String[] { "%" + name + "%" }, null);

			while (cursor != null && cursor.moveToNext()) {

				if (_return == null) {
					_return = new ArrayList<ContentValues>(cursor.getCount());
				}

				ContentValues temp = new ContentValues();
				// Results use the keys "name" and "number" (CONTACT_NAME and CONTACT_NUMBER), not
				// the provider's column names.
				temp.put(CONTACT_NAME, cursor.getString(cursor
						.getColumnIndex(Phone.DISPLAY_NAME)));
				temp.put(CONTACT_NUMBER, cursor.getString(
						cursor.getColumnIndex(Phone.NUMBER)));

				_return.add(temp);
			}

			if (cursor != null)
				cursor.close();
		}
		return _return;
	}

	/**
	 * Keys used in getContactsByLike's result records.
	 */
	public static final String CONTACT_NAME = "name";
	public static final String CONTACT_NUMBER = "number";
}
