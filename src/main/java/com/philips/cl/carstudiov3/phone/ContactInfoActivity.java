/*
 * Shows one contact's name, photo and phone numbers, taken from the ContentValues that
 * ContactActivity passes as the "cv" extra. Each newline-separated line of NUMBER becomes a
 * "label:number" row. A tap strips the label and either dials the number or, when the "getNumber"
 * extra is true, returns id, name and number with REQUEIR_NUMBER_CODE and finishes.
 */
package com.philips.cl.carstudiov3.phone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;

import java.io.IOException;
import java.io.InputStream;

public class ContactInfoActivity extends CaradioActivity implements AdapterView.OnItemClickListener {
	private RelativeLayout root =null;
	private LinearLayout content_view =null;
	private ImageView content_info_icon =null;
	private ListView content_info_listView = null;
	private TextView titleTextView = null;
	private ContentValues contentValue;
	private boolean isGetNumber = false;
	private String[] numbers = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_info);
		// init must run first, because refleshLayout uses root and content_view.
		init();
		refleshLayout();
		isGetNumber = getIntent().getBooleanExtra("getNumber",false);
		// The "cv" extra must be present; the name, id and number reads below depend on it.
		contentValue = (ContentValues) getIntent().getParcelableExtra("cv");
		titleTextView.setText(contentValue.getAsString(ContactActivity.NAME));
		// Uses the contact's stored photo, or the shared default icon when it has none.
		Bitmap icon = getContactIcon(contentValue.getAsInteger(ContactActivity.ID));
		if(icon != null){
			content_info_icon.setImageBitmap(icon);	
		}else{
			content_info_icon.setImageBitmap(BitmapCache.getInstance().getBitmap(getResources(), R.drawable.default_contact_icon));	
			
		}
		// Same split as in ContactActivity; row positions in onItemClick index this array.
		numbers = contentValue.getAsString(
				ContactActivity.NUMBER).split("\n");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				ContactInfoActivity.this,
				android.R.layout.simple_expandable_list_item_1, numbers);
		content_info_listView.setAdapter(adapter);
		content_info_listView.setOnItemClickListener(this);
		
	}

	private void init(){
		root =(RelativeLayout) findViewById(R.id.root);
		root.addView(getFooterInstance(1));
		root.addView(getHeaderInstance(0,getResources().getString(R.string.contact)));
		content_view = (LinearLayout) findViewById(R.id.content_view);
		content_info_icon = (ImageView) findViewById(R.id.content_info_icon);
		content_info_listView = (ListView) findViewById(R.id.content_info_listView);
		// The title view is looked up under root after the header has been added to it.
		titleTextView = (TextView) root.findViewById(R.id.titleTv);
	}
	
	private Bitmap getContactIcon(int contactID) {
		if(contactID != -1){
		Uri uri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactID);
		// openContactPhotoInputStream returns null when the contact has no photo.
		InputStream input = ContactsContract.Contacts
				.openContactPhotoInputStream(getContentResolver(), uri);
		if(input != null){
			try {
				// decodeStream gives null for undecodable data, which falls back to the default
				// icon; the stream is closed in either case, and close errors are ignored.
				return BitmapFactory.decodeStream(input);
			} finally {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}else{
			return null;
		}
		
		}else
			return null;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refleshLayout();
	}
	
	/**
	 * In landscape, icon and list sit side by side; in portrait they are stacked.
	 */
	private void refleshLayout(){
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		if(CaradioApp.isLandscape(this)){
			content_view.setOrientation(LinearLayout.HORIZONTAL);
		}else{
			content_view.setOrientation(LinearLayout.VERTICAL);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CaradioApp.philipsVobrator(this);
		CaradioApp.playClickVoice(this);
		// The row shows "label:number"; only the number is returned or dialled.
		String number = numbers[position].substring(numbers[position].indexOf(":") + 1);
		if(isGetNumber){
			Intent data = new Intent();
			data.putExtra("id", contentValue.getAsInteger(ContactActivity.ID));
			data.putExtra("name", contentValue.getAsString(ContactActivity.NAME));
			data.putExtra("number", number);
			// ContactActivity's onActivityResult forwards this intent to its own caller.
			setResult(ContactActivity.REQUEIR_NUMBER_CODE,data);
			this.finish();
		}else{
			dailNumber(number);
		}
	}
	
	private void dailNumber(String number){
		if(number != null && !"".equals(number)){
			// Dials directly with ACTION_CALL; a null or empty number does nothing.
			Uri callUri = Uri.fromParts("tel", number, null);
			Intent intent2 = new Intent(Intent.ACTION_CALL,
					callUri);
			startActivity(intent2);
		}
	}
}
