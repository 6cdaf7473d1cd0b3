/*
 * Supplies AlbumBean items to a list view as text-only rows of album names and keeps one current
 * row, whose text view getView highlights. Stepping works as in ShowMusicListAdapter1: it cycles
 * over every index, wraps at both ends and redraws. getCurrentFileName and getArtistName both
 * return the current album name.
 */
package com.philips.cl.carstudiov3.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.music.bean.AlbumBean;

import java.util.ArrayList;

public class ShowMusicListAdapter2 extends ShowMusicListAdapter {
	private final static String TAG = "[AllMusicListAdapter]";
    public static final int ID = 100;
    private Context activity;
    private ArrayList<AlbumBean> mediaCollector;
    private int showItemNumber = 20; // 指定加载多少个 列表项
    /**
     * Index of the current row; -1 means none.
     */
    private int currentPos = -1;
    
    public ShowMusicListAdapter2(Context con, ArrayList<AlbumBean> mediaCollector, int defaultPlayPos) {
        this.activity = con;
        this.mediaCollector = mediaCollector;
        this.currentPos = defaultPlayPos;
	}

    @Override
    public int getCount() {
        return mediaCollector.size();
    }
    
    @Override
    public Object getItem(int pos) {
        return mediaCollector.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return ID;
    }

    @Override
    public void loadMoreItems(int num) {
        showItemNumber += num;
    }
    
    @Override
    public int nextCurrentPos() {
       	int lastItem = mediaCollector.size() - 1;
       	// With 4 albums, currentPos 3 steps to 4 and wraps to 0. With no albums, lastItem is -1
       	// and the step from -1 still gives 0.
       	this.currentPos = ++currentPos > lastItem ? 0 : currentPos;
		notifyDataSetChanged();
    	return currentPos;    
    }
    
    @Override
    public String getCurrentFileName() {
    	// Requires currentPos to be a valid index into mediaCollector.
    	return mediaCollector.get(currentPos).getAlbumName();
    }
    
	@Override
	public int preCurrentPos() {
       	int lastItem = mediaCollector.size() - 1;
       	// From 0, or from -1, the decrement wraps to lastItem, which is 3 for 4 albums.
       	this.currentPos = --currentPos < 0 ? lastItem : currentPos;
		notifyDataSetChanged();
		return currentPos;
	}

    @Override
    public int getCurrentPos() {
        return currentPos;
    }
    
    @Override
    public String getArtistName() {
    	return mediaCollector.get(currentPos).getAlbumName();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.music_show_item_artist, null);
        }
    	TextView artist = (TextView) convertView.findViewById(R.id.artist);
    	// Size 28 is applied on every bind, in the default scaled-pixel unit.
    	artist.setTextSize(28);

        if(currentPos == position) {
        	// Only the text view's background changes, not the whole row. Other rows are reset to
        	// transparent so that recycled views drop an old highlight.
        	artist.setBackgroundResource(R.drawable.list_selected_state);
        } else {
        	artist.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
        AlbumBean mediaBean = mediaCollector.get(position);
        artist.setText(mediaBean.getAlbumName());

        return convertView;
    }
    
}
