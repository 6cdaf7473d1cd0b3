/*
 * Binds a list of media items to rows showing title, artist, album art and a checkbox. Checked
 * rows are recorded in the public state map, keyed by row position, with the item's music ID as
 * the value. getView installs a fresh checkbox listener for the row's position and then sets the
 * checked state from the map, so recycled rows show and record the right entries. setNewData swaps
 * the list without touching state, so entries refer to positions in whichever list is current.
 */
package com.philips.cl.carstudiov3.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.music.bean.MediaBean;
import com.philips.cl.carstudiov3.music.tools.ImageLoaderTask2;

import java.util.ArrayList;
import java.util.HashMap;

public class AddPlayListAdapter extends BaseAdapter {
	
	private Context activity ;
	private ArrayList<MediaBean> mediaCollector ;
	
	private int showItemNumber = 20;
	private int height ;
	/**
	 * getItemId returns this constant for every row, so IDs do not tell rows apart.
	 */
	public static final int ID = 100 ; //adapter id
	
	@Override
	public int getCount() {
		return mediaCollector.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mediaCollector.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return ID;
	}
	
	public void loadMoreItems(int count){
		showItemNumber += count;
	}
	
	public AddPlayListAdapter(Context activity,ArrayList<MediaBean> musics) {
		this.activity = activity ;
		this.mediaCollector = musics;
		// Side length of the square album-art image in each row.
		height = CaradioApp.getScreenHeight(8f);
	}
	
	public void setNewData(ArrayList<MediaBean> musics) {
		this.mediaCollector = musics;
		notifyDataSetChanged();
	}
	
	/**
	 * Filled and emptied only by the checkbox listener; callers read it to learn which music IDs
	 * are checked.
	 */
	public HashMap<Integer, Long> state = new HashMap<Integer, Long>() ;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder=null;
		if(convertView==null) {
			
			convertView=LayoutInflater.from(activity).inflate(R.layout.music_add_playlist_adapter_item, null) ;
			
			viewHolder = new ViewHolder();
			viewHolder.musicName = (TextView) convertView.findViewById(R.id.music_name);
			viewHolder.singer = (TextView)convertView.findViewById(R.id.singer);
			viewHolder.singer.setVisibility(View.VISIBLE);
			viewHolder.listItemImage = (ImageView)convertView.findViewById(R.id.list_item_image);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(viewHolder) ;
			
		}else {
			viewHolder=(ViewHolder) convertView.getTag() ;
		}
		
		final MediaBean mediaBean = mediaCollector.get(position) ;
		viewHolder.musicName.setText(mediaBean.getMusicTitle().trim());
		viewHolder.singer.setText(mediaBean.getMusicArtist());
		
		// A new loader task starts on every bind, taking the row position and the album ID to fill
		// this row's image.
		ImageLoaderTask2 imageLoaderTask = new ImageLoaderTask2(activity, viewHolder.listItemImage, position);
		imageLoaderTask.execute(Long.valueOf(mediaBean.getAlbumID()));
			
		viewHolder.listItemImage.setLayoutParams(new RelativeLayout.LayoutParams(height, height));
		viewHolder.listItemImage.setPadding(5, 5, 5, 5);
		viewHolder.listItemImage.setScaleType(ImageView.ScaleType.FIT_XY);
		
		
		// The listener must be replaced before setChecked below. Otherwise the old listener, bound
		// to the recycled row's previous position, would fire and change that position's entry.
		viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					state.put(position, mediaBean.getMusicID());
				}else {
					state.remove(position);
				}
			}
		});
		
		// A row is checked exactly when state holds an entry for its position.
		viewHolder.checkBox.setChecked(state.get(position) != null);
		return convertView;
	}
	
	public static class ViewHolder {
		TextView musicName;  //MusicTitle
		TextView singer;  //MusicArtist
		ImageView listItemImage;  //albumArt
		public CheckBox checkBox; //check
	}
	
	
}
