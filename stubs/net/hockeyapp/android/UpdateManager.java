/*
 * Stand-in for HockeyApp's UpdateManager (HockeySDK; the HockeyApp service was shut down and no
 * registry serves the SDK). It does nothing: no update is checked for or offered.
 */
package net.hockeyapp.android;

import android.app.Activity;

public class UpdateManager {

	public static void register(Activity activity, String appIdentifier) {
	}
}
