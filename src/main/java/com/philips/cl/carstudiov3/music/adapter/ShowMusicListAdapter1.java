/*
 * Supplies AlbumBean items to a list view and keeps one current row, which getView highlights;
 * each row shows an album name and an album image. nextCurrentPos and preCurrentPos cycle that row
 * over every index, wrapping at both ends, and redraw the list. getCurrentFileName and
 * getArtistName both return the album name at the current row. The class overrides every method of
 * ShowMusicListAdapter.
 */
package com.philips.cl.carstudiov3.music.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.music.bean.AlbumBean;
import com.philips.cl.carstudiov3.music.tools.ImageLoaderTask2;

import java.util.ArrayList;

public class ShowMusicListAdapter1 extends ShowMusicListAdapter {
	private final static String TAG = "[AllMusicListAdapter]";
    public static final int ID = 100;
    private Activity activity;
    private ArrayList<AlbumBean> mediaCollector;
    private int showItemNumber = 20; // 指定加载多少个 列表项
    /**
     * Index of the current row; -1 means none until the first step.
     */
    private int currentPos = -1;
    private int height;
    
    public ShowMusicListAdapter1(Activity con, ArrayList<AlbumBean> mediaCollector, int defaultPlayPosition) {
        this.activity = con;
        this.mediaCollector = mediaCollector;
        // Side length in pixels of the square album image.
        height = CaradioApp.getScreenHeight(8);
        this.currentPos = defaultPlayPosition;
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
        // Every row reports the same id, ID.
        return ID;
    }

    @Override
    public void loadMoreItems(int num) {
        showItemNumber += num;
    }
    
    @Override
    public int nextCurrentPos() {
       	int lastItem = mediaCollector.size() - 1;
       	// From -1 the first step gives 0. With 4 albums, currentPos 3 steps to 4, which is above
       	// lastItem 3, so it wraps to 0.
       	this.currentPos = ++currentPos > lastItem ? 0 : currentPos;
		notifyDataSetChanged();
    	return currentPos;    
    }
    
    @Override
    public String getCurrentFileName() {
    	// Requires currentPos to be a valid index, so callers seed or step it before asking.
    	return mediaCollector.get(currentPos).getAlbumName();
    }
    
	@Override
	public int preCurrentPos() {
       	int lastItem = mediaCollector.size() - 1;
       	// From 0, and also from the initial -1, the decrement goes below 0 and wraps to lastItem,
       	// which is 3 for 4 albums.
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
    	// Returns the album name, the same value as getCurrentFileName.
    	return mediaCollector.get(currentPos).getAlbumName();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The row is inflated and its views are cached in a ViewHolder tag only on first use;
        // recycled rows reuse the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.music_all_list_adapter_item, null);
            holder = new ViewHolder();
            holder.musicName = (TextView) convertView.findViewById(R.id.music_name);
            holder.listItemImage = (ImageView) convertView.findViewById(R.id.list_item_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlbumBean mediaBean = mediaCollector.get(position);
        if(currentPos == position) {
        	convertView.setBackgroundResource(R.drawable.list_selected_state);
        } else {
        	convertView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
        holder.musicName.setText(mediaBean.getAlbumName().trim());
        // A new ImageLoaderTask2 is started on every bind with the holder's image view, the
        // position and the album ID.
        ImageLoaderTask2 asynLoader = new ImageLoaderTask2(activity, holder.listItemImage, position);
        asynLoader.execute(mediaBean.getAlbumID());
        holder.listItemImage.setLayoutParams(new LinearLayout.LayoutParams(height, height));
        holder.listItemImage.setScaleType(ImageView.ScaleType.FIT_XY);
        return convertView;
    }

    static class ViewHolder {
        TextView musicName;
        ImageView listItemImage;
    }
}
