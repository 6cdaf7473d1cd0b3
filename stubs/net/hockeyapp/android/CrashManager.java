/*
 * Stand-in for HockeyApp's CrashManager (HockeySDK; the HockeyApp service was shut down and no
 * registry serves the SDK). It does nothing: no crash reports are collected or sent.
 */
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

	public static void register(Context context, String appIdentifier) {
	}
}
