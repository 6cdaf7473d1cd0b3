/*
 * Lists the device call log and dials the number of a tapped entry. onCreate starts an
 * asynchronous query for number, cached name, type and date in the provider's default order with
 * token TOKEN_ONCREATE. onQueryComplete copies each row into a ContentValues; for the first token
 * it builds a RecentAdapter, and for TOKEN_UPDATE it refreshes the current adapter. onRestart
 * posts a delayed message whose handler reruns the query with TOKEN_UPDATE, so calls made while
 * away appear on return.
 */
package com.philips.cl.carstudiov3.phone;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.phone.adapter.RecentAdapter;

import java.util.ArrayList;

public class RecentActivity extends CaradioActivity implements AdapterView.OnItemClickListener {
	public static final int TOKEN_ONCREATE = 0;
	public static final int TOKEN_UPDATE = 1;
	public static final int TOKEN_REFLESH = 54;
	private ListView recentList;
	private MyAsyncQueryHandler asyncQuery;
	private Handler handler;
    private RelativeLayout root;
    private View head_view;
    private View bottom_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_activity);
        root = (RelativeLayout) findViewById(R.id.root);
        root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
        root.addView(getFooterInstance(1));
        root.addView(getHeaderInstance(0, getResources().getString(R.string.recent)));
        head_view = findViewById(R.id.head_view);
        bottom_view = findViewById(R.id.bottom_view);
        RelativeLayout.LayoutParams head_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CaradioApp.screenMin/6);
        head_view.setLayoutParams(head_params);
        RelativeLayout.LayoutParams bottom_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CaradioApp.screenMin/6);
        bottom_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom_view.setLayoutParams(bottom_params);
		initHandler();
		recentList= (ListView)findViewById(R.id.list_view);
		recentList.setOnItemClickListener(this);
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());
		getLogs(TOKEN_ONCREATE);
	}
	
	/**
	 * With no selection every call log row is returned; the token only tells onQueryComplete
	 * whether to build an adapter or update one.
	 */
	private void getLogs(int token){
		asyncQuery.startQuery(token, null, CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE }, null, null,
				CallLog.Calls.DEFAULT_SORT_ORDER);
	}
	
	private void initHandler(){
		// Created on the main thread in onCreate, so messages run there; any message triggers a
		// refresh and its contents are ignored.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				getLogs(TOKEN_UPDATE);
			}
		};
	} 
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The refresh waits one second after the activity comes back to the front.
		handler.sendEmptyMessageDelayed(0, 1000);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CaradioApp.philipsVobrator(this);
		CaradioApp.playClickVoice(this);

		Adapter adapter = parent.getAdapter();
		// The cast requires the adapter's items to be Strings, and the item is passed on as the
		// number to dial.
		String number = (String)adapter.getItem(position);
		dailNumber(number);
	}
	
	/**
	 * Null or empty numbers are ignored; otherwise ACTION_CALL dials the tel URI directly.
	 */
	private void dailNumber(String number) {
        if (number != null && !"".equals(number)) {
            Uri callUri = Uri.fromParts("tel", number, null);
            startActivity(new Intent(Intent.ACTION_CALL, callUri));
        }
    }
	
	private class MyAsyncQueryHandler extends AsyncQueryHandler {
		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token,  Object cookie, Cursor cursor) {
			// A null or empty cursor leaves the list as it was, so rows from an earlier query stay
			// on screen.
			if (cursor != null && cursor.getCount() != 0) {
				ArrayList<ContentValues> calllogs = null;
				while (cursor.moveToNext()) {
					// The list is created at the first row with capacity equal to the row count,
					// so it is never null when the adapter code below runs.
					if (calllogs == null) calllogs = new ArrayList<ContentValues>(cursor.getCount());
					String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME)); // 名称
					String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)); // 号码
					int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)); // 类型
					String date = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE)); // 时间
					ContentValues calllog = new ContentValues();
					calllog.put(CallLog.Calls.CACHED_NAME, name);
					calllog.put(CallLog.Calls.NUMBER, number);
					calllog.put(CallLog.Calls.TYPE, type);
					calllog.put(CallLog.Calls.DATE, date);
					calllogs.add(calllog);
				}
				if (token == TOKEN_ONCREATE) {
					RecentAdapter adapter = new RecentAdapter(RecentActivity.this, calllogs);
					recentList.setAdapter(adapter);
				}else if(token == TOKEN_UPDATE){
					// A first query with no rows sets no adapter, so an update may find none and
					// must create one.
					RecentAdapter adapter = (RecentAdapter)recentList.getAdapter();
					// the first query may have been empty and left no adapter
					if (adapter == null) {
						recentList.setAdapter(new RecentAdapter(RecentActivity.this, calllogs));
					} else {
						adapter.notifyData(calllogs);
					}
				}
			}
			// The cursor is closed on every path, including empty results.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refleshLayout();
	}
	
    private void refleshLayout(){
        root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
    }

}
