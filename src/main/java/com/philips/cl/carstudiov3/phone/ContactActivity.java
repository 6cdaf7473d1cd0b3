/*
 * Lists the device's phone contacts in a ListView and either dials a chosen number or returns it
 * to the caller. An AsyncQueryHandler runs the query, and onQueryComplete merges consecutive rows
 * with the same contact id into one ContentValues entry. That entry's NUMBER field holds
 * "label:number" lines joined by newlines. setAdapter then builds a letter-to-position index,
 * which the side letter bar uses to jump through the list and show an overlay letter that a
 * delayed Handler message hides. TOKEN_ONCREATE installs a new adapter, while TOKEN_UPDATE, sent
 * from onRestart, refreshes the current one. An entry with several numbers opens
 * ContactInfoActivity, whose result is passed straight back to this activity's caller.
 */
package com.philips.cl.carstudiov3.phone;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.phone.adapter.ContactAdapter;
import com.philips.cl.carstudiov3.phone.baseview.LetterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class ContactActivity
			extends CaradioActivity
			implements AdapterView.OnItemClickListener{
	/**
	 * Keys of each contact entry; ContactInfoActivity reads ID, NAME and NUMBER from the
	 * ContentValues it is given.
	 */
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String NUMBER = "number";
	public static final String SORT_KEY = "sort_key";
	/**
	 * Serves both as the request code for ContactInfoActivity and as the result code set whenever
	 * a number is returned, here and in ContactInfoActivity.
	 */
	public static final int REQUEIR_NUMBER_CODE = 5;
	/**
	 * Query tokens carried through the AsyncQueryHandler; setAdapter uses them to choose between
	 * installing a new adapter and refreshing the existing one.
	 */
	public static final int TOKEN_ONCREATE = 0;
	public static final int TOKEN_UPDATE = 1;
	private ListView personList;
	private TextView overlay;
	private AsyncQueryHandler asyncQuery;
	private WindowManager windowManager;
	private LetterView letterListView;
	private Handler handler;
	/**
	 * Maps an upper-case letter or "#" to a list position in that letter's group, found by
	 * setAdapter; null until the first non-empty query result.
	 */
	private HashMap<String, Integer> alphaIndex;
	private RelativeLayout root;
	private View head_view ,bottom_view;
	/**
	 * Pick mode: when true, a chosen number is returned to the caller instead of dialled.
	 */
	private boolean isGetNumber = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_activity);
		personList = (ListView) findViewById(R.id.list_view);
		personList.setOnItemClickListener(ContactActivity.this);
		letterListView = (LetterView) findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        root = (RelativeLayout) findViewById(R.id.root);
        root.addView(getFooterInstance(1));
        root.addView(getHeaderInstance(0,getResources().getString(R.string.contact)));
        head_view = findViewById(R.id.head_view);
        bottom_view = findViewById(R.id.bottom_view);
        // Header and footer are both given a height of CaradioApp.screenMin / 6.
        RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,CaradioApp.screenMin/6);
        head_view.setLayoutParams(headParams);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,CaradioApp.screenMin/6);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom_view.setLayoutParams(bottomParams);
		// The query handler must exist before getContacts is called below.
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());
		initHandler();
		initOverlay();
		// Any value other than -1 turns on pick mode; the value itself is not used further.
		int requirCode = getIntent().getIntExtra("get_number", -1);
		if(requirCode != -1){
			isGetNumber = true;
		}
		getContacts(TOKEN_ONCREATE);
		refleshLayout();
	}

	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie,
				Cursor cursor) {
			// A null or empty cursor leaves the current list and adapter as they are.
			if(null != cursor && cursor.getCount()>0){
				ArrayList<ContentValues> list = new ArrayList<ContentValues>();
				int preID = 0;
				while(cursor.moveToNext()){
					// Column indexes follow the projection in getContacts: 0 contact_id, 1
					// display_name, 2 data1 (the number), 3 data2 (the phone type), 4 sort_key.
					int id = cursor.getInt(0);
					if(id == preID){
						// Same contact as the previous row: append this number to its entry
						ContentValues contentValue = list.get(list.size()-1);
						ContentValues cv = new ContentValues();
						String name = cursor.getString(1);
						String number = cursor.getString(2);
						String sortKey = cursor.getString(4);
						int typePhone = ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(cursor
				                  .getInt(3));
						cv.put(ID, id);
						cv.put(NAME, name);
						// Example: an entry holding "Mobile:123" followed by a work row for 456
						// becomes "Mobile:123\nWork:456"; the label text comes from the type's
						// string resource.
						cv.put(NUMBER, contentValue.getAsString(NUMBER)+"\n"+getString(typePhone)+":"+ number);
						cv.put(SORT_KEY, sortKey);
						list.remove(list.size()-1);
						list.add(cv);
					}else{
						ContentValues cv = new ContentValues();
						String name = cursor.getString(1);
						String number = cursor.getString(2);
						String sortKey = cursor.getString(4);
						int typePhone = ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(cursor
				                  .getInt(3));
						cv.put(ID, id);
						cv.put(NAME, name);
						cv.put(NUMBER, getString(typePhone)+":"+ number);
						cv.put(SORT_KEY, sortKey);
						list.add(cv);
					}
					preID = id;
				}
				if(list.size()>0){
					setAdapter(list,token);
				}
			}
			if(null != cursor){
				cursor.close();
			}
		}
	}


	private void getContacts(int token) {
		// Order matters, because onQueryComplete reads these columns by index.
		String[] projection = { "contact_id", "display_name",
				"data1", "data2", "sort_key" };
		// Rows come back ordered by sort_key under localized collation; both the row merging and
		// the letter index depend on this order.
		asyncQuery.startQuery(token, null,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				projection, null, null, "sort_key COLLATE LOCALIZED asc");
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					overlay.setVisibility(View.INVISIBLE);
				}
			}
		};
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Each return to the activity re-runs the query with TOKEN_UPDATE, so the existing adapter
		// is refreshed rather than replaced.
		getContacts(TOKEN_UPDATE);
	}

	private void setAdapter(ArrayList<ContentValues> list,int token) {
		if(list == null || list.size() == 0)
			return;
		// Position i is recorded when its letter differs from the previous entry's. Index 0 is
		// compared with " ", which getAlpha never returns, so the first entry is always recorded.
		// Example: sort keys "Adam", "Anna", "Bob" give A→0 and B→2. A letter that reappears
		// later, not next to its group, is overwritten with the later position.
		alphaIndex = new HashMap<String, Integer>();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			String currentStr = getAlpha(list.get(i).getAsString(SORT_KEY));
			String previewStr = (i - 1) >= 0 ?
					getAlpha(list.get(i - 1).getAsString(SORT_KEY)) : " ";
			if (!previewStr.equals(currentStr)) {
				alphaIndex.put(currentStr, i);
			}
		}
		if(token == TOKEN_ONCREATE){
			personList.setAdapter(new ContactAdapter(ContactActivity.this,list));
		}else if(token == TOKEN_UPDATE){
			if (null != personList) {
				ContactAdapter adapter = (ContactAdapter) personList.getAdapter();
				if (adapter != null) {
					adapter.notifyData(list);
				} else {
					personList.setAdapter(new ContactAdapter(ContactActivity.this,list));
				}
			}
		}
	}

	private String getAlpha(String str) {
		// Null or blank keys, and keys whose first non-space character is not an ASCII letter, go
		// under "#". Example: " bob" gives "B", "3M" gives "#".
		if (str == null || str.trim().length() == 0) {
			return "#";
		} else {
			char c = str.trim().charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				return (c + "").toUpperCase();
			} else {
				return "#";
			}
		}
	}

	private class LetterListViewListener implements LetterView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no entries are ignored, as is any touch before the first result
			// arrives.
			if (alphaIndex != null && alphaIndex.get(s) != null && personList != null) {
				int position = alphaIndex.get(s);
				personList.setSelection(position);
				overlay.setText(s);
				overlay.setVisibility(View.VISIBLE);
				// Message 0 is handled in initHandler and hides the overlay 1.5 seconds after it
				// is shown.
				handler.sendEmptyMessageDelayed(0, 1500);

			}
		}
	}

	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.overlay, null);
		overlay.setBackgroundResource(R.drawable.scroll_text_bg);
		overlay.setVisibility(View.INVISIBLE);
		// The overlay is its own window above the activity. It is not focusable or touchable, so
		// it takes no input.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}


	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CaradioApp.philipsVobrator(this);
		CaradioApp.playClickVoice(this);
		// The cast assumes the adapter's items are the ContentValues entries passed to it.
		ContentValues contentValues =(ContentValues)((Adapter)parent.getAdapter()).getItem(position);
		String name = contentValues.getAsString(ContactActivity.NAME);
		String number = contentValues.getAsString(NUMBER);
		String[] numbers = number.split("\n");
		// More than one number opens the detail screen to choose. A single number is dialled or
		// returned without its "label:" prefix.
		if(numbers.length>1){
			Intent intent = new Intent(ContactActivity.this, ContactInfoActivity.class);
			intent.putExtra("cv", contentValues);
			intent.putExtra("getNumber", isGetNumber);
			startActivityForResult(intent, REQUEIR_NUMBER_CODE);
		}else{
			int _id = contentValues.getAsInteger(ContactActivity.ID);
			// Example: "Mobile:123" becomes "123"; if there is no colon, indexOf gives -1 and the
			// whole string is kept.
			number = number.substring(number.indexOf(":") + 1);
			if(isGetNumber){
				Intent data = new Intent();
				data.putExtra("id", _id);
				data.putExtra("name", name);
				data.putExtra("number", number);
				// The caller receives REQUEIR_NUMBER_CODE as the result code, not RESULT_OK, with
				// extras "id", "name" and "number".
				setResult(REQUEIR_NUMBER_CODE,data);
				finish();
			}else{
				dailNumber(number);
			}
		}
	}

	private void dailNumber(String number){
		if(number != null && !"".equals(number)){
			// ACTION_CALL places the call directly, which needs the CALL_PHONE permission; an
			// empty number is skipped.
			Uri callUri = Uri.fromParts("tel", number, null);
			Intent intent2 = new Intent(Intent.ACTION_CALL,
					callUri);
			startActivity(intent2);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(alphaIndex != null){
			alphaIndex.clear();
			alphaIndex = null;
		}
		// The overlay window added in initOverlay is removed here when the activity is destroyed.
		windowManager.removeView(overlay);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refleshLayout();
	}
	
	/**
	 * The letter bar is hidden in landscape and shown in portrait, re-checked on every
	 * configuration change.
	 */
	private void refleshLayout(){
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		if(CaradioApp.isLandscape(this)){
			letterListView.setVisibility(View.GONE);
		}else{
			letterListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A pick from ContactInfoActivity is forwarded unchanged and this screen closes too;
		// returning without data keeps it open.
		if(requestCode == REQUEIR_NUMBER_CODE && data != null){
			setResult(REQUEIR_NUMBER_CODE,data);	
			finish();
		}
	}
}
