/*
 * Stand-in for the phone's own content providers (media library, contacts, call log), which the
 * Robolectric host does not have. A plain ContentProvider over one in-memory SQLite database:
 * the path of a URI names its table ("external/audio/media" -> external_audio_media), a last
 * numeric segment selects that row's _id, and queries pass projection, selection and sort order
 * straight to SQLite. Tables and their columns are made by the rows that the start or a test inserts.
 * The selection is put in brackets before it reaches SQLite, as the platform's providers do (see
 * where()), for the media loaders that close that bracket to add a GROUP BY. It also answers the
 * media scanner's call for a file (see call()).
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class HostTableProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		return true;
	}

	private static String table(Uri uri) {
		List<String> segments = new ArrayList<String>(uri.getPathSegments());
		if (!segments.isEmpty() && TextUtils.isDigitsOnly(segments.get(segments.size() - 1))) {
			segments.remove(segments.size() - 1);
		}
		return TextUtils.join("_", segments);
	}

	private static String where(Uri uri, String selection) {
		// Bracketed as the platform's query builder does, so a selection that closes the bracket
		// to add a clause (the media loaders' "...) GROUP BY (album") still makes valid SQL.
		if (!TextUtils.isEmpty(selection)) {
			selection = "(" + selection + ")";
		}
		String last = uri.getLastPathSegment();
		if (last == null || !TextUtils.isDigitsOnly(last)) {
			return selection;
		}
		String byId = "_id=" + Long.parseLong(last);
		return TextUtils.isEmpty(selection) ? byId : byId + " AND " + selection;
	}

	private boolean exists(String table) {
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { table });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		if (!exists(table)) {
			return new MatrixCursor(projection == null ? new String[] { "_id" } : projection);
		}
		return db.query(table, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		if (!exists(table)) {
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		}
		for (String column : values.keySet()) {
			// PRAGMA rows are read when it runs, so they include columns added by earlier inserts
			// (a cached "SELECT *" keeps the column list it was first prepared with).
			Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
			boolean known = false;
			while (c.moveToNext()) {
				known |= column.equalsIgnoreCase(c.getString(1));
			}
			c.close();
			if (!known) {
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
			}
		}
		return ContentUris.withAppendedId(uri, db.insert(table, null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = table(uri);
		return exists(table) ? db.update(table, values, where(uri, selection), selectionArgs) : 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = table(uri);
		return exists(table) ? db.delete(table, where(uri, selection), selectionArgs) : 0;
	}

	/**
	 * The media scanner's call ("scan_file", the file's path): the file becomes a row of the files
	 * table, and its content URI comes back under Intent.EXTRA_STREAM, as the platform reads it.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		ContentValues file = new ContentValues();
		file.put("_data", arg);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Files.getContentUri("external"), file));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
