/*
 * Base for song list adapters grouped by artist or album. Its navigation and name methods do
 * nothing, return 0 or return null until a subclass overrides them.
 */
package com.philips.cl.carstudiov3.music.adapter;

import android.widget.BaseAdapter;

/**
 * 显示常见的 歌曲列表界面，如按照艺术家分类，按照专辑分类
 */
public abstract class ShowMusicListAdapter extends BaseAdapter{

    public void loadMoreItems(int num) {}
    
    public int nextCurrentPos() {
    	return 0;
    }
    
	public int preCurrentPos() {
		return 0;
	}

    public int getCurrentPos() {
        return 0;
    }
    
    public String getCurrentFileName() {
    	return null;
    }
    
    public String getArtistName() {
    	return null;
    }
}
