package com.philips.cl.carstudiov3.bluetooth;

import static com.philips.cl.carstudiov3.home.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.home.HomeMainActivity2;
import com.philips.cl.carstudiov3.radio.RadioMainActivity;
import com.quanevio.nakamichi.caradio.BtMediaService;
import com.quanevio.nakamichi.caradio.HeadUnitHost;
import com.quanevio.nakamichi.caradio.ShadowHeadUnitDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The head-unit link as the home screen drives it: connect, the Bluetooth tile, the device list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadUnitDevice.class)
public class HeadUnitLinkTest {
	/**
	 * Robolectric's default adapter; the tests change its bonded set and discovery state through
	 * its shadow.
	 */
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	/**
	 * Resetting here as well keeps one test's link state out of the next test, whatever that test
	 * resets itself.
	 */
	@After
	public void tearDown() throws Exception {
		closeAll();
		resetLink();
	}

	/** The connection manager's statics live as long as the app's process: a test starts a new one. */
	@Before
	public void resetLink() throws Exception {
		// Each pair is a static field name, as the class spells it, and the value it starts with;
		// a renamed field makes getDeclaredField throw NoSuchFieldException and fails every test.
		Object[][] fresh = { { "mBtList", true }, { "mBtReSendConn", true }, { "mReConnCar", true }, { "connect", false },
				{ "BtAddress", null }, { "ReSend", false }, { "mProgressDialog", null }, { "counnt", 0 },
				{ "mCearBond", false }, { "mPairSuess", false } };
		for (Object[] f : fresh) {
			Field field = ControlBluetoothCarConn.class.getDeclaredField((String) f[0]);
			// The fields may be private; set takes null because they are static.
			field.setAccessible(true);
			field.set(null, f[1]);
		}
		// The profile map is cleared as well, because the profile test reads entries from it.
		ControlBluetoothCarConn.BluetoothProfileStatus.clear();
	}

	private static String label(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	/**
	 * Must equal BtMediaService's own CONTROL_REQ action, which is private there.
	 */
	private static final String CONTROL_REQ = "com.coordiwise.BtMedia.CONTROL_REQ";

	/** How many broadcasts the app sent with this action (and this "status", unless -1). */
	private static int sent(String action, int status) {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// A broadcast without a "status" extra reads as -1, so it is counted only when the
			// caller passes -1 to match any status.
			if (action.equals(i.getAction()) && (status == -1 || i.getIntExtra("status", -1) == status)) n++;
		}
		return n;
	}

	private static void runUntilLinked() {
		// At most 15 steps of 1000 ms, stopping as soon as the home screen reports the link; a
		// link that never comes fails the following assertion instead of looping on.
		for (int i = 0; i < 15 && !HomeMainActivity2.btConnectState; i++) HeadUnitHost.run(1000);
	}

	@Test
	public void connectDialogOkLinksSyncsAndBringsTheHeadUnitsVolumeAndMode() {
		headUnit = HeadUnitHost.install();
		// The values for ids 0x00 and 0x0E are the ones the initial sync asks for and that the
		// assertions below find in setToGetMap.
		headUnit.set(0x00, 33).set(0x0E, 1); // volume 33, radio
		MusicSharePre.saveWarningDialog(true);
		HomeMainActivity2 home = home();
		assertTrue(dialogText().contains(label(R.string.connect_dialog_msg)));
		press(R.id.ok);
		runUntilLinked();
		assertTrue(HomeMainActivity2.btConnectState);
		// 1 is the service's CONNECTED status.
		assertEquals(1, BtMediaService.getStatus());
		assertEquals(label(R.string.bluetooth_state_disconnect), tile(page(home, 0), 5).getText());
		assertEquals(HeadUnitHost.ADDRESS, MusicSharePre.getBlurtoothAddress());
		// the initial sync, from the volume to the mode
		byte[] first = headUnit.received().get(0);
		// Byte 2 is the type and byte 3 the id in the frame layout 00 N type id; a 0x12 frame for
		// id 0x00 shows that the sync opens with the volume.
		assertEquals(0x12, first[2]);
		assertEquals(0x00, first[3]);
		assertTrue(sentGet(0x0E));
		assertEquals(33, (int) PhilipsCarDeviceInteraction.setToGetMap.get("vloume"));
		assertEquals(1, (int) PhilipsCarDeviceInteraction.setToGetMap.get("CarStudio_Mode"));
		assertEquals(RadioMainActivity.class.getName(), nextScreen());
	}

	private static boolean sentGet(int id) {
		// Scans every received frame for a 0x12 frame with this id, in any order.
		for (byte[] f : headUnit.received()) if (f[2] == 0x12 && f[3] == id) return true;
		return false;
	}

	@Test
	public void bluetoothTileDisconnectsAndReconnects() {
		HomeMainActivity2 home = connectedHome();
		GridView p0 = page(home, 0);
		tap(p0, 5);
		assertTrue(dialogText().contains(label(R.string.reconnect_bt_message)));
		press(R.id.ok);
		HeadUnitHost.run(1000);
		assertFalse(HomeMainActivity2.btConnectState);
		// 2 is the service's IDLE status, the only one from which it connects again.
		assertEquals(2, BtMediaService.getStatus());
		assertEquals(label(R.string.bt_connect), tile(p0, 5).getText());

		tap(p0, 5);
		runUntilLinked();
		assertTrue(HomeMainActivity2.btConnectState);
		assertEquals(1, BtMediaService.getStatus());
		assertEquals(label(R.string.bluetooth_state_disconnect), tile(p0, 5).getText());
	}

	/** The device list as the app opens it: a long press on the Bluetooth tile while not linked. */
	private static CaradioBluetoothDevicesActivity deviceList(HomeMainActivity2 home) {
		// The device list opens this way only while no link is up.
		longPress(page(home, 0), 5);
		return next(CaradioBluetoothDevicesActivity.class);
	}

	private static ListView rows() {
		return dialog().findViewById(R.id.list);
	}

	private static String row(int i) {
		ListView list = rows();
		// The row view is built from the adapter directly, so the check does not wait for the list
		// to lay itself out.
		android.view.View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.deviceName)).getText() + " " + ((TextView) v.findViewById(R.id.Connect)).getText();
	}

	@Test
	public void deviceListSearchesAndATapConnects() {
		headUnit = HeadUnitHost.install();
		MusicSharePre.saveWarningDialog(true);
		HomeMainActivity2 home = home();
		press(R.id.cancel); // not now
		CaradioBluetoothDevicesActivity list = deviceList(home);
		// The single row is the bonded head unit, and opening the list has already started
		// discovery.
		assertEquals(1, rows().getAdapter().getCount());
		assertEquals(HeadUnitHost.NAME + " Not Connected", row(0));
		assertTrue(adapter.isDiscovering());
		Button search = dialog().findViewById(R.id.ok);
		assertEquals(label(R.string.searching_stop), search.getText().toString());
		search.performClick(); // stop
		assertFalse(adapter.isDiscovering());
		assertEquals(label(R.string.scan_bluetooth), search.getText().toString());
		search.performClick(); // search again
		assertTrue(adapter.isDiscovering());
		assertEquals(label(R.string.searching_stop), search.getText().toString());

		// A tap on the row closes the list and starts the connection.
		rows().performItemClick(null, 0, 0);
		assertTrue(list.isFinishing());
		runUntilLinked();
		assertTrue(HomeMainActivity2.btConnectState);
		assertEquals(1, BtMediaService.getStatus());
	}

	private static void bondChanged(BluetoothDevice device) {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle(100);
	}

	@Test
	public void deviceListLongPressUnpairsAndPairs() {
		headUnit = HeadUnitHost.install();
		BluetoothDevice device = adapter.getRemoteDevice(HeadUnitHost.ADDRESS);
		shadowOf(device).setCreatedBond(true); // the head unit takes bonding requests
		MusicSharePre.saveWarningDialog(true);
		HomeMainActivity2 home = home();
		press(R.id.cancel);
		CaradioBluetoothDevicesActivity list = deviceList(home);
		// A long press on a bonded row removes the bond and closes the list.
		rows().getOnItemLongClickListener().onItemLongClick(rows(), null, 0, 0);
		assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
		assertTrue(list.isFinishing());

		list = deviceList(home);
		assertEquals(HeadUnitHost.NAME + " Not paired", row(0));
		shadowOf(device).setCreatedBond(true);
		// On an unbonded row the same long press bonds instead, and the tile then reads as
		// connecting.
		rows().getOnItemLongClickListener().onItemLongClick(rows(), null, 0, 0);
		assertEquals(BluetoothDevice.BOND_BONDED, device.getBondState());
		assertTrue(list.isFinishing());
		assertEquals(label(R.string.bluetooth_state_connecting), tile(page(home, 0), 5).getText());
	}

	@Test
	public void withNoBondedHeadUnitTheHomeSaysNotLinkedAndTheListFindsAndPairsIt() {
		headUnit = HeadUnitHost.install();
		BluetoothDevice device = adapter.getRemoteDevice(HeadUnitHost.ADDRESS);
		// With the head unit neither bonded nor in the bonded set, auto-connect finds nothing and
		// the home screen opens an empty device list.
		shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
		shadowOf(device).setCreatedBond(true);
		shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
		MusicSharePre.saveWarningDialog(true);
		MusicSharePre.saveSettingAutoConnect(true);
		HomeMainActivity2 home = home();
		CaradioBluetoothDevicesActivity list = next(CaradioBluetoothDevicesActivity.class);
		assertEquals(0, rows().getAdapter().getCount());

		// not linked: the home screen says so
		assertFalse(HomeMainActivity2.btConnectState);
		assertEquals(label(R.string.bt_connect), tile(page(home, 0), 5).getText());

		// Stands in for discovery finding the head unit, which adds it as an unpaired row.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle(100);
		assertEquals(HeadUnitHost.NAME + " Not paired", row(0));
		rows().performItemClick(null, 0, 0);
		assertTrue(list.isFinishing());
		assertEquals(BluetoothDevice.BOND_BONDED, device.getBondState());
		// Bonding alone does not start the link; the bond-state broadcast does.
		bondChanged(device); // the phone reports the new bond
		runUntilLinked();
		assertTrue(HomeMainActivity2.btConnectState);
		assertEquals(HeadUnitHost.ADDRESS, MusicSharePre.getBlurtoothAddress());
	}

	private static void profileChanged(String action, BluetoothDevice device, int state) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra("android.bluetooth.profile.extra.STATE", state));
		idle(100);
	}

	@Test
	public void profileStatesFromTheManifestReceiverPickTheHeadUnitToConnect() {
		headUnit = HeadUnitHost.install();
		// A second bonded device with the same name and nothing behind it, so only the profile
		// states tell the app which device to link to.
		BluetoothDevice other = adapter.getRemoteDevice("10:43:69:00:00:02"); // a second head unit, not in reach
		shadowOf(other).setName(HeadUnitHost.NAME);
		shadowOf(other).setBondState(BluetoothDevice.BOND_BONDED);
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		bonded.add(other);
		shadowOf(adapter).setBondedDevices(bonded);
		BluetoothDevice car = adapter.getRemoteDevice(HeadUnitHost.ADDRESS);
		// the car's head unit links hands-free and A2DP before the app starts
		profileChanged("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED", car, 2);
		profileChanged("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED", car, 2);

		MusicSharePre.saveWarningDialog(true);
		MusicSharePre.saveSettingAutoConnect(true);
		home();
		runUntilLinked();
		assertTrue(HomeMainActivity2.btConnectState);
		assertEquals(HeadUnitHost.ADDRESS, ControlBluetoothCarConn.BtAddress);
		assertEquals(2, (int) ControlBluetoothCarConn.BluetoothProfileStatus.get("hfp_state"));
		assertEquals(2, (int) ControlBluetoothCarConn.BluetoothProfileStatus.get("a2dp_state"));
		// The SPP entry is expected as 1, the service's LINK_UP value, while the profile entries
		// hold the platform's 2.
		assertEquals(1, (int) ControlBluetoothCarConn.BluetoothProfileStatus.get("spp_state"));
	}

	@Test
	public void linkLostByTheHeadUnitShowsNotConnectedAndDropsSends() throws Exception {
		HomeMainActivity2 home = connectedHome();
		// Closing the feeder ends the socket's input stream, so the service's read loop stops and
		// closes the link with LINK_DOWN.
		shadowOf(HeadUnitHost.socket()).getInputStreamFeeder().close(); // the head unit goes away
		HeadUnitHost.run(500);
		assertFalse(HomeMainActivity2.btConnectState);
		assertEquals(2, BtMediaService.getStatus());
		assertEquals(label(R.string.bt_connect), tile(page(home, 0), 5).getText());
		// Once the link is down a volume change must not send any CONTROL_REQ broadcast, so the
		// count stays the same.
		int before = sent(CONTROL_REQ, -1);
		CarBluetoothConnUtils.setCaradioVloume(home, 5);
		assertEquals(before, sent(CONTROL_REQ, -1));
	}

	@Test
	public void headUnitOutOfReachIsTriedFiveTimesThenScanOpensTheList() {
		HeadUnitHost.install();
		// The bond stays but nothing answers, so each connect throws and the service broadcasts
		// BT_CONNECT_STATUS 2, LINK_FAILED.
		HeadUnitHost.uninstall(); // bonded, but nothing answers
		MusicSharePre.saveWarningDialog(true);
		MusicSharePre.saveSettingAutoConnect(true);
		home();
		// 40 steps of one second leave room for every retry; the count below then requires exactly
		// five failed tries, not more.
		for (int s = 0; s < 40; s++) {
			idle(1000);
			HeadUnitHost.settle();
		}
		assertEquals(5, sent("com.coordiwise.BtMedia.BT_CONNECT_STATUS", 2)); // the service reports each failed try
		assertFalse(HomeMainActivity2.btConnectState);
		assertTrue(dialogText().contains(label(R.string.bt_exception)));
		// OK on the bt_exception dialog starts the scan, which opens the device list.
		press(R.id.ok); // scan
		next(CaradioBluetoothDevicesActivity.class);
	}
}
