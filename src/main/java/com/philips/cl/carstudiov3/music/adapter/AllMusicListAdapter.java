/*
 * Binds tracks to rows showing the trimmed title, the artist and square album art, and tracks one
 * selected position drawn with a selection background. The position can be set, or stepped forward
 * and back with wrap-around. Each step refreshes the list and returns the new position. A position
 * of -1 stays -1 when stepped, and getCurrentFileName needs a valid selection.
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
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.music.bean.MediaBean;
import com.philips.cl.carstudiov3.music.tools.ImageLoaderTask2;

import java.util.ArrayList;

public class AllMusicListAdapter extends BaseAdapter {
	private static final String TAG = "[AllMusicListAdapter]";
	private Context activity ;
	private ArrayList<MediaBean> mediaCollector ;
	
	private int height ;
	private int showItemNumber = 20;
	private int currentPos = -1;//-1 为登陆时状态并无选中
	
	/**
	 * getItemId returns this constant for every row.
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
	
	public AllMusicListAdapter(Context activity,ArrayList<MediaBean> musics, int currentPos) {
		this.activity = activity ;
		this.mediaCollector = musics;
		
		// Side length of each row's square album art.
		height = CaradioApp.getScreenHeight(8f);
		this.currentPos = currentPos;
	}
	
	public void setCurrentPos(int pos) {
		// -1 is ignored, so a selection once made cannot be cleared here.
		if (pos != -1) {
			currentPos = pos;
		}
	}
	
	public void setNewData(ArrayList<MediaBean> musics) {
		this.mediaCollector = musics;
		notifyDataSetChanged();
	}
	
	public int nextCurrentPos() {
		if (currentPos != -1) {
			int margin = mediaCollector.size()-1 ;
			// Example with 3 tracks: position 2 becomes 3, which exceeds the margin 2, so it wraps
			// to 0.
			currentPos = (++currentPos) > margin ? 0 : currentPos;
		}
		notifyDataSetChanged();
		return currentPos;
	}
	
	public int preCurrentPos() {
		if (currentPos != -1) {
			int margin = mediaCollector.size()-1 ;
			// Example with 3 tracks: position 0 becomes -1, so it wraps to 2.
			currentPos = (--currentPos) < 0 ? margin : currentPos;
		}
		notifyDataSetChanged();
		return currentPos;
	}
	
	public int getCurrentPos() {
		return currentPos;
	}
	
	public String getCurrentFileName() {
		// ArrayList.get throws IndexOutOfBoundsException when currentPos is -1 or out of range.
		return mediaCollector.get(currentPos).getMusicTitle();
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(convertView==null) {
			convertView=LayoutInflater.from(activity).inflate(R.layout.music_all_list_adapter_item, null) ;
			viewHolder = new ViewHolder();
			viewHolder.musicName = (TextView) convertView.findViewById(R.id.music_name);
			viewHolder.singer = (TextView)convertView.findViewById(R.id.singer);
			viewHolder.singer.setVisibility(View.VISIBLE);
			viewHolder.listItemImage = (ImageView)convertView.findViewById(R.id.list_item_image);
			convertView.setTag(viewHolder) ;
		}else {
			viewHolder=(ViewHolder) convertView.getTag() ;
		}
		
		MediaBean mediaBean = mediaCollector.get(position) ;
		
		// The background is reset on both branches because converted views are reused across
		// positions.
		if(currentPos == position){
			convertView.setBackgroundResource(R.drawable.list_selected_state) ;
		} else {
			convertView.setBackgroundColor(0x00000000);
		}
		
		// trim is called on the title, so each MediaBean must have a non-null title.
		viewHolder.musicName.setText(mediaBean.getMusicTitle().trim());
		viewHolder.singer.setText(mediaBean.getMusicArtist());
		
		// Each bind starts a new loader for the album ID, tied to this row position.
		ImageLoaderTask2 imageLoaderTask = new ImageLoaderTask2(activity, viewHolder.listItemImage, position);
		imageLoaderTask.execute(Long.valueOf(mediaBean.getAlbumID()));
		
		viewHolder.listItemImage.setLayoutParams(new LinearLayout.LayoutParams(height, height));
		viewHolder.listItemImage.setScaleType(ImageView.ScaleType.FIT_XY);
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView musicName;  //MusicTitle
		TextView singer;  //MusicArtist
		ImageView listItemImage;  //albumArt
	}
}
