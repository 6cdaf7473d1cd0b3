/*
 * Checks how the radio report parser turns head-unit frames into broadcasts and stored radio
 * state, running under Robolectric. Each test builds a report with hear, which frames the data
 * with a length byte, the byte 0x13, the report id and a checksum, and hands it to the parser's
 * onReceive. It then finds the resulting broadcast in the shadow application's broadcast list.
 * Broadcasts pile up within a test, so sentSince with a starting index is used where a report must
 * be shown to cause no broadcast. The static ReSend flag is forced on before each test and
 * restored after it.
 */
package com.philips.cl.carstudiov3.radio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.ControlBluetoothCarConn;
import com.philips.cl.carstudiov3.bluetooth.PhilipsCarDeviceInteraction;
import com.philips.cl.carstudiov3.db.MusicSharePre;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The head unit's radio reports as the screens get them from PhilipsCarDeviceInteraction. */
@RunWith(RobolectricTestRunner.class)
public class RadioParsingTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new instance for each test method, so this parser does not carry between
	 * tests, unlike the static setToGetMapRadioList map read below.
	 */
	private final PhilipsCarDeviceInteraction parser = new PhilipsCarDeviceInteraction(new Handler(Looper.getMainLooper()));
	private boolean synced;

	@Before
	public void afterSync() {
		// The flag is static, so it is saved here for restore; left set, it would carry into later
		// tests in the same run.
		synced = ControlBluetoothCarConn.ReSend;
		ControlBluetoothCarConn.ReSend = true; // the initial sync is done: no follow-up requests
	}

	@After
	public void restore() {
		ControlBluetoothCarConn.ReSend = synced;
	}

	@Test
	public void bandSeekStateAndFrequenciesDecodeToMhzOrKhz() {
		// Id 0x12 with the one data byte 3 is sent as 04 13 12 03 2c, the checksum being
		// 4+0x13+0x12+3 = 44; the band is both broadcast and stored.
		assertEquals(3, hear("com.philips.sound.RADIO_BAND", 0x12, 3).getIntExtra("BandMode", -1));
		assertEquals(3, MusicSharePre.getRadioBand());
		assertEquals(app.getString(R.string.auto_seek_add), hear("com.philip.radio.get.seek", 0x13, 2).getStringExtra("seek"));
		assertEquals(app.getString(R.string.auto_seek_sub), hear("com.philip.radio.get.seek", 0x13, 3).getStringExtra("seek"));
		// tuned sends the value high byte first: 10110 goes as 39 and 126 (39*256+126) and reads
		// back in MHz with two decimals, while 1602 comes back unchanged.
		assertEquals("101.10", tuned(0, 10110));
		assertEquals("87.55", tuned(0, 8755));
		assertEquals("1602", tuned(0, 1602));

		// The data is the preset number, the frequency bytes and the band (P2, 95.80, band 1); the
		// same values reach the stored state and a separate preset-number broadcast.
		Intent shown = hear("com.philips.sound.RADIO_SHOW_RADIO", 0x17, 2, 9580 >> 8, 9580 & 0xFF, 1);
		assertEquals("95.80", shown.getStringExtra("currentRadio"));
		assertEquals("95.80 P2 band 1", MusicSharePre.getRadioRadioCurrent() + " P" + MusicSharePre.getRadioRadioP() + " band " + MusicSharePre.getRadioBand());
		assertEquals(2, sent("com.philip.radio.p.numdler").getIntExtra("PNumbler", -1));
		// With preset 0 and band 3, the value 999 is shown as it is, not divided.
		assertEquals("999", hear("com.philips.sound.RADIO_SHOW_RADIO", 0x17, 0, 999 >> 8, 999 & 0xFF, 3).getStringExtra("currentRadio"));
	}

	@Test
	public void presetListOfExactLengthGivesEachBandsStations() {
		// Count 18 makes the frame carry 36 frequency bytes, with the unset ones zero; head keeps
		// the first four entries.
		assertArrayEquals(new String[] { "87.55", "101.10", "87.50", "108.00" },
				head(hear("com.philips.sound.RADIO_LIST_FM", 0x15, list(1, 18, 8755, 10110, 8750, 10800)).getStringArrayExtra("radioListFm")));
		assertEquals(8, sent("com.philip.radio.list").getIntExtra("radioList", -1));
		assertArrayEquals(new String[] { "531", "1602", "0", "0" },
				head(hear("com.philips.sound.RADIO_LIST_AM", 0x15, list(1, 12, 531, 1602)).getStringArrayExtra("radioListAm")));

		// Count 30 fills both lists in the static map and sends a RADIO_LIST broadcast, so no
		// action is looked up here.
		hear(null, 0x15, list(1, 30, 9150));
		assertEquals("91.50", PhilipsCarDeviceInteraction.setToGetMapRadioList.get("RadioFmList")[0]);
		assertEquals("0", PhilipsCarDeviceInteraction.setToGetMapRadioList.get("RadioAmList")[0]);
		assertEquals("com.philips.sound.RADIO_LIST", sent("com.philips.sound.RADIO_LIST").getAction());

		// One byte is cut, but hear still computes a correct checksum, so only the count check can
		// reject it: fewer frequency bytes arrive than count 18 calls for.
		int[] cut = list(1, 18, 8755);
		int[] shorter = new int[cut.length - 1];
		System.arraycopy(cut, 0, shorter, 0, shorter.length);
		int before = shadowOf(app).getBroadcastIntents().size();
		hear(null, 0x15, shorter);
		assertNull(sentSince(before, "com.philips.sound.RADIO_LIST_FM"));

		// Flag 0xFE in place of a list starts an auto store, which also sets the static radio mode
		// to 3.
		assertEquals("startAutoStore", hear("com.philip.radio.auto.store", 0x15, 0xFE, 0).getStringExtra("getAutoStore"));
		assertEquals(3, PhilipsCarDeviceInteraction.RADIO_MODE);
	}

	@Test
	public void rdsNameIsTheTextOfItsLengthTrimmed() {
		// The frame is 0x0A, a zero, the length, then the name's bytes; the broadcast name has the
		// trailing spaces trimmed.
		byte[] name = "BBC R2  ".getBytes();
		int[] data = new int[name.length + 3];
		data[0] = 0x0A;
		data[2] = name.length;
		for (int i = 0; i < name.length; i++) data[i + 3] = name[i];
		assertEquals("BBC R2", hear("com.philip.radio.rds", 0x18, data).getStringExtra("RdsRadio"));
		assertEquals("BBC R2", MusicSharePre.getRadioRdsName());

		// Neither a length past the frame's end nor a first byte other than 0x0A may cause an RDS
		// broadcast after this index.
		int before = shadowOf(app).getBroadcastIntents().size();
		data[2] = name.length + 2; // longer than the frame
		hear(null, 0x18, data);
		data[2] = name.length;
		data[0] = 0x0B; // not the station name
		hear(null, 0x18, data);
		assertNull(sentSince(before, "com.philip.radio.rds"));
	}

	private String tuned(int... freq) {
		return hear("com.philip.radio.long.numdler", 0x14, freq[0], freq[1] >> 8, freq[1] & 0xFF).getStringExtra("radioNumdler");
	}

	/** A preset list report: flag, count, then each frequency high byte first (missing ones 0). */
	private static int[] list(int flag, int count, int... freqs) {
		// Two bytes per promised entry; freqs must not outnumber count, or the writes run past the
		// array. list(1, 2, 8755) gives 1 2 34 51 0 0.
		int[] d = new int[2 + 2 * count];
		d[0] = flag;
		d[1] = count;
		for (int i = 0; i < freqs.length; i++) {
			d[2 + 2 * i] = freqs[i] >> 8;
			d[3 + 2 * i] = freqs[i] & 0xFF;
		}
		return d;
	}

	private static String[] head(String[] a) {
		return new String[] { a[0], a[1], a[2], a[3] };
	}

	/** The head unit reports id with data, as BtMediaService hands it on; returns the last broadcast of action. */
	private Intent hear(String action, int id, int... data) {
		byte[] f = new byte[data.length + 4];
		// The length counts every byte after itself: the 0x13 byte, the id, the data and the
		// checksum, hence data.length + 3.
		f[0] = (byte) (data.length + 3);
		f[1] = 0x13;
		f[2] = (byte) id;
		// The checksum is the low byte of the sum of all earlier bytes; summing signed bytes gives
		// the same low eight bits as unsigned ones.
		int sum = f[0] + f[1] + f[2];
		for (int i = 0; i < data.length; i++) {
			f[3 + i] = (byte) data[i];
			sum += f[3 + i];
		}
		f[f.length - 1] = (byte) sum;
		parser.onReceive(app, new Intent("com.coordiwise.BtMedia.CONTROL_RSP").putExtra("CMD", f));
		// sent searches the whole history, so if this report broadcast nothing, a matching
		// broadcast from earlier in the test is returned.
		return action == null ? null : sent(action);
	}

	private Intent sent(String action) {
		return sentSince(0, action);
	}

	private Intent sentSince(int from, String action) {
		List<Intent> all = shadowOf(app).getBroadcastIntents();
		// Walking back from the newest makes the latest match win; null means nothing matched at
		// or after from.
		for (int i = all.size() - 1; i >= from; i--) {
			if (action.equals(all.get(i).getAction())) return all.get(i);
		}
		return null;
	}
}
