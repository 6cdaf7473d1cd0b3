/*
 * Shows twelve favorite-call slots as three pages of four PhoneButtons in a ViewPager, with each
 * page a GridView backed by PhoneGridAdapter. onCreate builds the buttons and pages, fills saved
 * slots from DBOperation.getAllCustomPhone, and then refleshLayout sets backgrounds and column
 * counts for the orientation; onConfigurationChanged runs refleshLayout again. A slot's tag holds
 * its ACTION_CALL intent, or null when the slot is empty: tapping a filled slot places the call,
 * and tapping an empty one starts ContactActivity for a result. onActivityResult writes the chosen
 * contact into the slot last tapped and stores it, and a long press offers delete or re-pick,
 * using currentPage to pick the button array.
 */
package com.philips.cl.carstudiov3.phone;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.db.DBOperation;
import com.philips.cl.carstudiov3.home.adapter.HomeAdapter;
import com.philips.cl.carstudiov3.home.baseview.SelectPageBar;
import com.philips.cl.carstudiov3.phone.adapter.PhoneGridAdapter;
import com.philips.cl.carstudiov3.phone.baseview.PhoneButton;

import java.io.InputStream;
import java.util.ArrayList;

public class FavoritesActivity extends CaradioActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {



	private RelativeLayout root;
	private View head_view = null;
	private View bottom_view = null;

	private ViewPager viewPage;
	private SelectPageBar selectePageBarPort;

	/**
	 * Slot buttons per page, with view ids 0–3, 4–7 and 8–11, so a slot id maps to a page by range
	 * and to an index by subtracting 0, 4 or 8.
	 */
	private PhoneButton[] favButtonsPage1;
	private PhoneButton[] favButtonsPage2;
	private PhoneButton[] favButtonsPage3;

	private ArrayList<GridView> grids;
	private View[] pages; 
	/**
	 * View id of the slot last tapped or long-pressed; onActivityResult relies on it still naming
	 * that slot when ContactActivity returns.
	 */
	private int onClickEntryView = 0;
	/**
	 * Page index set by pageListener; updateEntryView and the delete dialog use it to choose which
	 * button array to touch.
	 */
	private int currentPage = 0;

	/**
	 * Extra key and request code sent to ContactActivity; onActivityResult tests the literal 5, so
	 * that value must stay equal to REQUEIR_NUMBER_CODE.
	 */
	public static final String REQUEIR_NUMBER = "get_number";
	public static final int REQUEIR_NUMBER_CODE = 5;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites_activity);
		init();
		refleshLayout();
	}


	/**
	 * Order matters here: the buttons must exist before initEntryViews fills them, and grids must
	 * be created before getNewGridLayout adds to it.
	 */
	private void init(){
		root = (RelativeLayout) findViewById(R.id.root);

		root.addView(getFooterInstance(1));

		root.addView(getHeaderInstance(0, getResources().getString(R.string.favorite)));

		head_view = findViewById(R.id.head_view);
		bottom_view = findViewById(R.id.bottom_view);

		// Header and footer are each a sixth of screenMin tall; for example, 720 gives 120 pixels.
		RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) CaradioApp.screenMin/6);
		head_view.setLayoutParams(headParams);

		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) CaradioApp.screenMin/6);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom_view.setLayoutParams(bottomParams);

		selectePageBarPort = (SelectPageBar) findViewById(R.id.page_bar);
		// The page bar is told there are three pages, matching the three entries in pages.
		selectePageBarPort.init(this, 3);

		viewPage = (ViewPager) findViewById(R.id.viewPager);
		viewPage.setOnPageChangeListener(pageListener);


		favButtonsPage1 = new PhoneButton[4];
		favButtonsPage2 = new PhoneButton[4];
		favButtonsPage3 = new PhoneButton[4];

		int t = favButtonsPage1.length;

		for (int i = 0; i < t; i++) {
			favButtonsPage1[i] = new PhoneButton(this);
			// Ids are unique across pages (page 3, index 2 gets id 10), so a clicked view's id
			// alone identifies its slot.
			favButtonsPage1[i].setId(i);

			favButtonsPage2[i] = new PhoneButton(this);
			favButtonsPage2[i].setId(i+4);

			favButtonsPage3[i] = new PhoneButton(this);
			favButtonsPage3[i].setId(i+8);
		}

		initEntryViews();

		grids = new ArrayList<GridView>(3);

		// Pages are kept as views so that refleshLayout and onDestroy can set and clear their
		// backgrounds.
		pages = new LinearLayout[3];

		pages[0]= getNewGridLayout(favButtonsPage1);

		pages[1]= getNewGridLayout(favButtonsPage2);

		pages[2]= getNewGridLayout(favButtonsPage3);

		HomeAdapter adapter =new HomeAdapter(pages);

		viewPage.setAdapter(adapter);

		viewPage.setCurrentItem(0);
	}

	/**
	 * Centres the grid in a full-size LinearLayout, registers this activity for both clicks and
	 * long clicks, and records the grid in grids for later column changes.
	 */
	private LinearLayout getNewGridLayout(PhoneButton[] phoneButtons){
		LinearLayout root = new LinearLayout(this);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		root.setLayoutParams(rootParams);
		root.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		GridView gridView = new GridView(this);
		gridView.setLayoutParams(gridParams);
		gridView.setGravity(Gravity.CENTER);
		gridView.setNumColumns(1);
		gridView.setSelector(new ColorDrawable(0));// remove the default selector

		gridView.setAdapter(new PhoneGridAdapter (phoneButtons));
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		gridView.setVerticalSpacing((int)getSize(4f));
		gridView.setColumnWidth(3);
		grids.add(gridView);
		root.addView(gridView); 
		return root;
	}

	/**
	 * If the query returns null, all slots keep their default look. Each row's "id" picks the
	 * slot; for example, id 6 fills favButtonsPage2[2]. A missing contact photo falls back to
	 * default_contact_icon.
	 */
	private void initEntryViews(){
		ArrayList<ContentValues> entryViews = DBOperation.getAllCustomPhone(this); 
		if(entryViews == null){
			return ;
		}else{
			for(ContentValues values:entryViews){
				int id = values.getAsInteger("id");
				int contactId = values.getAsInteger("contact_id");
				String name = values.getAsString("phone_contact_name");
				String number = values.getAsString("phone_number");
				Bitmap icon;
				if(id < 4 ){
					icon = getContactIcon(contactId);
					if(icon!= null){
						favButtonsPage1[id].setIconResAndTextReflesh(icon,name);
					}else{
						favButtonsPage1[id].setIconResAndTextReflesh(R.drawable.default_contact_icon,name);
					}
					favButtonsPage1[id].setTag(getDailIntent(number));
				}else if(id >= 4 && id < 8 ){
					icon = getContactIcon(contactId);
					if(icon!= null){
						favButtonsPage2[id-4].setIconResAndTextReflesh(icon,name);
					}else{
						favButtonsPage2[id-4].setIconResAndTextReflesh(R.drawable.default_contact_icon,name);
					}
					favButtonsPage2[id-4].setTag(getDailIntent(number));
				}else{
					icon = getContactIcon(contactId);
					if(icon!= null){
						favButtonsPage3[id - 8].setIconResAndTextReflesh(icon,name);
					}else{
						favButtonsPage3[id - 8].setIconResAndTextReflesh(R.drawable.default_contact_icon,name);
					}

					favButtonsPage3[id - 8].setTag(getDailIntent(number));
				}
			}
		}
	}

	/**
	 * Returns null for a null or empty number, which leaves the slot empty so a tap opens the
	 * picker; "12345" becomes an ACTION_CALL on tel:12345.
	 */
	private Intent getDailIntent(String number){
		if( number != null && !"".equals(number)){
			Uri callUri = Uri.fromParts("tel", number, null); 
			return new Intent(android.content.Intent.ACTION_CALL, callUri); 
		}
		return null;
	}

	/**
	 * A contact id of -1 skips the lookup. A null result, from -1 or from no photo stream, makes
	 * callers use the default icon.
	 */
	private Bitmap getContactIcon(int contactID){
		if(contactID!= -1){
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID);
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri);
			if (input != null) {
				return BitmapFactory.decodeStream(input);
			}
		}
		return null;
	}



	private ViewPager.OnPageChangeListener  pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Keeps the stored index in 0..2 for both currentPage and the page bar.
			int temp = position%3;
			currentPage = temp;
			selectePageBarPort.setCurrentPage(temp);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		CaradioApp.philipsVobrator(this);
		CaradioApp.playClickVoice(this);
		// Uses the view id rather than position, because position only counts within one page's
		// grid.
		onClickEntryView = view.getId();

		Object obj ;
		if(onClickEntryView < 4){
			obj = favButtonsPage1[onClickEntryView].getTag();
		}else if(onClickEntryView >= 4  && onClickEntryView < 8){
			obj = favButtonsPage2[onClickEntryView-4].getTag();
		}else{
			obj = favButtonsPage3[onClickEntryView-8].getTag();
		}

		// A null tag means the slot is empty, so the user picks a contact instead of placing a
		// call.
		if (obj == null) {
			Intent intent = new Intent(this,ContactActivity.class);

			intent.putExtra(REQUEIR_NUMBER,REQUEIR_NUMBER_CODE);

			startActivityForResult(intent, REQUEIR_NUMBER_CODE);
		}else{
			startActivity((Intent)obj);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refleshLayout();
	}

	/**
	 * Runs on create and on every configuration change. Landscape uses 2 columns and portrait uses
	 * 1, so each page's four buttons show as 2×2 or as a single column of four.
	 */
	private  void refleshLayout(){
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));

		int t = favButtonsPage1.length;

		for (int i = 0; i < t; i++) {
			favButtonsPage1[i].refleshView();
			favButtonsPage2[i].refleshView();
			favButtonsPage3[i].refleshView();
		}

		int length = pages.length;
		for(int i = 0; i < length; i++){
			if(CaradioApp.isLandscape(this)){
				Bitmap bm = BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.favorite_tran_l_bg);
				BitmapDrawable bd = new BitmapDrawable(getResources(),bm);
				pages[i].setBackgroundDrawable(bd);
			}else{
				Bitmap bm = BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.favorite_tran_p_bg);
				BitmapDrawable bd = new BitmapDrawable(getResources(),bm);
				pages[i].setBackgroundDrawable(bd);
			}
		}

		int j = grids.size(); 

		if(CaradioApp.isLandscape(this)){
			for(int i = 0; i < j; i++ ){
				grids.get(i).setNumColumns(2);
			}
		}else{
			for(int i = 0; i < j; i++ ){
				grids.get(i).setNumColumns(1);
			}
		}

	}

	/**
	 * The array comes from currentPage and the index is whichButton minus that page's offset; for
	 * example, currentPage 1 and whichButton 5 give favButtonsPage2[1].
	 */
	private void updateEntryView(int whichButton,int _id,String name,String number){
		Bitmap icon;
		if(currentPage == 0){
			icon = getContactIcon(_id);
			if(icon != null){
				favButtonsPage1[whichButton].setIconResAndTextReflesh(icon, name);
			}else{
				favButtonsPage1[whichButton].setIconResAndTextReflesh(R.drawable.default_contact_icon, name);
			}
			favButtonsPage1[whichButton].setTag(getDailIntent(number));
		}else if(currentPage == 1){
			icon  = getContactIcon(_id);
			if(icon != null){
				favButtonsPage2[whichButton-4].setIconResAndTextReflesh(icon, name);
			}else{
				favButtonsPage2[whichButton-4].setIconResAndTextReflesh(R.drawable.default_contact_icon, name);
			}

			favButtonsPage2[whichButton-4].setTag(getDailIntent(number));
		}else{
			icon  = getContactIcon(_id);
			if(icon != null){
				favButtonsPage3[whichButton -8].setIconResAndTextReflesh(icon, name);
			}else{
				favButtonsPage3[whichButton - 8].setIconResAndTextReflesh(R.drawable.default_contact_icon, name);
			}
			favButtonsPage3[whichButton-8].setTag(getDailIntent(number));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result whose data is null is ignored. A missing "id" extra defaults to 0.
		if(requestCode == 5 && data!= null ){
			int _id = data.getIntExtra("id", 0);
			String name = data.getStringExtra("name");
			String number = data.getStringExtra("number");

			updateEntryView(onClickEntryView,_id,name,number);
			ContentValues values = new ContentValues();
			values.put("id", onClickEntryView);
			values.put("contact_id", _id);
			values.put("phone_number", number);
			// If the name is null, the number is stored as the name, while the button itself gets
			// the null name.
			if(name == null ){
				values.put("phone_contact_name",number);
			}else{
				values.put("phone_contact_name",name);
			}
			DBOperation.insertCustomPhone(this, values);
		}
	}


	/**
	 * Returning true consumes the long press, so onItemClick does not also fire. Empty slots get
	 * no dialog.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		if(view.getTag() == null){
			return true;
		}
		
		CaradioApp.philipsVobrator(this);
		CaradioApp.playClickVoice(this);

		onClickEntryView = view.getId();
		getEntryDialog(onClickEntryView);
		return true;
	}


	/**
	 * Item 0 clears the slot and deletes its stored row by slot id. Any other item reopens
	 * ContactActivity, and its reply overwrites the same slot because onClickEntryView was set at
	 * the long press.
	 */
	private void getEntryDialog(final int whichButton){
		AlertDialog.Builder btDialog = new AlertDialog.Builder(this);
		btDialog.setTitle(getString(R.string.direct_call));
		btDialog.setItems(getResources().getStringArray(R.array.derect_call_messages), new DialogInterface.OnClickListener() {

			@Override 
			public void onClick(DialogInterface dialog, int which) { 
				if(which == 0){
					if(currentPage == 0){
						favButtonsPage1[whichButton].clearToDefault();
						favButtonsPage1[whichButton].setTag(null);
					}else if(currentPage == 1){
						favButtonsPage2[whichButton-4].clearToDefault();
						favButtonsPage2[whichButton-4].setTag(null);
					}else{
						favButtonsPage3[whichButton-8].clearToDefault();
						favButtonsPage3[whichButton-8].setTag(null);
					}
					DBOperation.deleteCustomPhone(FavoritesActivity.this, whichButton);
				}else{//edit entry
					Intent intent = new Intent(FavoritesActivity.this,ContactActivity.class);

					intent.putExtra(REQUEIR_NUMBER,REQUEIR_NUMBER_CODE);

					FavoritesActivity.this.startActivityForResult(intent, REQUEIR_NUMBER_CODE);
				}
				dialog.dismiss(); 
			}

		});

		btDialog.create().show();
	}


	/**
	 * Detaches each page's background and clears the drawable's callback so the bitmap no longer
	 * refers to the page view.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		int length = pages.length;
		
		for(int i = 0; i < length; i++){
			BitmapDrawable bd = (BitmapDrawable) pages[i].getBackground();
			pages[i].setBackgroundDrawable(null);
			bd.setCallback(null);
		}
		

	}
}
