/*
 * SQLite helper for the app database. On first creation it makes seven tables and seeds the
 * launcher shortcuts plus one background row. Each seeded shortcut stores its label, its icon as
 * bytes and a launch intent serialized with toUri, where the intent is chosen by the shortcut's
 * position. The remaining methods build intents for speech recognition, a maps navigation screen
 * and a music player found among system apps.
 */
package com.philips.cl.carstudiov3.db;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.speech.RecognizerIntent;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.camera.CameraMainActivity;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.compass.CompassMainActivity;
import com.philips.cl.carstudiov3.music.activity.MusicMainActivity;
import com.philips.cl.carstudiov3.phone.PhoneMainActivity;
import com.philips.cl.carstudiov3.radio.RadioMainActivity;
import com.philips.cl.carstudiov3.settings.SettingsMainActivity;
import com.philips.cl.carstudiov3.speed.SpeedMainActivity;
import com.philips.cl.carstudiov3.usb.USBMainActivity;

import java.io.File;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper{
	
	/**
	 * Database file name and schema version passed to SQLiteOpenHelper; onCreate runs only when
	 * this database does not yet exist.
	 */
	public static final String DB_NAME = "caradio.db";
	public static final int DB_VERSION = 1;
	
	/**
	 * Kept so that onCreate, which receives only the database, can load resources and build
	 * intents while seeding.
	 */
	private Context mContext = null;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes each statement a no-op for a table that is already present.
		db.execSQL("CREATE TABLE IF NOT EXISTS shortcuts_table ( id INTEGER PRIMARY KEY , res_id INTEGER, shortcuts_type INTEGER, package_name text, app_lable text, app_main_activity text, intent_uri text, icon_bitmap BLOB)");
		db.execSQL("CREATE TABLE IF NOT EXISTS custom_phone_table ( id INTEGER PRIMARY KEY , phone_number text, phone_contact_name text, contact_id INTEGER )");
		db.execSQL("CREATE TABLE IF NOT EXISTS playlist_table ( music_id long, music_name text, music_type text ) ");
		db.execSQL("CREATE TABLE IF NOT EXISTS bg_table ( bg_id integer, land_bg BLOB, port_bg BLOB)");
		db.execSQL("CREATE TABLE IF NOT EXISTS CMAERARECORDS ( _id INTEGER PRIMARY KEY AUTOINCREMENT ,longitude text, latitude text, address text, date text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS POINTERRECORDS ( _id INTEGER PRIMARY KEY AUTOINCREMENT ,longitude text, latitude text) ");
		db.execSQL("CREATE TABLE IF NOT EXISTS playlists_table ( playlist_name text) ");
		// Seeding happens inside onCreate, so it runs once per new database and not when the app
		// opens an existing one.
		initDBData(db, mContext);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	private void initDBData(SQLiteDatabase db, Context context){
		// The image and text arrays are parallel: entry i of each belongs to shortcut i. The loop
		// runs over the text array's length, so both arrays must keep the same order, and the
		// image array must be at least as long.
		int[] carStudioAppImages = {R.drawable.radio_indicator,
				R.drawable.music_indicator,
				R.drawable.map_indicator,
				R.drawable.phone_indicator,
				R.drawable.camera_indicator,
				R.drawable.bt_disconnect, 
				R.drawable.speed_indicator,
				R.drawable.tools_indicator,
				R.drawable.aux_indicator,
				R.drawable.compass_indicator,
				R.drawable.usb_indicator,
				R.drawable.sdcard_indictor
		};
		int[] carStudioAppTexts = {R.string.radio,
				R.string.music,
				R.string.map,
				R.string.phone,
				R.string.camera,
				R.string.bt_connect,
				R.string.speed,
				R.string.tools,
				R.string.aux,
				R.string.compass,
				R.string.usb,
				R.string.sdcard
		};
		
		// Declared outside the loop: at a position with no case, the default leaves the previous
		// position's intent in place.
		Intent intent = null;
		for(int i = 0; i< carStudioAppTexts.length;i++){
			switch (i) {
			case 0:
				intent = new Intent(context,RadioMainActivity.class);
				break;
			case 1:
				intent = new Intent(context,MusicMainActivity.class);
				break;
			case 2:
				intent = getGoogleMapIntent();
				break;
			case 3:
				intent = new Intent(context,PhoneMainActivity.class);
				break;
			case 4:
				intent = new Intent(context,CameraMainActivity.class);
				break;
			// Positions 5, 8 and 11 get an empty intent with no target.
			case 5:
				intent = new Intent();
				break;
			case 6:
				intent = new Intent(context,SpeedMainActivity.class);
				break;
			case 7:
				intent = new Intent(context,SettingsMainActivity.class);
				break;
			case 8:
				intent = new Intent();
				break;
			case 9:
				intent = new Intent(context,CompassMainActivity.class);
				break;
			case 10:
				intent = new Intent(context,USBMainActivity.class);
				break;
			case 11:
				intent = new Intent();
				break;
			default:
				break;
			}
			
			ContentValues values = new ContentValues();
			// id and shortcuts_type both take the position; for example, the compass row is 9 / 9.
			// Columns not put here stay null.
			values.put("id", i);
			values.put("shortcuts_type", i);
			values.put("app_lable", context.getString(carStudioAppTexts[i]));
			// toUri(0) serializes the intent to a string, so it can be rebuilt later from
			// intent_uri.
			values.put("intent_uri", intent.toUri(0));
			values.put("icon_bitmap", 
					BitmapCache.bitmap2bytes(BitmapFactory.decodeResource(context.getResources(), carStudioAppImages[i])));
			db.insert("shortcuts_table", null, values);
		}
		
		// bg_table gets a single row with bg_id 1 and both image columns null.
		ContentValues bgValues = new ContentValues();
		bgValues.put("bg_id", 1);
		db.insert("bg_table", null, bgValues);
	}
	
	/**
	 * Builds a free-form speech recognition request with a fixed prompt string.
	 */
	private Intent getVoiceRecognitionIntent(){
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
		return intent;
	}

	/**
	 * An explicit component makes the intent target one named activity in an external maps
	 * package, rather than being resolved by action.
	 */
	private Intent getGoogleMapIntent(){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		ComponentName comp = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.NavigationActivity");
		intent.setComponent(comp);
		return intent;
	}
	
	private Intent getDefaultMusicPlayerIntent(Context context){
		final String playerIntent = "com.philips.carstudio.music";
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        Uri data = Uri.fromFile(new File("/mnt/sdcard"));
        intent.setDataAndType(data, "audio/mpeg");
        PackageManager pkgMan = context.getPackageManager();  
        // Lists activities that can view an audio/mpeg file URI. The first one installed under the
        // system app directory that also has a launch intent wins.
        List<ResolveInfo> resolve = pkgMan.queryIntentActivities(intent,PackageManager.GET_INTENT_FILTERS);  
        Intent temp = null;
        if(resolve != null){
            for(int i = 0 ; i < resolve.size();i++){
            	if(resolve.get(i).activityInfo.applicationInfo.sourceDir.startsWith("/system/app")){
            		String pkgName = resolve.get(i).activityInfo.packageName;
            		temp = pkgMan.getLaunchIntentForPackage(pkgName);
            		if(temp != null){
            			return temp;
            		}
            	}
            } 
        }
		// If none qualifies, an intent with the custom action string is returned; it names no
		// package.
		temp = new Intent(playerIntent);
        return temp;
	}
	
	
	/**
	 * Looks among launcher activities for a system-installed app whose package is one of four
	 * listed music package names, and returns its launch intent. Returns null when the list is
	 * empty or no entry matches, and the launch intent itself can also be null.
	 */
	public static Intent getDefaultMusicPlayerIntent2(Context context) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pkgMan = context.getPackageManager();
		List<ResolveInfo> resolve = pkgMan.queryIntentActivities(intent,
				PackageManager.GET_INTENT_FILTERS);
		if (resolve != null && resolve.size() != 0) {
			 for(int i = 0 ; i < resolve.size();i++){
	            	if(resolve.get(i).activityInfo.applicationInfo.sourceDir.startsWith("/system/app")){
	            		String pkgName = resolve.get(i).activityInfo.packageName;
	            		if(pkgName != null && (pkgName.equals("com.android.music") 
	            				|| pkgName.equals("com.google.android.music") 
	            				|| pkgName.equals("com.android.google.music") 
	            				|| pkgName.equals("com.google.music"))){
		            		Intent temp = pkgMan.getLaunchIntentForPackage(pkgName);
		            		return temp;
	            		}
	            	}
	        }
		} else {
			return null;
		}
		return null;
	}

}
