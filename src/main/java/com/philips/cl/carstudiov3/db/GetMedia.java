/*
 * Runs asynchronous queries against the device's contacts, call log and MediaStore audio tables,
 * and hands the converted results to a caller-supplied Handler. Each public query method creates a
 * fresh AsyncQueryTool and starts one query tagged with a TOKEN_ constant. When that query
 * finishes, onQueryComplete switches on the token, turns the Cursor into ContentValues lists, bean
 * lists, a single bean or an id array, and posts a Message whose what is the token and whose obj
 * is the result, null when the cursor was null or empty. The artist substring search chains into
 * an album substring search when it finds nothing, and all three substring searches report under
 * TOKEN_MUSIC_LIKE_SONG_NAME.
 */
package com.philips.cl.carstudiov3.db;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import com.philips.cl.carstudiov3.music.bean.AlbumBean;
import com.philips.cl.carstudiov3.music.bean.MediaBean;
import com.philips.cl.carstudiov3.music.bean.MediaBeanLike;
import com.philips.cl.carstudiov3.music.bean.ServiceBean;
import com.philips.cl.carstudiov3.music.tools.MusicComparator;

import java.util.ArrayList;
import java.util.Collections;

public class GetMedia {

	/**
	 * Each token is both the AsyncQueryHandler query token and the Message.what the receiving
	 * Handler sees, except that results for 309 and 310 are posted under 308.
	 */
	public static final int TOKEN_ALL_CONTACTS = 300;
	public static final int TOKEN_ALL_CALL_LOG = 301;
	public static final int TOKEN_ALL_MUSIC = 302;
	public static final int TOKEN_ALL_ABLUMS = 303;
	public static final int TOKEN_ALL_MUSIC_ID = 304;
	public static final int TOKEN_MUSIC_BY_ID = 305;
	public static final int TOKEN_MUSIC_BY_ARTEST = 306;
	public static final int TOKEN_MUSIC_BY_ALBUM = 307;
	//like操作的查询
	public static final int TOKEN_MUSIC_LIKE_SONG_NAME = 308;
	public static final int TOKEN_MUSIC_LIKE_SONG_ARTIST = 309;
	public static final int TOKEN_MUSIC_LIKE_SONG_ALBUM = 310;
	public static final int TOKEN_ALL_MUSIC_RECORD = 311;
	public static final int TOKEN_ALL_ARTIST = 312;

	/**
	 * Keys of the ContentValues that dealAllContacts builds for each contact row.
	 */
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String NUMBER = "number";
	public static final String SORT_KEY = "sort_key";

	/**
	 * A null handler or context returns without posting anything. Rows are ordered by
	 * SORT_KEY_PRIMARY with the LOCALIZED collation, so the list follows the device locale's
	 * ordering.
	 */
	public static void getAllContacts(Handler handler, Context mContext) {
		if (handler == null || mContext == null)
			return; 
		// The order here fixes the column indexes 0 to 3 that dealAllContacts reads, so reordering
		// this array changes which values land under ID, NAME, NUMBER and SORT_KEY.
		String[] contactProject = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY 
				};

		AsyncQueryTool contactQueryHandler = new AsyncQueryTool(handler, mContext);

		contactQueryHandler.startQuery(TOKEN_ALL_CONTACTS, null,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contactProject,
				null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY+" COLLATE LOCALIZED asc");
		 
	}

	public static void getAllCallLogs(Handler handler, Context mContext) {
		if (handler == null || mContext == null)
			return;
		// dealAllLogs looks columns up by name, so the order of this projection does not matter.
		String[] callLogProjection = { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,CallLog.Calls.TYPE };
		AsyncQueryTool contactQueryHandler = new AsyncQueryTool(handler, mContext);
		contactQueryHandler.startQuery(TOKEN_ALL_CALL_LOG, null, CallLog.Calls.CONTENT_URI, callLogProjection,
				null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
	}

	/**
	 * No sort order is passed because dealAllMusics sorts the beans itself. Of these columns it
	 * reads only _ID, TITLE and ARTIST.
	 */
	public static void getllMusic(Handler handler, Context mContext) {
		if (handler == null || mContext == null)
			return;
		String[] MUSIC_COLUMNS = { MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.ALBUM };
		
		AsyncQueryTool contactQueryHandler = new AsyncQueryTool(handler, mContext);
		contactQueryHandler.startQuery(TOKEN_ALL_MUSIC, null, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MUSIC_COLUMNS, MediaStore.Audio.Media.IS_MUSIC + "=1", null, null);
	}

	/**
	 * The musicID cookie comes back in onQueryComplete as the Message's arg1, and the ids are
	 * ordered by TITLE.
	 */
	public static void getAllMusicID(Handler handler, Context mContext, Long musicID) {
		if (handler == null || mContext == null)
			return;
		String COLUMN_ID = MediaStore.Audio.Media._ID;
		
		AsyncQueryTool contactQueryHandler = new AsyncQueryTool(handler, mContext);
		contactQueryHandler.startQuery(TOKEN_ALL_MUSIC_ID, musicID, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { COLUMN_ID }, MediaStore.Audio.Media.IS_MUSIC + "=1", null, MediaStore.Audio.Media.TITLE);
	}

	/**
	 * Unlike the guarded methods, there is no null check here, and a null context throws inside
	 * the AsyncQueryTool constructor. The text is wrapped as a substring pattern, for example
	 * "love" becomes "%love%", while a null songName becomes "%null%". The text also travels as
	 * the cookie.
	 */
	public static void getMediasLikeSongName(Handler handler,  Context mContext, String songName) {
		
		String COLUMN_ID = MediaStore.Audio.Media._ID;

		AsyncQueryTool contactQueryHandler = new AsyncQueryTool(handler, mContext);
		contactQueryHandler.startQuery(TOKEN_MUSIC_LIKE_SONG_NAME, songName, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { COLUMN_ID ,MediaStore.Audio.Media.DISPLAY_NAME}, MediaStore.Audio.Media.DISPLAY_NAME +" like ?" , new String[] { "%"+songName+"%" }, null);
	}
	
	/**
	 * Matches on ARTIST but still returns DISPLAY_NAME. The search text is passed as the cookie so
	 * that onQueryComplete can reuse it for the album fallback.
	 */
	public static void getMediasLikeSongArtist(Handler handler,  Context mContext, String songName) {
		
		String COLUMN_ID = MediaStore.Audio.Media._ID;

		AsyncQueryTool contactQueryHandler = new AsyncQueryTool(handler, mContext);
		contactQueryHandler.startQuery(TOKEN_MUSIC_LIKE_SONG_ARTIST, songName, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { COLUMN_ID ,MediaStore.Audio.Media.DISPLAY_NAME }, MediaStore.Audio.Media.ARTIST +" like ?" , new String[] { "%"+songName+"%" }, null);
	}
	
	/**
	 * Reached either directly or as the fallback when the artist search returns no rows. Its
	 * result is posted under TOKEN_MUSIC_LIKE_SONG_NAME.
	 */
	public static void getMediasLikeSongAlbum(Handler handler,  Context mContext, String songName) {
		
		String COLUMN_ID = MediaStore.Audio.Media._ID;

		AsyncQueryTool contactQueryHandler = new AsyncQueryTool(handler, mContext);
		contactQueryHandler.startQuery(TOKEN_MUSIC_LIKE_SONG_ALBUM, songName, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { COLUMN_ID ,MediaStore.Audio.Media.DISPLAY_NAME }, MediaStore.Audio.Media.ALBUM +" like ?" , new String[] { "%"+songName+"%" }, null);
	}

	/**
	 * The id is a long concatenated into the selection, so for id 42 it reads "is_music=1 and _id
	 * = 42". Only the first matching row is converted.
	 */
	public static void getMusicByID(Handler handler, Context mContext, long id) {
		if (handler == null || mContext == null)
			return;
		String[] MUSIC_COLUMNS = { MediaStore.Audio.Media._ID,MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ALBUM_ID };
		AsyncQueryTool contactQueryHandler = new AsyncQueryTool(handler, mContext);
		contactQueryHandler.startQuery(TOKEN_MUSIC_BY_ID, null, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MUSIC_COLUMNS, MediaStore.Audio.Media.IS_MUSIC + "=1 and "+ MediaStore.Audio.Media._ID+" = "+ id, null, null);
	}

	/**
	 * Queries the per-track media table, not the albums table. Each music track yields one row,
	 * sorted by ALBUM.
	 */
	public static void getAllAblums(Handler handler, Context mContext) {
		if (handler == null || mContext == null)
			return;
		String COLUMN_ALBUM_ID = MediaStore.Audio.Media.ALBUM_ID;
		String COLUMN_ALBUM_ART = MediaStore.Audio.Media.ALBUM;
		String COLUMN_ID = MediaStore.Audio.Media._ID;

		AsyncQueryTool contactQueryHandler = new AsyncQueryTool(handler, mContext);
		contactQueryHandler.startQuery(TOKEN_ALL_ABLUMS, null, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { COLUMN_ALBUM_ID, COLUMN_ALBUM_ART, COLUMN_ID },
				MediaStore.Audio.Media.IS_MUSIC + "=1", null, MediaStore.Audio.Media.ALBUM);

	}

	/**
	 * Exact ARTIST match bound through "?". It shares TOKEN_ALL_MUSIC_ID with getAllMusicID, so
	 * the receiver sees the same what and tells the requests apart only through arg1.
	 */
	public static void getMediasByArtist(Handler handler, Context mContext, String artest, Long musicID) {
		String COLUMN_ID = MediaStore.Audio.Media._ID;

		AsyncQueryTool contactQueryHandler = new AsyncQueryTool(handler, mContext);
		contactQueryHandler.startQuery(TOKEN_ALL_MUSIC_ID, musicID, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { COLUMN_ID },
				MediaStore.Audio.Media.ARTIST + "=?", new String[] { artest },
				null);

	}

	/**
	 * Same as getMediasByArtist, but with an exact ALBUM match.
	 */
	public static void getMediasByAlbum(Handler handler, Context mContext, String album, Long musicID) {
		String COLUMN_ID = MediaStore.Audio.Media._ID;

		AsyncQueryTool contactQueryHandler = new AsyncQueryTool(handler, mContext);
		contactQueryHandler.startQuery(TOKEN_ALL_MUSIC_ID, musicID, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { COLUMN_ID },
				MediaStore.Audio.Media.ALBUM + "=?", new String[] { album },
				null);

	}

	public static void getMediasByRecent(Handler handler, Context mContext, String artest, Long musicID) {
	}

	/**
	 * Uses the same token and projection as getAllAblums, so the content at the parsed uri must
	 * expose ALBUM_ID, ALBUM and _ID for dealAllAblums to read.
	 */
	public static void getAblumsByUri(Handler handler, Context mContext, String uri) {
		if (handler == null || mContext == null)
			return;
		String COLUMN_ALBUM_ID = MediaStore.Audio.Media.ALBUM_ID;
		String COLUMN_ALBUM_ART = MediaStore.Audio.Media.ALBUM;
		String COLUMN_ID = MediaStore.Audio.Media._ID;

		AsyncQueryTool contactQueryHandler = new AsyncQueryTool(handler, mContext);
		contactQueryHandler.startQuery(TOKEN_ALL_ABLUMS, null, Uri.parse(uri),
				new String[] { COLUMN_ALBUM_ID, COLUMN_ALBUM_ART, COLUMN_ID },
				MediaStore.Audio.Media.IS_MUSIC + "=1", null, MediaStore.Audio.Media.ALBUM);
	}

	/**
	 * AsyncQueryHandler runs the query on a worker thread and calls onQueryComplete on the Looper
	 * thread that constructed this instance, so it must be created on a thread with a Looper.
	 */
	public static class AsyncQueryTool extends AsyncQueryHandler {

		/**
		 * Receives every posted result. The context is kept for album-art lookups and for starting
		 * the album fallback query.
		 */
		private Handler handler;
		private Context context;

		public AsyncQueryTool(Handler handler, Context mContext) {
			// A null context throws here, which is why most static entry points check it first.
			super(mContext.getContentResolver());
			this.handler = handler;
			this.context = mContext;
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case TOKEN_ALL_CONTACTS:
				handler.obtainMessage(TOKEN_ALL_CONTACTS, dealAllContacts(cursor)).sendToTarget();
				break;
			case TOKEN_ALL_MUSIC:
				handler.obtainMessage(TOKEN_ALL_MUSIC, dealAllMusics(cursor, context)).sendToTarget();
				break;
			case TOKEN_ALL_ABLUMS:
				handler.obtainMessage(TOKEN_ALL_ABLUMS, dealAllAblums(cursor, context)).sendToTarget();
				break;
			case TOKEN_ALL_MUSIC_ID:
				// A Long cookie is narrowed to int for arg1, so 5L becomes 5. Without a cookie,
				// arg1 is -1.
				int position = -1;
				if (cookie != null)
					position = ((Long) cookie).intValue();
				handler.obtainMessage(TOKEN_ALL_MUSIC_ID, position, 0,
						dealAllMusicID(cursor, context))
						.sendToTarget();
				break;
			case TOKEN_ALL_CALL_LOG:
				handler.obtainMessage(TOKEN_ALL_CALL_LOG, dealAllLogs(cursor)).sendToTarget();
				break;
			case TOKEN_MUSIC_BY_ID:
				handler.obtainMessage(TOKEN_MUSIC_BY_ID, dealMusicByID(cursor, context)).sendToTarget();
				break;
			case TOKEN_MUSIC_LIKE_SONG_NAME:
				handler.obtainMessage(TOKEN_MUSIC_LIKE_SONG_NAME, dealMediaLikeName(cursor, context)).sendToTarget();
				break;
			case TOKEN_MUSIC_LIKE_SONG_ARTIST:
				// no artist match: fall back to searching by album
				if(cursor == null || cursor.getCount() == 0 ){
					// Nothing is posted for the empty artist search itself. The album query is a
					// new, separate request, and if it also finds nothing the posted obj is null.
					getMediasLikeSongAlbum(handler, context, (String) cookie);
				}else{
					// Artist matches are reported under the song-name token, so the receiver
					// handles all substring searches in one case.
					handler.obtainMessage(TOKEN_MUSIC_LIKE_SONG_NAME, dealMediaLikeName(cursor, context)).sendToTarget();
				}
				break;
			case TOKEN_MUSIC_LIKE_SONG_ALBUM:
				handler.obtainMessage(TOKEN_MUSIC_LIKE_SONG_NAME, dealMediaLikeName(cursor, context)).sendToTarget();
				break;

			// Other tokens post no message, but the cursor is still closed below.
			default:
				break;
			}
			// Closing after the switch is possible because every converter copies values into new
			// objects before the Message is sent.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Keeps a row only when its number differs from the number of the last kept row, so only
	 * adjacent duplicates are dropped. For example, numbers A, A, B, A give A, B, A.
	 */
	private static ArrayList<ContentValues> dealAllContacts(Cursor cursor) {
		ArrayList<ContentValues> contacts = null;
		if (cursor != null && cursor.getCount() > 0) {
			contacts = new ArrayList<ContentValues>(cursor.getCount());
			// Starting from "" means the first row is kept unless its number is itself empty.
			String preNumber = "";
			while (cursor.moveToNext()) {
				String number = cursor.getString((2));
				 
				if(!number.equals(preNumber)){
					ContentValues cv = new ContentValues();
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					String sortKey = cursor.getString(3);
					cv.put(ID, id);
					cv.put(NAME, name);
					cv.put(NUMBER, number);
					cv.put(SORT_KEY, sortKey);
					
					contacts.add(cv);
					
					preNumber = number;
				}
			}
		}
		return contacts;
	}

	/**
	 * Returns null for a null or empty cursor, otherwise one ContentValues per call, keyed by the
	 * CallLog column names, in the provider's default order.
	 */
	private static ArrayList<ContentValues> dealAllLogs(Cursor cursor) {
		ArrayList<ContentValues> calllogs = null;
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				if (calllogs == null) {
					calllogs = new ArrayList<ContentValues>(cursor.getCount());
				}
				String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
				String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
				int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
 
				ContentValues calllog = new ContentValues();
				calllog.put(CallLog.Calls.CACHED_NAME, name);
				calllog.put(CallLog.Calls.NUMBER, number);
				calllog.put(CallLog.Calls.TYPE, type);
				
				calllogs.add(calllog);
			}
			// This method closes its cursor, so the cursor is unusable once it returns.
			if (cursor != null) {
				cursor.close();
			}
		}
		return calllogs;
	}

	/**
	 * Public so that callers holding their own cursor can reuse it. It needs the _ID, TITLE and
	 * ARTIST columns, and it returns null for a null or empty cursor.
	 */
	public static ArrayList<MediaBean> dealAllMusics(Cursor cursor, Context mContext) {
		ArrayList<MediaBean> musics = null;
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				if (musics == null) {
					musics = new ArrayList<MediaBean>(cursor.getCount());
					 
				}
				MediaBean mediaBean = new MediaBean();
				
				mediaBean.setMusicID(cursor.getLong(cursor.getColumnIndex(Media._ID)));
				mediaBean.setMusicTitle(cursor.getString(cursor.getColumnIndex(Media.TITLE)));
				mediaBean.setMusicArtist(cursor.getString(cursor.getColumnIndex(Media.ARTIST)));
				
				musics.add(mediaBean);
			}
			if(musics != null){
				// The list is sorted after all rows are read, so the provider's row order does not
				// matter.
				Collections.sort(musics, new MusicComparator(0));
			}
		}
		return musics;
	}
	
	/**
	 * Converts only the first row into a ServiceBean, and needs every column that getMusicByID
	 * projects.
	 */
	private static ServiceBean dealMusicByID(Cursor cursor, Context mContext) {
		ServiceBean mediaBean = null;
		if (cursor != null && cursor.getCount() > 0) {
			if(cursor.moveToFirst()){
				mediaBean = new ServiceBean();
				mediaBean.setMusicID(cursor.getLong(cursor.getColumnIndex(Media._ID)));
				mediaBean.setMusicTitle(cursor.getString(cursor.getColumnIndex(Media.TITLE)));
				mediaBean.setMusicArtist(cursor.getString(cursor.getColumnIndex(Media.ARTIST)));
				mediaBean.setMusicDuration(cursor.getLong(cursor.getColumnIndex(Media.DURATION)));
				mediaBean.setMusicDisplayName(cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME)));
				mediaBean.setMusicPath(cursor.getString(cursor.getColumnIndex(Media.DATA)));
				mediaBean.setMusicAlbum(cursor.getString(cursor.getColumnIndex(Media.ALBUM)));
				long albumID = cursor.getLong(cursor.getColumnIndex(Media.ALBUM_ID));
				mediaBean.setMusicAlbumID(albumID);
				// This runs a second, blocking query on the callback thread for the album art path
				// of this track.
				mediaBean.setWrapperUri(getAblumWrapperUri(mContext, albumID));
			}
			 
		}
		return mediaBean;
	}
	
	/**
	 * DISPLAY_NAME becomes the song name for all three substring searches, so artist and album
	 * matches also show file display names.
	 */
	private static ArrayList<MediaBeanLike> dealMediaLikeName(Cursor cursor, Context mContext) {
		ArrayList<MediaBeanLike> temps = null;
		
		if (cursor == null || cursor.getCount() == 0)
			return null;
		
		while (cursor.moveToNext()) {
			if (temps == null) { 
				temps = new ArrayList<MediaBeanLike>(cursor.getCount());
			}
			MediaBeanLike mediaBean = new MediaBeanLike();
			mediaBean.setMusicID(cursor.getLong(cursor.getColumnIndex(Media._ID)));
			mediaBean.setSongName(cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME)));
			
			
			temps.add(mediaBean);
			 
		}
		
		return temps;
	}

	/**
	 * The array length equals the row count and is filled in cursor order, so index i stays within
	 * bounds. The order is by TITLE for getAllMusicID and unspecified for the artist and album
	 * queries.
	 */
	private static long[] dealAllMusicID(Cursor cursor, Context mContext) {
		long[] musicID = null;
		if (cursor != null && cursor.getCount() > 0) {
			int i = 0;
			while (cursor.moveToNext()) {
				if (musicID == null) {
					musicID = new long[cursor.getCount()];
					 
				}
				musicID[i] = cursor.getLong(cursor.getColumnIndex(Media._ID));
				i++;
			}
			 
		}
		return musicID;
	}

	/**
	 * One AlbumBean is produced per track row rather than per distinct album, so an album with
	 * three tracks gives three adjacent beans with the same name and id.
	 */
	public static ArrayList<AlbumBean> dealAllAblums(Cursor cursor, Context mContext) {
		
		ArrayList<AlbumBean> albumBeans = null;

		if (cursor == null || cursor.getCount() == 0)
			return null;
		
		while (cursor.moveToNext()) {
			if (albumBeans == null) { 
				albumBeans = new ArrayList<AlbumBean>(cursor.getCount());
			}
			String album = cursor.getString(1);
			// Index 0 is ALBUM_ID and index 1 is ALBUM in every projection passed here.
			Long albumID = cursor.getLong(0);
			AlbumBean tempAlbum = new AlbumBean();
			tempAlbum.setAlbumName(album);
			tempAlbum.setAlbumID(albumID); 
			albumBeans.add(tempAlbum);
		}
		
		return albumBeans;
	}

	/**
	 * Builds the album row URI by appending the id, so id 7 gives the Albums external URI followed
	 * by "/7". It then synchronously reads ALBUM_ART from the first row, returning null when there
	 * is no cursor or no row.
	 */
	public static String getAblumWrapperUri(Context mContext,
			Long ablumID) {
		String wrapperUri = null;
		Uri localUri = Uri.withAppendedPath(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,ablumID+"");
		ContentResolver localContentResolver = mContext.getContentResolver();
		Cursor cursor = localContentResolver.query(localUri, new String[]{MediaStore.Audio.Albums.ALBUM_ART},null,null,null);
		// The finally block closes the cursor even if reading the column throws.
		try {
			if(cursor != null && cursor.moveToFirst()){
				int colum = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
				wrapperUri = cursor.getString(colum);
			}
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return wrapperUri;
	}
	

}
