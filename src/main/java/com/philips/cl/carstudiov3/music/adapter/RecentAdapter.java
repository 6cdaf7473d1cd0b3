/*
 * Supplies recently played MediaBean items to a list view and keeps one current row, which getView
 * highlights; each row shows a title, an artist and an album image. nextCurrentPos and
 * preCurrentPos cycle that row over the whole list, including index 0, and yield -1 only when the
 * list is empty. getCurrentRecentMedia and getCurrentFileName read the item at that row.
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

public class RecentAdapter extends BaseAdapter {
    public static final int ID = 102;
    private Context mContext;
	/**
	 * Index of the current row; -1 means no row is current.
	 */
	private int currentPos = -1;
	private ArrayList<MediaBean> recentMedias;
	private int height;
    
    public RecentAdapter(Context con, ArrayList<MediaBean> recentMedias, int defaultPlayPosition) {
        this.mContext = con;
        this.recentMedias = recentMedias;
        this.currentPos = defaultPlayPosition;
        height = CaradioApp.getScreenHeight(8);
    }

    @Override
    public int getCount() {
        return recentMedias.size();
    }
    
    @Override
    public Object getItem(int pos) {
        return recentMedias.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return ID;
    }

    public int nextCurrentPos() {
		int lastItem = recentMedias.size() - 1;
		// With 3 items, currentPos 2 steps to 3, which is above lastItem 2, so it wraps to 0. With
		// no items lastItem is -1, so the result is -1. Starting from -1 on a non-empty list gives
		// 0.
		this.currentPos = ++currentPos > lastItem ? (lastItem < 0 ? -1 : 0) : currentPos;
		// No redraw happens when the list is empty and nothing is current.
		if (currentPos != -1) {
			notifyDataSetChanged();			
		}
    	return currentPos;    	
    }
    
	public int preCurrentPos() {
		int lastItem = recentMedias.size() - 1;
		// From 0, or from -1, the decrement goes below 0 and wraps to lastItem: 2 for 3 items, or
		// -1 for an empty list.
		this.currentPos = --currentPos < 0 ? lastItem : currentPos;
		if (currentPos != -1) {
			notifyDataSetChanged();			
		}
		return currentPos;
	}

    public int getCurrentPos() {
        return currentPos;
    }
    
    public MediaBean getCurrentRecentMedia() {
    	// Any value other than -1 must be a valid index into recentMedias.
    	return currentPos == -1 ? null : recentMedias.get(currentPos);
    }

    public String getCurrentFileName() {
    	return currentPos == -1 ? null : recentMedias.get(currentPos).getMusicTitle();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.music_all_list_adapter_item, null);
        }
        TextView musicName = (TextView) convertView.findViewById(R.id.music_name);
        TextView artist = (TextView) convertView.findViewById(R.id.singer);

        musicName.setText(recentMedias.get(position).getMusicTitle());
        artist.setText(recentMedias.get(position).getMusicArtist());
        artist.setVisibility(View.VISIBLE);
        
        ImageView listItemImage = (ImageView) convertView.findViewById(R.id.list_item_image);
        listItemImage.setLayoutParams(new LinearLayout.LayoutParams(height, height));
        listItemImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // A new ImageLoaderTask2 is started on each bind, given the row's image view, its position
        // and the item's album ID.
        ImageLoaderTask2 asynLoader = new ImageLoaderTask2(mContext, listItemImage, position);
        asynLoader.execute(recentMedias.get(position).getAlbumID());

        // Non-current rows are reset to transparent so that recycled views drop an old highlight.
        if (currentPos == position) {
        	convertView.setBackgroundResource(R.drawable.list_selected_state);
        } else {
        	convertView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
        return convertView;
    }
}
