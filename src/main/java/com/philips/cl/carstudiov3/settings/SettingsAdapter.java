/*
 * Backs a settings list with sixteen fixed rows. Each row combines an icon, a label from a string
 * array, and either a toggle, a "more" image or a read-only value. The constructor snapshots
 * everything the rows show: toggle states from MusicSharePre, the app, system and Bluetooth
 * versions, the connected device address and a Bluetooth profile summary. None of these values are
 * re-read afterward. getView chooses behavior by hard-coded positions, so those positions,
 * itemImages and the settings_items array must stay in the same order. A toggle change made
 * through setItemStatus appears only after the list redraws the row.
 */
package com.philips.cl.carstudiov3.settings;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.ControlBluetoothCarConn;
import com.philips.cl.carstudiov3.db.MusicSharePre;

public class SettingsAdapter extends BaseAdapter {

	/**
	 * Parallel arrays indexed by row position: icon resource, toggle state and label.
	 */
	int[] itemImages;
	boolean[] itemStatus;
	String[] itemTexts;

	private Context context;

	private TextView temp;

	private String systemVer;
	private String btVer;
	private String appVer;
	private String btTitle;
	private String btAddress;
	private StringBuffer btStatus;

	public SettingsAdapter(Context context, String systemVer, String btVer) {
		itemImages = new int[] {
				R.drawable.settings_auto_connect,
				R.drawable.settings_keep_sound,
				R.drawable.settings_vibration,
				R.drawable.settings_radio_area,
				R.drawable.settings_radio_rds,
				R.drawable.settings_camera,
				R.drawable.settings_always_on,
				R.drawable.settings_wallpaper,
				R.drawable.settings_brightness,
				R.drawable.settings_full,
				R.drawable.settings_apps_ver,
				R.drawable.settings_system_ver,
				R.drawable.settings_bt_ver,
				R.drawable.unit_mac,
				R.drawable.bt_status,
				R.drawable.fad_icon

		};
		// Only rows 0, 1, 2, 4, 6 and 9 load stored states, matching the rows getView shows as
		// toggles; the other entries stay false.
		itemStatus = new boolean[itemImages.length];
		itemStatus[0] = MusicSharePre.getSettingAutoConnect();
		itemStatus[1] = MusicSharePre.getSettingSound();
		itemStatus[2] = MusicSharePre.getSettingVibration();

		itemStatus[4] = MusicSharePre.getRadioRDS();
		itemStatus[6] = MusicSharePre.getSettingAlwaysOn();
		itemStatus[9] = MusicSharePre.getSettingFullScreen();

		btAddress = "";

		this.context = context;
		this.systemVer = systemVer;
		this.btVer = btVer;
		// The address row shows an empty string when no device is returned.
		BluetoothDevice device = ControlBluetoothCarConn.getBluetoothDeviceState();
		if (device != null) {
			btAddress = device.getAddress();
		}
		this.appVer = getAppVersion();
		btStatus = new StringBuffer();
		String a2dp = context.getString(R.string.settings_a2dp);
		String hfp = context.getString(R.string.settings_hfp);
		String spp = context.getString(R.string.settings_spp);

		// Each profile is listed with a check mark when connected
		if (ControlBluetoothCarConn.BluetoothProfileStatus != null) {
			// A state of 0 means not connected, and any other value adds the check mark. With hfp
			// and a2dp connected but not spp, the text reads hfp √, a2dp √, then spp with spaces
			// in place of the mark.
			btStatus.append(ControlBluetoothCarConn.BluetoothProfileStatus.get("hfp_state") == 0 ? hfp + "    " : hfp + " √  ");
			btStatus.append(ControlBluetoothCarConn.BluetoothProfileStatus.get("a2dp_state") == 0 ? a2dp + "    " : a2dp + " √  ");
			btStatus.append(ControlBluetoothCarConn.BluetoothProfileStatus.get("spp_state") == 0 ? spp + "    " : spp + " √  ");

			// The title is settings_bt3 when all three states are non-zero, otherwise settings_bt1
			// when spp is exactly 1, otherwise settings_bt2. E.g. a2dp 1, hfp 0, spp 1 gives
			// settings_bt1.
			if (ControlBluetoothCarConn.BluetoothProfileStatus.get("a2dp_state") != 0 &&
					ControlBluetoothCarConn.BluetoothProfileStatus.get("hfp_state") != 0 &&
					ControlBluetoothCarConn.BluetoothProfileStatus.get("spp_state") != 0) {
				btTitle = context.getString(R.string.settings_bt3);
			} else {
				if (ControlBluetoothCarConn.BluetoothProfileStatus.get("spp_state") == 1) {
					btTitle = context.getString(R.string.settings_bt1);
				} else {
					btTitle = context.getString(R.string.settings_bt2);
				}
			}
		} else {
			// Without status data, the three profiles are listed unmarked in a2dp, hfp, spp order,
			// and the settings_bt1 title is used.
			btStatus.append(a2dp + "    ").append(hfp + "    ").append(spp + "    ");
			btTitle = context.getString(R.string.settings_bt1);
		}

		// Must hold at least 16 entries, since getView indexes it by position for every row.
		itemTexts = context.getResources().getStringArray(R.array.settings_items);

		temp = new TextView(context);
		temp.setBackgroundResource(R.drawable.settings_general);
		temp.setText(context.getString(R.string.settings_title1));
		temp.setTextSize(20);
		temp.setPadding(8, 0, 0, 0);
		temp.setGravity(Gravity.CENTER_VERTICAL);
		temp.setTextColor(Color.WHITE);
	}

	@Override
	public int getCount() {
		return itemImages.length;
	}

	public void setItemStatus(int position, boolean status) {
		if (itemStatus != null && position >= 0 && position < itemStatus.length) {
			// Out-of-range positions are ignored silently, and nothing here asks the list to
			// redraw.
			itemStatus[position] = status;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns a boxed Boolean, which is false for rows that are not toggles.
		return itemStatus[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A bare TextView lacks the child views looked up below, so a fresh row layout is inflated
		// instead of reusing it.
		if (convertView == null || convertView instanceof TextView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.settings_main_list_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.settings_item_title);
		// Visibility is set on every call because recycled rows carry the previous row's state.
		// Rows 0, 3, 5, 7 and 10 start a section and show its header.
		title.setVisibility(View.VISIBLE);
		if (position == 0) {
			title.setBackgroundResource(R.drawable.settings_general);
			title.setText(context.getString(R.string.settings_title1));
		} else if (position == 3) {
			title.setBackgroundResource(R.drawable.settings_radio_title);
			title.setText(context.getString(R.string.radio));
		} else if (position == 5) {
			title.setBackgroundResource(R.drawable.settings_camera_title);
			title.setText(context.getString(R.string.settings_title4));
		} else if (position == 7) {
			title.setBackgroundResource(R.drawable.settings_display);
			title.setText(context.getString(R.string.settings_title2));
		} else if (position == 10) {
			title.setBackgroundResource(R.drawable.settings_info);
			title.setText(context.getString(R.string.settings_title3));
		} else {
			title.setVisibility(View.GONE);
		}
		TextView itemText = (TextView) convertView.findViewById(R.id.settings_item_text);
		ImageView itemImage = (ImageView) convertView.findViewById(R.id.settings_item_image);
		TextView itemTextContent = (TextView) convertView.findViewById(R.id.settings_item_text_content);
		RadioButton radio = (RadioButton) convertView.findViewById(R.id.settings_item_status_radio);
		ImageView more = (ImageView) convertView.findViewById(R.id.settings_item_status_more);

		// Rows 0, 1, 2, 4, 6 and 9 show the toggle bound to itemStatus. Every other row gets the
		// "more" image, which the info rows below hide again.
		if (position >= 3 && position != 4 && position != 6 && position != 9) {
			more.setVisibility(View.VISIBLE);
			radio.setVisibility(View.GONE);
		} else {
			radio.setChecked(itemStatus[position]);
			radio.setVisibility(View.VISIBLE);
			more.setVisibility(View.GONE);
		}

		itemImage.setImageResource(itemImages[position]);
		// Rows 10 to 12 and row 14 show a read-only value and are made non-clickable. Row 13 shows
		// the address without changing clickability, and row 15 shows neither a value nor "more".
		if (position == 10) {
			itemTextContent.setText(appVer);
			itemTextContent.setVisibility(View.VISIBLE);
			more.setVisibility(View.GONE);
			convertView.setClickable(false);
		} else if (position == 11) {
			itemTextContent.setText(systemVer);
			itemTextContent.setVisibility(View.VISIBLE);
			more.setVisibility(View.GONE);
			convertView.setClickable(false);
		} else if (position == 12) {
			itemTextContent.setText(btVer);
			itemTextContent.setVisibility(View.VISIBLE);
			more.setVisibility(View.GONE);
			convertView.setClickable(false);
		} else if (position == 13) {
			more.setVisibility(View.GONE);
			itemTextContent.setText(btAddress);
			itemTextContent.setVisibility(View.VISIBLE);
		} else if (position == 14) {
			if (btStatus != null) {
				itemTextContent.setText(btStatus.toString());
			}
			itemTextContent.setVisibility(View.VISIBLE);
			more.setVisibility(View.GONE);
			convertView.setClickable(false);
		} else if (position == 15) {
			more.setVisibility(View.GONE);
			itemTextContent.setVisibility(View.GONE);
		} else {
			itemTextContent.setVisibility(View.GONE);
		}
		itemText.setText(itemTexts[position]);
		// The status row replaces its array label with the title chosen in the constructor.
		if (position == 14)
			itemText.setText(btTitle);

		return convertView;
	}

	private String getAppVersion() {
		// Returns the versionName of this package, or an empty string if the package lookup throws
		// NameNotFoundException.
		String version = "";
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;

	}

}
