/*
 * Exercises the phone screens end to end: the menu that opens favourites, contacts, keypad and
 * recent calls, and dialling from each. It also covers voice search, the contact list's merging
 * and letter index, and the favourite slots stored in the database. Screens are built with open,
 * which then idles the main looper. Each dial is read back through dialled as the ACTION_CALL
 * intent the screen started. Screens opened for a result are built by hand from the recorded
 * intent, and their results are passed back with receiveResult, so the order of started intents
 * matters.
 */
package com.philips.cl.carstudiov3.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.db.DBOperation;
import com.philips.cl.carstudiov3.home.adapter.ContactVoiceAdapter;
import com.philips.cl.carstudiov3.phone.baseview.LetterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import standin.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

	@Before
	public void setUp() {
		// These are static screen sizes, set in each test before any screen is built.
		CaradioApp.screenMin = 480;
		CaradioApp.screenMax = 800;
		PhoneHost.install();
	}

	private static void idle() {
		// Runs the tasks already due on the main looper without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		// setup() creates, starts, resumes and shows the screen, and idle then runs the work it
		// posted.
		T a = Robolectric.buildActivity(c, intent).setup().get();
		idle();
		return a;
	}

	/** Opens the phone menu the way the header's phone button does and taps button i. */
	private static Intent fromMenu(int i) {
		ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
		// The body is empty on purpose: each test of the condition discards one queued start. The
		// loop ends only when both queues are empty, so the intent returned below comes from this
		// tap.
		while (host.getNextStartedActivity() != null || host.getNextStartedActivityForResult() != null) {
		}
		PhoneMainActivity menu = open(PhoneMainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PhoneMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// The cell is built fresh from the adapter, with id equal to position. Position 0 opens
		// favourites, 1 contacts, 2 the keypad and 3 recent calls.
		menu.gridView.performItemClick(menu.gridView.getAdapter().getView(i, null, menu.gridView), i, i);
		// Any result-expecting start is dropped, and the plain start that follows is returned. It
		// is null when the tap started none.
		host.getNextStartedActivityForResult();
		return host.getNextStartedActivity();
	}

	/** Waits (bounded) for the asynchronous provider query to fill the list. */
	private static ListView loaded(Activity a, int id) throws InterruptedException {
		ListView list = (ListView) a.findViewById(id);
		// Runs at most 300 rounds of 10 ms real sleep plus an idle, about three seconds, before
		// the assertion reports the list as never filled.
		for (int i = 0; i < 300 && list.getAdapter() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		assertNotNull("list never filled", list.getAdapter());
		return list;
	}

	private static void tap(AdapterView<?> list, int position) {
		// As in fromMenu, the item view is fresh and its id equals its position. The idle lets any
		// dialog or screen the click posts appear.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** The number of the next ACTION_CALL handed to the host (other started screens skipped), or null. */
	private static String dialled(Activity a) {
		// Non-call intents met on the way are consumed, so a later call only sees starts made
		// after this one.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
			if (Intent.ACTION_CALL.equals(i.getAction())) {
				assertEquals("tel", i.getData().getScheme());
				return i.getData().getSchemeSpecificPart();
			}
		}
		return null;
	}

	private static String text(View row, int id) {
		TextView t = (TextView) row.findViewById(id);
		// Returns null for a hidden view, so callers can tell a hidden header from an empty one.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	private static ListView dialogList() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails if the newest dialog is no longer showing, so it must be read right after the tap
		// that opened it.
		assertTrue(d.isShowing());
		return (ListView) d.findViewById(R.id.list);
	}

	@Test
	public void menuOpensFavouritesContactsKeypadAndRecents() {
		Class<?>[] screens = { FavoritesActivity.class, ContactActivity.class, PhonePadActivity.class,
				RecentActivity.class };
		for (int i = 0; i < 4; i++) {
			assertEquals(screens[i].getName(), fromMenu(i).getComponent().getClassName());
		}
	}

	@Test
	public void keypadBuildsTheNumberAndCallDialsIt() {
		PhonePadActivity pad = open(PhonePadActivity.class, fromMenu(2));
		TextView shown = (TextView) pad.findViewById(R.id.titleTv);
		// Long press on number_11 enters '+'. The taps then add 1, 0, *, 9, # and 5 in turn, so a
		// short press gives 0 on number_11, '*' on number_10 and '#' on number_12.
		pad.findViewById(R.id.number_11).performLongClick();
		for (int id : new int[] { R.id.number_01, R.id.number_11, R.id.number_10, R.id.number_09, R.id.number_12,
				R.id.number_05 }) {
			pad.findViewById(id).performClick();
		}
		assertEquals("+10*9#5", shown.getText().toString());
		pad.findViewById(R.id.del_port).performClick();
		pad.findViewById(R.id.number_12).performClick();
		pad.findViewById(R.id.del_port).performClick();
		pad.findViewById(R.id.del_port).performClick();
		// Trace: "+10*9#5" loses the 5, '#' makes "+10*9##", and two deletes leave "+10*9".
		assertEquals("+10*9", shown.getText().toString());
		pad.findViewById(R.id.number_12).performClick();
		pad.findViewById(R.id.call_port).performClick();
		assertEquals("+10*9#", dialled(pad)); // a '#' is dialled, not read as the URI's fragment
		// Long press on delete clears the whole number, and a call on the empty field then starts
		// nothing.
		pad.findViewById(R.id.del_port).performLongClick();
		assertEquals("", shown.getText().toString());
		pad.findViewById(R.id.call_port).performClick();
		assertNull(dialled(pad));
	}

	private static void speak(PhonePadActivity pad, String... phrases) {
		pad.findViewById(R.id.voice_port).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(pad).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		// The flag is set while the recognizer's answer is pending and cleared once receiveResult
		// delivers it.
		assertTrue(PhonePadActivity.isInSearching);
		// The phrases are handed back as the recognizer's result list, in the given order.
		shadowOf(pad).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(phrases))));
		idle();
		assertFalse(PhonePadActivity.isInSearching);
	}

	@Test
	public void voiceSearchDialsOneHitAndOffersSeveral() {
		PhonePadActivity pad = open(PhonePadActivity.class, fromMenu(2));
		speak(pad, "Zoe", "Bob");
		// Position 0 of the offered list matches one contact, so tapping it dials straight away.
		tap(dialogList(), 0);
		assertEquals("5550401", dialled(pad));

		speak(pad, "Zoe", "Bob");
		// Position 1 matches several contacts, so instead of a call a second dialog opens, backed
		// by a ContactVoiceAdapter of three entries.
		tap(dialogList(), 1);
		ListView picker = dialogList();
		assertTrue(picker.getAdapter() instanceof ContactVoiceAdapter);
		assertEquals(3, picker.getAdapter().getCount());
		assertEquals("Bobby Bell", text(picker.getAdapter().getView(2, null, picker), R.id.name));
		tap(picker, 2);
		assertEquals("5550301", dialled(pad));
	}

	@Test
	public void voiceSearchWithoutNetworkOffersNetworkSettings() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network the keypad skips the recognizer and shows a dialog, and that
		// dialog's first entry opens Wi-Fi settings.
		shadowOf(cm).setActiveNetworkInfo(null);
		PhonePadActivity pad = open(PhonePadActivity.class, fromMenu(2));
		pad.findViewById(R.id.voice_port).performClick();
		assertNull(shadowOf(pad).getNextStartedActivity());
		tap(dialogList(), 0);
		assertEquals("android.settings.WIFI_SETTINGS", shadowOf(pad).getNextStartedActivity().getAction());
	}

	@Test
	public void contactsDialOneNumberOrOpenInfoToPickOne() throws Exception {
		ContactActivity contacts = open(ContactActivity.class, fromMenu(1));
		ListView list = loaded(contacts, R.id.list_view);
		// Row 0 has one number, so it is dialled at once. Row 1 has several, so it opens the info
		// screen for a result.
		tap(list, 0);
		assertEquals("5550101", dialled(contacts));

		tap(list, 1);
		Intent toInfo = shadowOf(contacts).getNextStartedActivityForResult().intent;
		ContactInfoActivity info = open(ContactInfoActivity.class, toInfo);
		ListView numbers = (ListView) info.findViewById(R.id.content_info_listView);
		// Info rows read "Label:number". Tapping item 1 dials only the bare number.
		assertEquals("Mobile:5550202", numbers.getAdapter().getItem(1));
		tap(numbers, 1);
		assertEquals("5550202", dialled(info));
	}

	@Test
	public void contactListMergesNumbersAndIndexesLetters() throws Exception {
		ContentValues v = new ContentValues();
		// Adds a contact whose name starts with a digit, to show where such names are filed in the
		// letter index.
		v.put("contact_id", 9);
		v.put("display_name", "112 Emergency");
		v.put("data1", "112");
		v.put("data2", 2);
		v.put("sort_key", "112 Emergency");
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
		ContactActivity contacts = open(ContactActivity.class, fromMenu(1));
		ListView list = loaded(contacts, R.id.list_view);
		// Five entries from six rows: Bob Brown's two rows are one entry with both labelled numbers.
		assertEquals(5, list.getAdapter().getCount());
		View bob = list.getAdapter().getView(2, null, list);
		assertEquals("Bob Brown", text(bob, R.id.name));
		assertEquals("Home:5550201\nMobile:5550202", text(bob, R.id.number));
		String[] headers = new String[5];
		for (int i = 0; i < 5; i++) {
			headers[i] = text(list.getAdapter().getView(i, null, list), R.id.alpha);
		}
		// The digit-led name files under "#" and comes first, and null marks a row whose header is
		// hidden.
		assertEquals(Arrays.asList("#", "A", "B", null, "Z"), Arrays.asList(headers));

		LetterView letters = (LetterView) contacts.findViewById(R.id.MyLetterListView01);
		touch(letters, "Z");
		assertEquals(4, list.getSelectedItemPosition());
		touch(letters, "Q");
		// No contact starts with Q, so the touch leaves the selection on the Z entry.
		assertEquals(4, list.getSelectedItemPosition());
		touch(letters, "B");
		assertEquals(2, list.getSelectedItemPosition());
	}

	private static void touch(LetterView letters, String letter) {
		// Maps '#' to 0 and A to Z to 1 to 26, one of 27 equal bands of the view's height.
		int index = letter.equals("#") ? 0 : letter.charAt(0) - 'A' + 1;
		// Aims at the middle of the band, so "B" with index 2 gets y = 2.5 × height / 27.
		float y = (index + 0.5f) * letters.getHeight() / 27;
		long t = SystemClock.uptimeMillis();
		letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
		idle();
	}

	/** The grid holding a slot's button; its page must be the one shown. */
	private static GridView page(FavoritesActivity fav, int slot) {
		((ViewPager) fav.findViewById(R.id.viewPager)).setCurrentItem(slot / 4, false);
		idle();
		// Slots are view ids laid out four per page, so slot 9 lies on page 2 at position 1.
		return (GridView) fav.findViewById(slot).getParent();
	}

	/** Answers the contact picker that the favourites screen just opened with contact row `row`,
	 * and number `pick` of it when it has several (-1 when it has one). */
	private static void pick(FavoritesActivity fav, int row, int pick) throws Exception {
		ShadowActivity.IntentForResult toContacts = shadowOf(fav).getNextStartedActivityForResult();
		// The favourites screen must have asked for a contact. The picker is built from that same
		// intent so its result returns to it.
		assertEquals(ContactActivity.class.getName(), toContacts.intent.getComponent().getClassName());
		ContactActivity contacts = open(ContactActivity.class, toContacts.intent);
		tap(loaded(contacts, R.id.list_view), row);
		// With several numbers, the contact screen opens the info screen. That screen's result is
		// fed back to the contact screen before the contact screen's own result is read.
		if (pick >= 0) {
			ShadowActivity.IntentForResult toInfo = shadowOf(contacts).getNextStartedActivityForResult();
			ContactInfoActivity info = open(ContactInfoActivity.class, toInfo.intent);
			tap((ListView) info.findViewById(R.id.content_info_listView), pick);
			assertTrue(info.isFinishing());
			shadowOf(contacts).receiveResult(toInfo.intent, shadowOf(info).getResultCode(),
					shadowOf(info).getResultIntent());
		}
		// Picking for a favourite finishes the picker without placing a call.
		assertTrue(contacts.isFinishing());
		assertNull(dialled(contacts));
		shadowOf(fav).receiveResult(toContacts.intent, shadowOf(contacts).getResultCode(),
				shadowOf(contacts).getResultIntent());
		idle();
	}

	/** Holds a finger on a slot past the long-press time, then lifts it; returns the edit dialog. */
	private static AlertDialog hold(FavoritesActivity fav, int slot) {
		GridView grid = page(fav, slot);
		View button = fav.findViewById(slot);
		// The finger goes down at the button's centre, in the grid's coordinates.
		float x = button.getLeft() + button.getWidth() / 2f, y = button.getTop() + button.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Two seconds of looper time pass the long-press timeout while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		// If the latest alert dialog is not showing, the long press did not open the editor.
		assertTrue(edit.isShowing());
		return edit;
	}

	@Test
	public void favouritesPickStoreDialAndLongPressEdits() throws Exception {
		FavoritesActivity fav = open(FavoritesActivity.class, fromMenu(0));
		// Slot 1 is position 1 on page 0. While empty, it opens the contact picker instead of
		// dialling.
		tap(page(fav, 1), 1);
		pick(fav, 0, -1);
		tap(page(fav, 1), 1);
		assertEquals("5550101", dialled(fav));

		// The long press opens the edit dialog, and lifting the finger does not also dial.
		AlertDialog edit = hold(fav, 1);
		assertNull(dialled(fav));
		// Edit item 0 clears the slot: nothing stays stored, and the next tap opens the picker
		// again.
		shadowOf(edit).clickOnItem(0);
		idle();
		assertNull(DBOperation.getAllCustomPhone(fav));
		tap(page(fav, 1), 1);
		assertNull(dialled(fav));
		assertNotNull(shadowOf(fav).getNextStartedActivityForResult());
	}

	@Test
	public void favouriteSlotsAreStoredPerSlotAndReplacedOnRepick() throws Exception {
		FavoritesActivity fav = open(FavoritesActivity.class, fromMenu(0));
		tap(page(fav, 9), 1);
		// Slot 9 is on page 2. Contact row 1 has several numbers, and number 0, 5550201, is
		// chosen.
		pick(fav, 1, 0);
		ArrayList<ContentValues> stored = DBOperation.getAllCustomPhone(fav);
		assertEquals("Bob Brown", stored.get(0).getAsString("phone_contact_name"));
		assertEquals("5550201", stored.get(0).getAsString("phone_number"));
		// Edit item 1 picks again for the same slot.
		shadowOf(hold(fav, 9)).clickOnItem(1);
		idle();
		pick(fav, 2, -1);
		stored = DBOperation.getAllCustomPhone(fav);
		// Repicking replaces the row: one row is still stored, keyed by slot id 9, now holding the
		// single number of contact row 2.
		assertEquals(1, stored.size());
		assertEquals(9, (int) stored.get(0).getAsInteger("id"));
		assertEquals(3, (int) stored.get(0).getAsInteger("contact_id"));
		assertEquals("Bobby Bell", stored.get(0).getAsString("phone_contact_name"));
		assertEquals("5550301", stored.get(0).getAsString("phone_number"));

		// A new favourites screen reads the stored slot back, so slot 9 dials its number and the
		// untouched slot 0 dials nothing.
		FavoritesActivity again = open(FavoritesActivity.class, fromMenu(0));
		tap(page(again, 9), 1);
		assertEquals("5550301", dialled(again));
		tap(page(again, 0), 0);
		assertNull(dialled(again));
	}

	@Test
	public void recentCallsShowNameOrNumberDateAndTypeAndDial() throws Exception {
		RecentActivity recent = open(RecentActivity.class, fromMenu(3));
		ListView list = loaded(recent, R.id.list_view);
		assertEquals(2, list.getAdapter().getCount());
		View known = list.getAdapter().getView(0, null, list);
		View unknown = list.getAdapter().getView(1, null, list);
		assertEquals("Alice Adams", text(known, R.id.name));
		// A call from a number with no contact shows the number where the name would be.
		assertEquals("5559999", text(unknown, R.id.name));
		// The expected date uses the same pattern in the default time zone, so the check holds
		// wherever the test runs.
		assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date(1699999880000L)),
				text(unknown, R.id.date));
		assertNotNull(((android.widget.ImageView) unknown.findViewById(R.id.type)).getDrawable());
		tap(list, 1);
		assertEquals("5559999", dialled(recent));
	}
}
