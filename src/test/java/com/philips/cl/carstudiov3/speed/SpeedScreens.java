package com.philips.cl.carstudiov3.speed;

import android.content.Context;
import android.graphics.Matrix;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.home.HomeMainActivity2;
import com.philips.cl.carstudiov3.home.Screens;
import com.quanevio.nakamichi.caradio.HeadUnitHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.SpeedHost;

/** Steps shared by the speed, alert, compass and speed-camera tests (on top of home.Screens). */
public class SpeedScreens {

	/** The host is in place and the home screen runs, with the head unit linked or not (safety warning dismissed for good before). */
	public static HomeMainActivity2 home(boolean linked) throws Exception {
		SpeedHost.install();
		// a new run of the app: the alert engine's shared state starts as a new process has it
		java.lang.reflect.Field speedPlay = GPSInfo.class.getDeclaredField("speedPlay");
		speedPlay.setAccessible(true);
		speedPlay.set(null, true);
		GPSInfo.cameraPlay = true;
		GPSInfo.speedShow = GPSInfo.cameraShow = GPSInfo.isLocation = false;
		GPSInfo.speedAlert = MusicSharePre.getSpeedAlert();
		GPSInfo.cameraAlert = MusicSharePre.getCameraAlert();
		GPSInfo.speedLimitType = MusicSharePre.getSpeedLimitType();
		GPSInfo.mphSpeedLimit = MusicSharePre.getMPHSpeedLimit();
		GPSInfo.kmSpeedLimit = MusicSharePre.getKMSpeedLimit();
		MusicSharePre.saveWarningDialog(true);
		return linked ? Screens.connectedHome() : Screens.home();
	}

	/** The speed/camera alert overlay the home screen put on the window manager. */
	public static View overlay() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v.findViewById(R.id.speedAlertView) != null) return v;
		}
		throw new AssertionError("no alert overlay");
	}

	/** Lets the app and its worker threads run, up to 5 s of real time, until the condition holds; says whether it does. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			HeadUnitHost.settle();
		}
		return condition.getAsBoolean();
	}

	public static boolean waitShown(View view, boolean shown) throws InterruptedException {
		return waitFor(() -> view.isShown() == shown);
	}

	/** The angle (degrees) at which the view's rotation animation leaves it. */
	public static float endAngle(View view) {
		Animation a = view.getAnimation();
		Transformation t = new Transformation();
		a.setStartTime(0);
		a.getTransformation(a.getDuration(), t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		return Math.round(Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])));
	}

	public static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content)).getText().toString();
	}

	/** The texts the app showed on the head unit's display (frames 17 42 00 01 text). */
	public static List<String> headUnitTexts() {
		HeadUnitHost.settle();
		List<String> texts = new ArrayList<String>();
		for (byte[] f : Screens.headUnit.received()) {
			if (f[2] == 0x17 && f[3] == 0x42 && f.length > 7) texts.add(new String(f, 6, f.length - 7));
		}
		return texts;
	}
}
