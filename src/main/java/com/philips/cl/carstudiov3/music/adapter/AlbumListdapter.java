/*
 * Binds album names and cover art to rows and tracks one selected position, which is drawn with a
 * selection background. nextCurrentPos and preCurrentPos move the selection forward or back with
 * wrap-around, refresh the list and return the new position. While the position is -1, stepping
 * leaves it unchanged. getCurrentAlbum and getAlbumName read the item at the selected position, so
 * they need a valid selection.
 */
package com.philips.cl.carstudiov3.music.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.music.bean.AlbumBean;
import com.philips.cl.carstudiov3.music.tools.ImageLoaderTask2;

import java.util.ArrayList;

public class AlbumListdapter extends BaseAdapter {
	
	private Context activity ;
	private ArrayList<AlbumBean> albumBeans ;
	
	private int height ;
	public static final int ID = 104 ; //adapter id
	private LinearLayout.LayoutParams params ;
	private int currentPos = -1;//-1 为登陆时状态并无选中
	
	int count = 0 ;//刷新次数
	
	@Override
	public int getCount() {
		return albumBeans.size();
	}
	
	@Override
	public Object getItem(int position) {
		return albumBeans.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return ID;
	}
	
	public AlbumListdapter(Context activity,ArrayList<AlbumBean> albumBeans,int currentPos) {
		this.activity = activity ;
		this.albumBeans = albumBeans;
		this.currentPos = currentPos;
		
		height = CaradioApp.getScreenHeight(6f);
		params = new LinearLayout.LayoutParams(height, height) ;
		params.setMargins(5, 10, 5, 10);
	}
	
	public void setCurrentPos(int pos) {
		// Passing -1 is ignored, so the selection cannot be cleared through this method.
		if (pos != -1) {
			currentPos = pos;
		}
	}
	
	public int nextCurrentPos() {
		if (currentPos != -1) {
			int margin = albumBeans.size()-1 ;
			// Example with 5 albums: position 4 becomes 5, which exceeds the margin 4, so it wraps
			// to 0.
			currentPos = (++currentPos) > margin ? 0 : currentPos;
		}
		notifyDataSetChanged();
		return currentPos;
	}
	
	public int preCurrentPos() {
		if (currentPos != -1) {
			int margin = albumBeans.size()-1 ;
			// Example with 5 albums: position 0 becomes -1, so it wraps to the last index, 4.
			currentPos = (--currentPos) < 0 ? margin : currentPos;
		}
		notifyDataSetChanged();
		return currentPos;
	}
	
	public int getCurrentPos() {
		return currentPos;
	}
	
	public AlbumBean getCurrentAlbum() {
		// ArrayList.get throws IndexOutOfBoundsException if currentPos is -1 or past the end.
		return albumBeans.get(currentPos) ;
	}
	
	public String getAlbumName() {
		return albumBeans.get(currentPos).getAlbumName();
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		count++;
		if(convertView==null) {
			convertView=LayoutInflater.from(activity).inflate(R.layout.music_album_list_adapter_item, null) ;
		}
		
		TextView artist = (TextView) convertView.findViewById(R.id.music_name);
		artist.setText(albumBeans.get(position).getAlbumName());
		
		ImageView listItemImage = (ImageView)convertView.findViewById(R.id.list_item_image);
		// The cover side is 2/5 of screenMin in landscape and 3/5 in portrait; with screenMin 720
		// that gives 288 or 432.
		if(CaradioApp.isLandscape(activity)){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CaradioApp.screenMin*2/5,CaradioApp.screenMin*2/5) ;
			params.gravity = Gravity.CENTER_HORIZONTAL ;
			listItemImage.setLayoutParams(params ) ;
		}else{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CaradioApp.screenMin*3/5,CaradioApp.screenMin*3/5) ;
			params.gravity = Gravity.CENTER_HORIZONTAL ;
			listItemImage.setLayoutParams(params) ;
		}
		
		// A new art-loading task starts on each bind of this row.
		ImageLoaderTask2 imageLoaderTask = new ImageLoaderTask2(activity, listItemImage, position);
		imageLoaderTask.execute(Long.valueOf(albumBeans.get(position).getAlbumID()));
		
		listItemImage.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// The else branch clears the highlight a recycled view may still carry from another
		// position.
		if(currentPos == position){
			convertView.setBackgroundResource(R.drawable.list_selected_state) ;
		} else {
			convertView.setBackgroundColor(0x00000000);
		}
		return convertView;
	}
	
}
