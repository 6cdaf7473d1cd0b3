/*
 * Supplies playlist name strings to a list view and keeps one current row, which getView
 * highlights. The position is seeded by the constructor or setCurrentPos and stepped by
 * nextCurrentPos and preCurrentPos, which redraw the list. Stepping cycles over indices 1 to last,
 * because index 0 is never highlighted or returned as a name. setNewData swaps the list and
 * redraws.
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

import java.util.ArrayList;

public class PlayListAdapter extends BaseAdapter {
    public static final int ID = 100;
    private Context activity;
    private ArrayList<String> allPlayListArray;
    private int showItemNumber = 20; // 指定加载多少个 列表项
    /**
     * Index of the current row; -1 means none, and stepping leaves -1 unchanged.
     */
    private int currentPos = -1;
    private int height;
    
    public PlayListAdapter(Context con, ArrayList<String> allPlayListArray, int defaultPlayPosition) {
        this.activity = con;
        this.allPlayListArray = allPlayListArray;
        // Side length in pixels of the square row icon, read once from
        // CaradioApp.getScreenHeight(8).
        height = CaradioApp.getScreenHeight(8);
        this.currentPos = defaultPlayPosition;
	}

    @Override
    public int getCount() {
        return allPlayListArray.size();
    }
    
    @Override
    public Object getItem(int pos) {
        return allPlayListArray.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports the same id, ID, whatever its position.
        return ID;
    }

    public void loadMoreItems(int num) {
        showItemNumber += num;
    }
    
    /**
     * Sets the highlighted position; -1 is ignored.
     */
    public void setCurrentPos(int position) {
    	if(position != -1) {
    		currentPos = position;    		
    	}
    }
    
    public void setNewData(ArrayList<String> list) {
    	this.allPlayListArray = list;
    	notifyDataSetChanged();
    }
    
    public int nextCurrentPos() {
       	if (currentPos != -1) {
	       	int lastItem = allPlayListArray.size() - 1;
	       	// Wraps past the end to 1, not 0: with 5 names and currentPos 4, the increment gives
	       	// 5, which is above lastItem 4, so the result is 1.
	       	this.currentPos = ++currentPos > lastItem ? 1 : currentPos;
       	}
		notifyDataSetChanged();
    	return currentPos;    
    }
    
	public int preCurrentPos() {
       	if (currentPos != -1) {
	       	int lastItem = allPlayListArray.size() - 1;
	       	// Wraps below 1 to the end: with 5 names and currentPos 1, the decrement gives 0,
	       	// which is under 1, so the result is 4.
	       	this.currentPos = --currentPos < 1 ? lastItem : currentPos;
		}
		notifyDataSetChanged();
		return currentPos;
	}

    public int getCurrentPos() {
        return currentPos;
    }
    
    public String getCurrentFileName() {
    	// Returns null for -1, for 0 and for any index at or past the size, such as after
    	// setNewData installs a shorter list.
    	return currentPos < allPlayListArray.size() && currentPos > 0 ? allPlayListArray.get(currentPos) : null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.music_play_list_adapter_item, null);
            holder = new ViewHolder();
            holder.playListName = (TextView) convertView.findViewById(R.id.playList_name);
            holder.listItemImage = (ImageView) convertView.findViewById(R.id.list_item_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Row 0 never gets the selected background. Every other row is reset to transparent
        // because a recycled convertView may still carry an old highlight.
        if(currentPos == position && currentPos != 0) {
        	convertView.setBackgroundResource(R.drawable.list_selected_state);
        } else {
        	convertView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }

        holder.playListName.setText(allPlayListArray.get(position).trim());
        holder.listItemImage.setLayoutParams(new LinearLayout.LayoutParams(height, height));
        holder.listItemImage.setScaleType(ImageView.ScaleType.FIT_XY);
        return convertView;
    }

    static class ViewHolder {
        TextView playListName;
        ImageView listItemImage;
    }
}
