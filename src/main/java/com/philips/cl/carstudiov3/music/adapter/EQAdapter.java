/*
 * Lists equalizer presets, each with an icon from eqPics and a label from the music_eq string
 * array at the same index. The selected index gets a highlight background. getCount uses the icon
 * count, so the string array needs at least that many entries or getView throws. setScape switches
 * every row between a vertical and a horizontal layout and refreshes the list. setSelectItem does
 * not refresh, so the caller must call notifyDataSetChanged afterwards.
 */
package com.philips.cl.carstudiov3.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;

public class EQAdapter extends BaseAdapter {
	
	private int selectItem ;
	private Context context ;
	private String[] eqs ;
	
	/**
	 * Eight icons whose order must match the labels in the music_eq array.
	 */
	private int[] eqPics = {
			R.drawable.eq_flato_c,
			R.drawable.eq_popo_c,
			R.drawable.eq_usero_c,
			R.drawable.eq_technoo_c,
			R.drawable.eq_rocko_c,
			R.drawable.eq_classic0_c,
			R.drawable.eq_jazz0_c,
			R.drawable.eq_optinalo_c,
		};
	
	@Override
	public int getCount() {
		return eqPics.length;
	}
	
	@Override
	public Object getItem(int position) {
		return eqs[position];
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports ID 0.
		return 0;
	}
	
	public EQAdapter(Context context,int selectItem) {
		this.selectItem = selectItem ;
		this.context = context ;
		eqs = context.getResources().getStringArray(R.array.music_eq) ;
	}
	
	/**
	 * When true, rows stack icon and label vertically; when false, they are laid out side by side.
	 */
	private boolean scape = false ;
	
	public void setSelectItem(int pos) {
		// Changes only the field; the highlight moves on the next redraw.
		this.selectItem = pos ;
	}
	
	public void setScape(boolean flag){
		scape = flag ;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.music_eq_adapter_item, null) ;
		}
		
		// Both branches set a background because reused views may carry the old highlight.
		if (selectItem == position) {
			convertView.setBackgroundResource(R.drawable.eq_item_bg);
		}else {
			convertView.setBackgroundColor(0x00000000);
		}
		
		LinearLayout root = (LinearLayout) convertView.findViewById(R.id.root) ;
		if(scape)
			root.setOrientation(LinearLayout.VERTICAL) ;
		else
			root.setOrientation(LinearLayout.HORIZONTAL);
		
		ImageView image = (ImageView) convertView.findViewById(R.id.content) ;
		TextView text = (TextView) convertView.findViewById(R.id.text) ;
		
		image.setBackgroundResource(eqPics[position]);
		text.setText(eqs[position]);
		
		return convertView;
	}
	
}
