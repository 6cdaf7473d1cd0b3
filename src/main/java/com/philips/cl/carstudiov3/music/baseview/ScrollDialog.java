/*
 * Shows a dialog whose only content is one large white centred text on a popup background, one
 * third by one quarter of the screen's short side. The text view exists only after onCreate, which
 * runs when the dialog is first created or shown, so any earlier setText call is dropped.
 */
package com.philips.cl.carstudiov3.music.baseview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.CaradioApp;

public class ScrollDialog extends AlertDialog {
	private Context mContext;
	private TextView text;
	
	public ScrollDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout linear = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CaradioApp.screenMin * 1 / 3, CaradioApp.screenMin / 4);
		linear.setBackgroundResource(R.drawable.scroll_popup);
		linear.setLayoutParams(params);
		
		text = new TextView(mContext);
		text.setTextSize(60);
		// At one em wide, the text view fits about one character per line at this size.
		text.setEms(1);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		text.setPadding(15, 0, 15, 0);
		linear.removeAllViews();
		linear.addView(text);
		setContentView(linear);
	}
	
	public void setText(String str){
		if(text != null && str != null){
			text.setText(str);
		}
	}
	
}
