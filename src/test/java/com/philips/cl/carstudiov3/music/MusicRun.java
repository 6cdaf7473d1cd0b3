package com.philips.cl.carstudiov3.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.home.HomeMainActivity2;
import com.philips.cl.carstudiov3.home.Screens;
import com.philips.cl.carstudiov3.music.activity.MusicListManager;
import com.philips.cl.carstudiov3.music.activity.MusicMainActivity;
import com.philips.cl.carstudiov3.music.service.MusicService;
import com.quanevio.nakamichi.caradio.HeadUnitHost;
import com.quanevio.nakamichi.caradio.HeadUnitStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.MediaHost;

/**
 * Test-side helper for the music area: the phone's media library, the head unit connected through
 * the home screen's auto-connect, MusicService run when the app starts it (Robolectric only records
 * startService, and the host lists it as running), and the frames the head unit got.
 */
public final class MusicRun {
	public static HeadUnitStandIn headUnit;
	public static HomeMainActivity2 home;
	public static ServiceController<MusicService> service;
	private static int handledStarts;

	/** The phone with its songs, the head unit (in the given mode) connected to the home screen. */
	public static HomeMainActivity2 start(int headUnitMode) {
		MediaHost.install();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // loaders finish in order
		headUnit = HeadUnitHost.install().set(0x0E, headUnitMode);
		MusicSharePre.saveWarningDialog(true);
		MusicSharePre.saveSettingAutoConnect(true);
		home = Screens.home();
		for (int t = 0; t < 20000 && !HomeMainActivity2.btConnectState; t += 500) {
			run(500);
		}
		run(1000);
		return home;
	}

	/** From the home screen's Music tile to the playing now-playing screen. */
	public static MusicMainActivity player() {
		start(0);
		Screens.tap(Screens.page(home, 0), 1);
		run(500);
		MusicMainActivity main = Screens.next(MusicMainActivity.class);
		run(3000);
		return main;
	}

	public static void stop() {
		if (service != null) {
			service.destroy();
			service = null;
		}
		handledStarts = 0;
		Screens.closeAll();
		HeadUnitHost.uninstall();
	}

	/** Lets this much of the app's time pass, starting MusicService when the app asks for it. */
	public static void run(long ms) {
		for (long t = 0; t < ms; t += 10) {
			HeadUnitHost.run(10);
			List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
			for (; handledStarts < started.size(); handledStarts++) {
				Intent intent = started.get(handledStarts);
				if (MusicService.class.getName().equals(intent.getComponent().getClassName())) {
					if (service == null) {
						service = Robolectric.buildService(MusicService.class, intent).create();
						ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
						info.service = new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class);
						ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
						shadowOf(am).setServices(Collections.singletonList(info));
					}
					service.startCommand(0, handledStarts + 1);
				}
			}
		}
	}

	/** The frames of this type (0x14 set, 0x17 list) and id the head unit got, oldest first. */
	public static List<byte[]> sent(int type, int id) {
		List<byte[]> out = new ArrayList<>();
		for (byte[] f : headUnit.received()) {
			if (f[2] == (byte) type && f[3] == (byte) id) out.add(f);
		}
		return out;
	}

	/** The value byte (after the leading 0) of the last frame of this type and id, or -1. */
	public static int lastValue(int type, int id) {
		List<byte[]> f = sent(type, id);
		return f.isEmpty() ? -1 : f.get(f.size() - 1)[5];
	}

	public static String title(MusicMainActivity main) {
		return ((TextView) main.findViewById(R.id.titleTv)).getText().toString();
	}

	/** Taps a row (the one on screen when the list has laid it out). */
	public static void click(AdapterView<?> list, int row) {
		View v = list.getChildAt(row - list.getFirstVisiblePosition());
		list.performItemClick(v != null ? v : list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
		run(100);
	}

	/** The now-playing screen's list button: the music lists. */
	public static MusicListManager lists(MusicMainActivity main) {
		main.findViewById(R.id.endBtn).performClick();
		MusicListManager manager = Screens.next(MusicListManager.class);
		run(100);
		return manager;
	}

	public static GridView grid(MusicListManager manager) {
		List<GridView> grids = new ArrayList<>();
		Screens.find(manager.getWindow().getDecorView(), GridView.class, grids);
		return grids.get(0);
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private MusicRun() {
	}
}
