package com.philips.cl.carstudiov3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.philips.cl.carstudiov3.home.HomeMainActivity2;
import com.philips.cl.carstudiov3.home.baseview.HomeButton;
import com.quanevio.nakamichi.caradio.BtMediaService;
import com.quanevio.nakamichi.caradio.HeadUnitHost;
import com.quanevio.nakamichi.caradio.ShadowHeadUnitDevice;

import standin.MediaHost;
import standin.PhoneHost;
import standin.ShadowSdkSandbox;
import standin.SoundHost;
import standin.SpeedHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * The app's start: `mvn -q test -Dtest=AppStart`. Runs the app in its host, Robolectric, from the
 * manifest's MAIN/LAUNCHER activity. The host's part only: the phone's Bluetooth adapter is on with
 * the stand-in head unit bonded, a location provider is on, the phone's stand-ins are in place, and
 * every activity or service the app starts is created. Time runs until the home screen shows; what it
 * shows is printed and drawn to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi", shadows = { ShadowHeadUnitDevice.class, ShadowSdkSandbox.class })
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();

		// Host: the phone's Bluetooth adapter on, with the stand-in head unit bonded.
		HeadUnitHost.install();
		// Host: a location provider and orientation sensor, the alert sounds, the reverse-geocode stand-in.
		SpeedHost.install();
		// Host: the phone's media library, contacts and call log.
		MediaHost.install();
		PhoneHost.install();
		// Host: the click tone for the media player.
		SoundHost.install();

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(app, launcher.activityInfo.name);
		Activity shown = start(launch);
		System.out.println("started " + launcher.activityInfo.name);

		// Let time run, creating what the app starts, until the home screen shows (the splash waits 1 s).
		for (int i = 0; i < 50 && !(shown instanceof HomeMainActivity2); i++) {
			HeadUnitHost.run(100);
			Activity next = runStarted(app);
			if (next != null) shown = next;
		}
		if (!(shown instanceof HomeMainActivity2)) throw new AssertionError("home screen did not show: " + shown);
		HeadUnitHost.run(2000);
		runStarted(app);

		print(shown);
		View decor = shown.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target", "home-screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("home screen drawn to " + png.getAbsolutePath());
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static final Set<Intent> servicesRun = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());

	/** Creates the services and activities the app asked for; returns the last activity started. */
	private static Activity runStarted(Application app) throws ClassNotFoundException {
		for (Intent s : shadowOf(app).getAllStartedServices()) {
			if (s.getComponent() == null || !app.getPackageName().equals(s.getComponent().getPackageName())
					|| BtMediaService.class.getName().equals(s.getComponent().getClassName()) // run by HeadUnitHost
					|| !servicesRun.add(s)) continue;
			Class<? extends Service> c = Class.forName(s.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(c, s).create().startCommand(0, 1);
			System.out.println("service started: " + c.getSimpleName());
		}
		Activity last = null;
		Intent a;
		while ((a = shadowOf(app).getNextStartedActivity()) != null) {
			if (a.getComponent() == null || !app.getPackageName().equals(a.getComponent().getPackageName())) {
				System.out.println("outside the app: " + a);
				continue;
			}
			last = start(a);
			System.out.println("activity shown: " + last.getClass().getSimpleName());
		}
		return last;
	}

	private static void print(Activity home) {
		List<HomeButton> tiles = new ArrayList<>();
		collect(home.getWindow().getDecorView(), HomeButton.class, tiles);
		for (int page = 0; page < 3; page++) {
			StringBuilder line = new StringBuilder("page " + (page + 1) + ":");
			for (HomeButton b : tiles) {
				if (b.getId() / 6 == page) line.append(" [").append(b.getId() % 6).append(' ').append(b.getText().isEmpty() ? "(empty)" : b.getText()).append(']');
			}
			System.out.println(line);
		}
		String btTile = "";
		for (HomeButton b : tiles) if (b.getId() == HomeMainActivity2.BT_ID) btTile = b.getText();
		System.out.println("link: " + (HomeMainActivity2.btConnectState ? "head unit connected" : "not connected")
				+ ", Bluetooth tile reads \"" + btTile + "\"");
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!d.isShowing()) continue;
			List<TextView> texts = new ArrayList<>();
			collect(d.getWindow().getDecorView(), TextView.class, texts);
			StringBuilder line = new StringBuilder("dialog:");
			for (TextView t : texts) {
				if (t.isShown() && t.getText().length() > 0) line.append(" [").append(t.getText()).append(']');
			}
			System.out.println(line);
		}
	}

	private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) out.add(type.cast(v));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
		}
	}
}
