/*
 * Test-side stand-in for the host's SDK sandbox service, which Robolectric lacks: with no sandbox on
 * the phone, no intent is a sandbox activity's. ActivityThread asks this for each activity it starts
 * by hand, as LocalActivityManager does for the embedded sound-setting pages (MusicEQRootActivity,
 * MusicFBSActivity). Register it with @Config(shadows = ShadowSdkSandbox.class).
 */
package standin;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandbox {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
