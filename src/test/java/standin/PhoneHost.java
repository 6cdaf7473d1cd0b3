/*
 * Test-side stand-in for the phone's own telephony host: its contacts and call log (HostTableProvider
 * registered for the authorities the phone screens query, filled with the columns they read), a SIM
 * that is present, and the speech recogniser package the keypad checks for.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PhoneHost {

	public static final String RECOGNISER_PACKAGE = "com.google.android.voicesearch";

	/** Contact rows: contact_id, display_name, number, type (1 home, 2 mobile, 3 work). */
	public static final Object[][] CONTACTS = {
			{ 1, "Alice Adams", "5550101", 2 },
			{ 2, "Bob Brown", "5550201", 1 },
			{ 2, "Bob Brown", "5550202", 2 },
			{ 3, "Bobby Bell", "5550301", 3 },
			{ 4, "Zoe Zeller", "5550401", 2 } };

	/** Call-log rows: number, cached name (null for an unknown caller), type (1 in, 2 out, 3 missed). */
	public static final Object[][] CALLS = {
			{ "5550101", "Alice Adams", 1 },
			{ "5559999", null, 3 } };

	public static void install() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(HostTableProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(HostTableProvider.class, CallLog.AUTHORITY);
		ContentResolver resolver = app.getContentResolver();
		for (Object[] c : CONTACTS) {
			ContentValues v = new ContentValues();
			v.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, (Integer) c[0]);
			v.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, (String) c[1]);
			v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, (String) c[2]);
			v.put(ContactsContract.CommonDataKinds.Phone.TYPE, (Integer) c[3]);
			v.put("sort_key", (String) c[1]);
			resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
		}
		long date = 1700000000000L;
		for (Object[] c : CALLS) {
			ContentValues v = new ContentValues();
			v.put(CallLog.Calls.NUMBER, (String) c[0]);
			v.put(CallLog.Calls.CACHED_NAME, (String) c[1]);
			v.put(CallLog.Calls.TYPE, (Integer) c[2]);
			v.put(CallLog.Calls.DATE, date -= 60000);
			resolver.insert(CallLog.Calls.CONTENT_URI, v);
		}
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
		PackageInfo recogniser = new PackageInfo();
		recogniser.packageName = RECOGNISER_PACKAGE;
		recogniser.applicationInfo = new ApplicationInfo();
		recogniser.applicationInfo.packageName = RECOGNISER_PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(recogniser);
	}
}
