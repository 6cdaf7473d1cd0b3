/*
 * Drives the saved speed-camera list end to end on a fixed 360x640 dp hdpi screen. Two rows are
 * written straight into the camera-record table, and the list is reached through the home Tools
 * tile and the settings list. The test then checks what each row shows, the map launch from a
 * row's image, and deletion by long press. A deletion is checked in three places at once: the
 * visible list, the table read back through DBOperation, and the in-memory GPSInfo.recordList, so
 * all three must stay in step.
 */
package com.philips.cl.carstudiov3.camera;

import static com.philips.cl.carstudiov3.home.Screens.idle;
import static com.philips.cl.carstudiov3.home.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.db.DBHelper;
import com.philips.cl.carstudiov3.db.DBOperation;
import com.philips.cl.carstudiov3.home.HomeMainActivity2;
import com.philips.cl.carstudiov3.home.Screens;
import com.philips.cl.carstudiov3.settings.SettingsMainActivity;
import com.philips.cl.carstudiov3.speed.GPSInfo;
import com.philips.cl.carstudiov3.speed.SpeedScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class CameraMainActivityTest {

	/**
	 * JUnit calls this after every test, failed ones included, so the shared Screens helper is
	 * closed whatever the outcome.
	 */
	@After
	public void close() {
		Screens.closeAll();
	}

	/**
	 * Reads a field the way the user sees it: a view that is not shown yields the empty string,
	 * not its text, so an expected "" below means hidden rather than blank.
	 */
	private static String text(View row, int id) {
		View v = row.findViewById(id);
		return v.isShown() ? ((TextView) v).getText().toString() : "";
	}

	@Test
	public void listsCameras_tapOpensMap_longPressThenDeleteRemoves() throws Exception {
		// Rows are seeded before any screen opens, so the list finds them on its first load; the
		// second row stores the literal "<unknow>" address, which is later shown unchanged.
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		for (String[] row : new String[][] {
				{"4.8897", "52.374", "Dam, 1012 JS Amsterdam, Netherlands", "02/03/2026 08:15:00"},
				{"5.4697", "51.4416", "<unknow>", "01/03/2026 17:40:00"}}) {
			ContentValues values = new ContentValues();
			values.put("longitude", row[0]);
			values.put("latitude", row[1]);
			values.put("address", row[2]);
			values.put("date", row[3]);
			db.getWritableDatabase().insert(DBOperation.CAMERARECORD_TABLE_NAME, null, values);
		}
		// The helper is closed before the app opens the database through its own code.
		db.close();
		HomeMainActivity2 home = SpeedScreens.home(false);
		Screens.tap(Screens.page(home, 1), 1); // Tools
		SettingsMainActivity settings = next(SettingsMainActivity.class);
		ListView rows = settings.findViewById(R.id.settings_list);
		// performItemClick needs a row view, a position and an id, so row 5 of the settings list
		// is built from the adapter and clicked with 5 for both.
		rows.performItemClick(rows.getAdapter().getView(5, null, rows), 5, 5); // the saved speed cameras
		// Lets the click start the camera list before next() looks for it.
		idle(400);
		CameraMainActivity cameras = next(CameraMainActivity.class);

		ListView list = cameras.findViewById(R.id.cameraRecordListView);
		// Both seeded rows appear, in the order asserted here: the first has its longitude view
		// hidden while the second shows it, and the asserts pin that difference.
		assertEquals(2, list.getChildCount());
		View dam = list.getChildAt(0);
		assertEquals("Address: Dam, 1012 JS Amsterdam, Netherlands", text(dam, R.id.cameraAddress));
		assertEquals("Date: 02/03/2026 08:15:00", text(dam, R.id.cameraDate));
		assertEquals("", text(dam, R.id.cameraLongitude));
		assertEquals("Address: <unknow>", text(list.getChildAt(1), R.id.cameraAddress));
		assertTrue(text(list.getChildAt(1), R.id.cameraLongitude).endsWith("5.4697"));

		// No maps package is installed yet, so the tap shows a toast and starts nothing.
		dam.findViewById(R.id.cameraImage).performClick();
		assertEquals("No maps application is installed.", SpeedScreens.toast());
		// Registers a package under the maps package name so the second tap can resolve to it.
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
		dam.findViewById(R.id.cameraImage).performClick();
		Intent map = Screens.startedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());
		// The data URI ends in q=latitude,longitude(label): latitude 52.374 comes first although
		// the row stores longitude first, and the address label is percent-encoded, a comma as %2C
		// and a space as %20.
		assertTrue(map.getDataString(), map.getDataString().endsWith("q=52.374,4.8897(Dam%2C%201012%20JS%20Amsterdam%2C%20Netherlands)"));

		// The long-press listener is called directly with position 0 and id 0; afterwards only the
		// pressed row shows its delete button.
		list.getOnItemLongClickListener().onItemLongClick(list, dam, 0, 0);
		idle(100);
		View delete = list.getChildAt(0).findViewById(R.id.delete);
		assertTrue(delete.isShown());
		assertFalse(list.getChildAt(1).findViewById(R.id.delete).isShown());
		// One delete must shrink the list, the stored records and GPSInfo.recordList each to one
		// entry and end with a "Removed" toast.
		delete.performClick();
		idle(100);
		assertEquals(1, list.getChildCount());
		assertEquals("Address: <unknow>", text(list.getChildAt(0), R.id.cameraAddress));
		assertEquals(1, DBOperation.getCameraRecords(cameras).size());
		assertEquals(1, GPSInfo.recordList.size());
		assertEquals("Removed", SpeedScreens.toast());
	}
}
