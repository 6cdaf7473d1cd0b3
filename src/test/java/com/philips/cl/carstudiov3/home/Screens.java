package com.philips.cl.carstudiov3.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.home.baseview.HomeButton;
import com.quanevio.nakamichi.caradio.HeadUnitHost;
import com.quanevio.nakamichi.caradio.HeadUnitStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test-side helper: opens screens the way the app and its host do (launcher intent, then each
 * activity the app starts), works the home grid and the app's dialogs as a person does, links the
 * stand-in head unit, and closes every opened screen after a test so the next one starts afresh.
 */
public final class Screens {

	private static final List<ActivityController<?>> opened = new ArrayList<>();

	/** Splash from the launcher intent, 1 s, then the home screen it starts. */
	public static HomeMainActivity2 home() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's shared storage
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
		open(WelcomeActivity.class, launch);
		idle(1000);
		return next(HomeMainActivity2.class);
	}

	/**
	 * The home screen with the stand-in head unit bonded and auto-connect on, once the link is up
	 * and its first sync done (needs ShadowHeadUnitDevice in the test's config).
	 */
	public static HomeMainActivity2 connectedHome() {
		headUnit = HeadUnitHost.install();
		MusicSharePre.saveWarningDialog(true);
		MusicSharePre.saveSettingAutoConnect(true);
		HomeMainActivity2 home = home();
		waitForLink();
		HeadUnitHost.run(3000);
		drain();
		return home;
	}

	public static HeadUnitStandIn headUnit;

	/** Lets the app's clock run until the head unit is linked (bounded). */
	public static void waitForLink() {
		for (int i = 0; i < 15 && !HomeMainActivity2.btConnectState; i++) HeadUnitHost.run(1000);
		assertEquals("head unit linked", true, HomeMainActivity2.btConnectState);
	}

	/** The head unit sends a frame of its own (a key or a state report): 00 N body... checksum. */
	public static void fromHeadUnit(int... body) {
		byte[] f = new byte[body.length + 3];
		f[1] = (byte) (body.length + 1);
		int sum = f[1];
		for (int i = 0; i < body.length; i++) {
			f[i + 2] = (byte) body[i];
			sum += body[i];
		}
		f[f.length - 1] = (byte) sum;
		try {
			OutputStream out = shadowOf(HeadUnitHost.socket()).getInputStreamFeeder();
			out.write(f);
			out.flush();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		HeadUnitHost.run(100);
	}

	/** Class name of the next activity the app started, or null. */
	public static String nextScreen() {
		Intent i = startedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	public static void drain() {
		while (startedActivity() != null) {
		}
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		shadowOf(Looper.getMainLooper()).idle(); // laid out
		return c.get();
	}

	/** Opens the activity the app started last, which must be of the given type. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent started = startedActivity();
		assertNotNull("no activity started", started);
		assertEquals(type.getName(), started.getComponent().getClassName());
		return open(type, started);
	}

	public static Intent startedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static void closeAll() {
		if (HomeMainActivity2.btConnectState) {
			// the head unit goes away as at the end of a drive, so the link's state is let go
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.coordiwise.BtMedia.BT_DISCONNECT_REQ"));
			HeadUnitHost.run(1000);
		}
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).destroy();
		}
		opened.clear();
		HeadUnitHost.uninstall();
		headUnit = null;
		// the next test is a new run of the app: its shared state starts as a new process has it
		HomeMainActivity2.btConnectState = HomeMainActivity2.usb1State = HomeMainActivity2.usb2State = false;
		HomeMainActivity2.sdcardState = HomeMainActivity2.isPhoneIn = VolumeActivity.isMute = false;
		HomeMainActivity2.currentMode = 0;
		try { // the volume screen keeps the first AudioManager it got, which was the last test's
			java.lang.reflect.Field audio = VolumeActivity.class.getDeclaredField("audioManager");
			audio.setAccessible(true);
			audio.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A footer button of the home screen: 104 now playing, 1 volume (tile ids run 0..17 too). */
	public static View footer(HomeMainActivity2 home, int id) {
		return ((View) home.findViewById(104).getParent()).findViewById(id);
	}

	/** The grid of a home page (0..2), after swiping to it. */
	public static GridView page(HomeMainActivity2 home, int page) {
		android.support.v4.view.ViewPager pager = home.findViewById(R.id.viewPager);
		pager.setCurrentItem(999 + page);
		idle(100);
		List<GridView> grids = new ArrayList<>();
		find(pager, GridView.class, grids);
		for (GridView g : grids) {
			if (((HomeButton) g.getAdapter().getItem(0)).getId() == page * 6) return g;
		}
		throw new AssertionError("page " + page + " not shown");
	}

	public static HomeButton tile(GridView grid, int slot) {
		return (HomeButton) grid.getAdapter().getItem(slot);
	}

	public static void tap(GridView grid, int slot) {
		grid.performItemClick(tile(grid, slot), slot, 0);
		idle(600);
	}

	public static void longPress(GridView grid, int slot) {
		grid.getOnItemLongClickListener().onItemLongClick(grid, tile(grid, slot), slot, 0);
		idle(100);
	}

	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		return d;
	}

	/** The shown texts of the latest dialog, joined by '|'. */
	public static String dialogText() {
		List<TextView> texts = new ArrayList<>();
		find(dialog().getWindow().getDecorView(), TextView.class, texts);
		StringBuilder s = new StringBuilder();
		for (TextView t : texts) {
			if (t.isShown() && t.getText().length() > 0) s.append(t.getText()).append('|');
		}
		return s.toString();
	}

	/** Clicks a button (R.id.ok, R.id.cancel, ...) of the latest dialog. */
	public static void press(int buttonId) {
		dialog().findViewById(buttonId).performClick();
		idle(100);
	}

	/** Picks a row of the latest dialog's list. */
	public static void pick(int row) {
		ListView list = dialog().findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle(100);
	}

	public static <T extends View> void find(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) out.add(type.cast(v));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
		}
	}

	static String label(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	private Screens() {
	}
}
