/*
 * Phone home screen: four PhoneButtons in one GridView lead to the favorites, contacts, keypad and
 * recents screens. onCreate builds the buttons and grid through init, then refleshLayout sets the
 * background, button views and column count, and it runs again on each configuration change. Taps
 * are dispatched by grid position to a plain startActivity.
 */
package com.philips.cl.carstudiov3.phone;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.phone.adapter.PhoneGridAdapter;
import com.philips.cl.carstudiov3.phone.baseview.PhoneButton;

public class PhoneMainActivity extends CaradioActivity implements AdapterView.OnItemClickListener {
	private RelativeLayout root = null;
	private RelativeLayout contentView = null; 
	private View head_view;
	private View bottom_view;

	/**
	 * Stays null until getNewGridLayout runs, which is why refleshLayout checks it.
	 */
	GridView gridView = null;

	private PhoneButton[] phoneButtons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_main);

		init();

		refleshLayout();
	}
	
	private void init(){
		root = (RelativeLayout) findViewById(R.id.root);

		root.addView(getFooterInstance(1));

		root.addView(getHeaderInstance(0, getResources().getString(R.string.phone)));

		contentView = (RelativeLayout) findViewById(R.id.contentView);

		phoneButtons = new PhoneButton[4];

		int length = phoneButtons.length;

		for(int i = 0; i < length; i++){
			phoneButtons[i] = new PhoneButton(this);
			phoneButtons[i].setId(i);
		}
		
		// Button order here must match the position cases in onItemClick, where 0 is favorites and
		// 3 is recents.
		phoneButtons[0].setIconResAndTextReflesh(R.drawable.favorites_icon, getResources().getString(R.string.favorite));
		phoneButtons[1].setIconResAndTextReflesh(R.drawable.contacts_icon, getResources().getString(R.string.contact));
		phoneButtons[2].setIconResAndTextReflesh(R.drawable.key_pad_icon, getResources().getString(R.string.keypad));
		phoneButtons[3].setIconResAndTextReflesh(R.drawable.recents_icon, getResources().getString(R.string.recent));
		contentView.addView(getNewGridLayout(phoneButtons));
	}

	/**
	 * Besides building the grid, this sizes the header and footer views to screenMin/6; for
	 * example, 480 gives 80 pixels.
	 */
	private LinearLayout getNewGridLayout(PhoneButton[] phoneButtons){
		LinearLayout root = new LinearLayout(this);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		root.setLayoutParams(rootParams);
		root.setGravity(Gravity.CENTER);
		
		head_view = findViewById(R.id.head_view);
		bottom_view = findViewById(R.id.bottom_view);

		RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) CaradioApp.screenMin/6);
		head_view.setLayoutParams(headParams);

		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) CaradioApp.screenMin/6);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom_view.setLayoutParams(bottomParams);
		
		LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		gridView = new GridView(this);
		gridView.setLayoutParams(gridParams);
		gridView.setGravity(Gravity.CENTER);
		gridView.setNumColumns(1);
		gridView.setSelector(new ColorDrawable(0));// remove the default selector

		gridView.setAdapter(new PhoneGridAdapter (phoneButtons));
		gridView.setOnItemClickListener(this);
		gridView.setVerticalSpacing((int)getSize(4f));
		gridView.setColumnWidth(3);
		
		root.addView(gridView); 
		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CaradioApp.philipsVobrator(this);
		CaradioApp.playClickVoice(this);
		// Position picks the destination screen; any position past 3 does nothing.
		switch (position) {
		case 0:
			toPhoneSubActivity(FavoritesActivity.class);
			break;
		case 1:
			toPhoneSubActivity(ContactActivity.class);
			break;
		case 2:
			toPhoneSubActivity(PhonePadActivity.class);
			break;
		case 3:
			toPhoneSubActivity(RecentActivity.class);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Starts the screen without expecting a result.
	 */
	private void toPhoneSubActivity(Class paramActivity){
		Intent intent = new Intent(this,paramActivity);
		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refleshLayout();
	}

	/**
	 * Landscape uses 2 columns, giving a 2×2 grid of the four buttons; portrait uses 1 column,
	 * stacking them.
	 */
	private  void refleshLayout(){
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		
		phoneButtons[0].refleshView();
		phoneButtons[1].refleshView();
		phoneButtons[2].refleshView();
		phoneButtons[3].refleshView();

		if(CaradioApp.isLandscape(this)){
				if(gridView != null){
					gridView.setNumColumns(2);
				}
		}else{
			if(gridView != null){
				gridView.setNumColumns(1);
			}
		}
	}

}
