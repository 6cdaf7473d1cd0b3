/*
 * Shows artist name strings, one per row at text size 40, with the selected row's text view given
 * a selection background. Selection stepping wraps at both ends, refreshes the list and returns
 * the new position. -1 means nothing is selected and stays -1 when stepped. getArtistName needs a
 * valid selection.
 */
package com.philips.cl.carstudiov3.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;

import java.util.ArrayList;

public class ArtistAdapter extends BaseAdapter {
	
	private Context mContext ;
	private ArrayList<String> artists;
	
	private int currentPos = -1;//-1 为登陆时状态并无选中
	
	public static final int ID = 101 ; //adapter id
	
	@Override
	public int getCount() {
		return artists.size();
	}
	
	@Override
	public Object getItem(int position) {
		return artists.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The same constant ID is returned for every row.
		return ID;
	}
	
	public ArtistAdapter(Context con,ArrayList<String> artistBeans,int currentPos) {
		this.mContext = con ;
		this.artists = artistBeans;
		this.currentPos = currentPos;
	}
	
	public int nextCurrentPos() {
		if (currentPos != -1) {
			int margin = artists.size()-1 ;
			// Example with 4 artists: position 3 wraps to 0; preCurrentPos turns 0 into 3.
			currentPos = (++currentPos) > margin ? 0 : currentPos;
		}
		notifyDataSetChanged();
		return currentPos;
	}
	
	public int preCurrentPos() {
		if (currentPos != -1) {
			int margin = artists.size()-1 ;
			currentPos = (--currentPos) < 0 ? margin : currentPos;
		}
		notifyDataSetChanged();
		return currentPos;
	}
	
	public int getCurrentPos() {
		return currentPos;
	}
	
	public String getArtistName() {
		// Throws IndexOutOfBoundsException when currentPos is -1.
		return artists.get(currentPos);
	}
	
	public void setCurrentPos(int pos) {
		// -1 is ignored, leaving the current selection in place.
		if (pos != -1) {
			currentPos = pos;
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView==null) {
			convertView=LayoutInflater.from(mContext).inflate(R.layout.music_show_item_artist, null) ;
		}
		
		TextView artist = (TextView) convertView.findViewById(R.id.artist);
		// With no unit given, TextView.setTextSize treats 40 as scaled pixels.
		artist.setTextSize(40);
		// Only the text view is highlighted, not the whole row, and the else branch clears
		// highlights left on recycled views.
		if(currentPos == position){
			artist.setBackgroundResource(R.drawable.list_selected_state) ;
		} else {
			artist.setBackgroundColor(0x00000000);
		}
		artist.setText(artists.get(position));
		return convertView;
	}
	
}
