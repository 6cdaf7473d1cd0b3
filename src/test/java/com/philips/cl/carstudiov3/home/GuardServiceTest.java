/*
 * Checks GuardService, which home starts: it runs in the foreground with home's notification and,
 * while alive, turns phone-state and outgoing-call broadcasts into the static
 * HomeMainActivity2.isPhoneIn flag. Destroying the service clears that flag again.
 */
package com.philips.cl.carstudiov3.home;

import static com.philips.cl.carstudiov3.home.Screens.closeAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.philips.cl.carstudiov3.db.MusicSharePre;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GuardServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void close() {
		closeAll();
	}

	/**
	 * Sets the call state on the telephony shadow before broadcasting the change, so the receiver
	 * reads the new state; the idle lets the broadcast be delivered.
	 */
	private void callState(int state) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		Screens.idle(10);
	}

	@Test
	public void mirrorsTheCallStateIntoHome() {
		// The first-run warning is marked as seen, so home opens without it.
		MusicSharePre.saveWarningDialog(true);
		Screens.home();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GuardService.class.getName(), started.getComponent().getClassName());
		// The service is built from the intent home actually started, then created and started
		// with flags 0 and start id 1.
		ServiceController<GuardService> guard = Robolectric.buildService(GuardService.class, started).create().startCommand(0, 1);
		assertEquals(HomeMainActivity2.notification, shadowOf(guard.get()).getLastForegroundNotification());

		callState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(HomeMainActivity2.isPhoneIn);
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(HomeMainActivity2.isPhoneIn);
		// Ringing and off-hook both set the flag; idle clears it.
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(HomeMainActivity2.isPhoneIn);
		callState(TelephonyManager.CALL_STATE_IDLE);
		// An outgoing-call broadcast sets the flag even after the state went back to idle.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		Screens.idle(10);
		assertTrue(HomeMainActivity2.isPhoneIn);

		guard.destroy();
		// Destroying the service leaves the flag false.
		assertFalse(HomeMainActivity2.isPhoneIn);
	}
}
