/*
 * Shows the saved camera-location records from DBOperation.getCameraRecords in a list, or a "no
 * record" panel when there are none. A long press reveals a delete button on that row by storing
 * the row's id text in deleteId and redrawing; a plain click hides it again or clears deleteId.
 * Each row's delete button removes the database entry and the matching list element, and each
 * row's icon opens the maps app at that row's coordinates. init must run before refleshLayout,
 * since the latter uses root.
 */
package com.philips.cl.carstudiov3.camera;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.common.MToast;
import com.philips.cl.carstudiov3.db.DBOperation;

import java.util.ArrayList;
import java.util.Map;

public class CameraMainActivity extends CaradioActivity {
	private RelativeLayout root = null;
	private View head_view = null;
	private View bottom_view = null;
	/**
	 * Each map holds id, date, address, longitude and latitude entries. The adapter stores this
	 * same list object, so a removal here is what the list shows after notifyDataSetChanged.
	 */
	private ArrayList<Map<String, Object>> recordList = null;
	private ListView cameraRecordListView = null;
	private CameraRecordListAdapter adapter = null;
	private RelativeLayout noCameraRecord = null;
	private ImageView cameraRecordIcon = null;
	/**
	 * Holds the cameraId text of the row whose delete button is shown; null means no row shows
	 * one. getView compares each row's id with it, so in recycled views only the matching row
	 * keeps its button.
	 */
	private String deleteId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_main);

		// init must come first, because it finds root, which refleshLayout uses.
		init();
		refleshLayout();
		
		recordList = DBOperation.getCameraRecords(this);
		// With no records no adapter is created and adapter stays null; the list then has no rows
		// to click.
		if (recordList.size() == 0) {
			noCameraRecord.setVisibility(View.VISIBLE);
		} else {
			adapter = new CameraRecordListAdapter(this, recordList);
			cameraRecordListView.setAdapter(adapter);
		}
		// The activity itself is passed as both listeners, so it must implement them through
		// CaradioActivity; the overrides below call the base handlers first.
		cameraRecordListView.setOnItemLongClickListener(this);
		cameraRecordListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		super.onItemClick(arg0, view, arg2, arg3);
		Button btn_delete = (Button) view.findViewById(R.id.delete);
		// A visible button means this row was marked, so it is hidden directly. Otherwise the mark
		// is cleared and the list redrawn, so any other row that shows its button hides it.
		if (btn_delete.getVisibility() == Button.VISIBLE) {
			btn_delete.setVisibility(Button.GONE);
		} else {
			deleteId = null;
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		super.onItemLongClick(arg0, view, arg2, arg3);
		TextView cameraId = (TextView) view.findViewById(R.id.cameraId);
		final Button deleteBtn = (Button) view.findViewById(R.id.delete);
		deleteBtn.setVisibility(Button.VISIBLE);
		// Remember the id text, then redraw so getView hides the button on every other row.
		// Returning true consumes the press, so onItemClick does not also fire.
		deleteId = cameraId.getText().toString();
		adapter.notifyDataSetChanged();
		return true;
	}
	
	private void init() {
		root = (RelativeLayout) findViewById(R.id.root);
		root.addView(getFooterInstance(3));
		root.addView(getHeaderInstance(0, getString(R.string.camera_record)));
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		
		head_view = findViewById(R.id.head_view);
		bottom_view = findViewById(R.id.bottom_view);
    	// Header and footer bars are each one sixth of CaradioApp.screenMin; for example, 720
    	// gives 120. The footer is pinned to the parent's bottom.
    	LayoutParams head_params = new LayoutParams(LayoutParams.FILL_PARENT, CaradioApp.screenMin / 6);
    	head_view.setLayoutParams(head_params);
    	LayoutParams bottom_params = new LayoutParams(LayoutParams.FILL_PARENT, CaradioApp.screenMin / 6);
    	bottom_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	bottom_view.setLayoutParams(bottom_params);
		
		noCameraRecord = (RelativeLayout) findViewById(R.id.noCameraRecord);
		cameraRecordIcon = (ImageView) findViewById(R.id.cameraRecordIcon);
		// ImageView.setAlpha takes 0 to 255, so 120 is just under half opacity.
		cameraRecordIcon.setAlpha(120);
		cameraRecordListView = (ListView) findViewById(R.id.cameraRecordListView);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		refleshLayout();
	}
	
	/**
	 * Reloads the background so it matches the current configuration; it is called on create and
	 * on every configuration change.
	 */
	private void refleshLayout() {
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (recordList != null) {
			recordList = null;
		}
	}

	/**
	 * Draws one camera_item row per map in mRecordList. getItem and getItemId both return the
	 * position itself.
	 */
	private class CameraRecordListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		ArrayList<Map<String, Object>> mRecordList;
		private Bitmap	mIcon;

		public CameraRecordListAdapter(Context context, ArrayList<Map<String, Object>> recordList) {
			this.mRecordList = recordList;
			mInflater = LayoutInflater.from(context);
			// The marker bitmap is fetched once from BitmapCache and set on every row.
			mIcon = BitmapCache.getInstance().getBitmap(context.getResources(), R.drawable.camera_mark);
		}

		public int getCount() {
			return mRecordList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflate only when no recycled row is given; the holder stored as the tag avoids
			// repeated lookups. Every field below is reset on each call, because a recycled row
			// still shows its old text and visibility.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.camera_item, null);

				holder = new ViewHolder();
				holder.cameraIcon = (ImageView) convertView.findViewById(R.id.cameraImage);
				holder.cameraId = (TextView) convertView.findViewById(R.id.cameraId);
				holder.cameraDate = (TextView) convertView.findViewById(R.id.cameraDate);
				holder.cameraAddress = (TextView) convertView.findViewById(R.id.cameraAddress);
				holder.cameraLongitude = (TextView) convertView.findViewById(R.id.cameraLongitude);
				holder.cameraLatitude = (TextView) convertView.findViewById(R.id.cameraLatitude);
				holder.deleteBtn = (Button) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.cameraId.setText(mRecordList.get(position).get("id").toString());
			holder.cameraDate.setText(getString(R.string.date) + mRecordList.get(position).get("date").toString());
			holder.cameraAddress.setText(getString(R.string.address) + mRecordList.get(position).get("address").toString());
			holder.cameraLongitude.setText(getString(R.string.longitude) + mRecordList.get(position).get("longitude").toString());
			holder.cameraLatitude.setText(getString(R.string.latitude) + mRecordList.get(position).get("latitude").toString());
			// Coordinates are shown only when the address is the "<unknow>" placeholder. The test
			// compares the whole label, so it matches exactly the address label followed by
			// "<unknow>"; any real address hides both lines.
			if (holder.cameraAddress.getText().toString().equals(getString(R.string.address) + "<unknow>") ) {
				holder.cameraLongitude.setVisibility(View.VISIBLE);
				holder.cameraLatitude.setVisibility(View.VISIBLE);
			} else {
				holder.cameraLongitude.setVisibility(View.GONE);
				holder.cameraLatitude.setVisibility(View.GONE);
			}
			
			holder.cameraIcon.setImageBitmap(mIcon);
			// A new listener is set on each bind so it captures this row's position. When the maps
			// package is not installed, the click only shows a toast.
			holder.cameraIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!CaradioApp.checkApkExist(CameraMainActivity.this, "com.google.android.apps.maps")) {
						MToast.makeText(CameraMainActivity.this, 1, 
								getString(R.string.phone_no_map), Toast.LENGTH_SHORT).show();
						return;
					}
					CameraMainActivity.this.showFloatMore();
					// The query is "latitude,longitude(address)" with the address URL-encoded; for
					// example, latitude 22.5 and longitude 114.1 give q=22.5,114.1(…).
					// setClassName sends the intent straight to the maps app's activity.
					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://ditu.google.cn/maps?hl=en&mrt=loc&q="
							+ mRecordList.get(position).get("latitude").toString()
					        + "," + mRecordList.get(position).get("longitude").toString()
					        + "(" + Uri.encode(mRecordList.get(position).get("address").toString()) + ")"));
					i.addFlags(0);
					i.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
					CameraMainActivity.this.startActivity(i);
				}
			});
			
			// Only the row whose id text equals deleteId shows its button. All other rows, and
			// every row when deleteId is null, hide it, which also clears stale state left in
			// recycled rows.
			if (CameraMainActivity.this.deleteId != null) {
				if (holder.cameraId.getText().toString().equals(CameraMainActivity.this.deleteId)) {
					holder.deleteBtn.setVisibility(Button.VISIBLE);
				} else {
					holder.deleteBtn.setVisibility(Button.GONE);
				}
			} else {
				holder.deleteBtn.setVisibility(Button.GONE);
			}
			
			// holder is copied to a final local so the anonymous listener below can reach it.
			final ViewHolder holder1 = holder;
			holder.deleteBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holder1.deleteBtn.setVisibility(Button.GONE);
					CameraMainActivity.this.deleteId = null;
					// The id is read from the row's text and must parse as an int. The list
					// element at the captured position is then removed, and the redraw drops that
					// row.
					DBOperation.delete(CameraMainActivity.this, Integer.parseInt(holder1.cameraId.getText().toString()));
					CameraMainActivity.this.recordList.remove(position);
					notifyDataSetChanged();
					// When the last row is removed, the empty-state panel is shown again.
					if (adapter.getCount() == 0) {
						noCameraRecord.setVisibility(View.VISIBLE);
					}
					MToast.makeText(CameraMainActivity.this, 0, 
							getString(R.string.remove_success), Toast.LENGTH_SHORT).show();
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches one row's child views and is stored as that row's tag.
	 */
	static class ViewHolder {
		ImageView cameraIcon;
		TextView cameraId;
		TextView cameraDate;
		TextView cameraAddress;
		TextView cameraLongitude;
		TextView cameraLatitude;
		Button deleteBtn;
	}
}
