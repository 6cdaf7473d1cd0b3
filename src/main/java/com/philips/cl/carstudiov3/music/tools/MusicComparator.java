/*
 * Orders media, album or artist beans by title, album name or artist name using the default
 * locale's collator, so the order follows language rules rather than raw character codes. The type
 * constant given to the constructor decides which bean class both arguments are cast to. Passing
 * beans of another class throws ClassCastException. Any type value other than the three constants
 * makes every pair compare equal.
 */
package com.philips.cl.carstudiov3.music.tools;

import com.philips.cl.carstudiov3.music.bean.AlbumBean;
import com.philips.cl.carstudiov3.music.bean.ArtistBean;
import com.philips.cl.carstudiov3.music.bean.MediaBean;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public class MusicComparator implements Comparator {

    /**
     * 媒体类型
     */
    public static final int MEDIA_BEAN_TYPE = 0;
    /**
     * 专辑类型
     */
    public static final int ALBUM_BEAN_TYPE = 1;
    /**
     * 艺术家类型
     */
    public static final int ARTIST_BEAN_TYPE = 2;

    private int currentType;
    private RuleBasedCollator collator;

    public MusicComparator(int type) {
        currentType = type;
        // The cast throws ClassCastException if the default locale's collator is not a
        // RuleBasedCollator. The collator is built once per comparator, not per comparison.
        collator = (RuleBasedCollator) Collator.getInstance(Locale.getDefault());
    }

    @Override
    public int compare(Object object1, Object object2) {
        // With an unknown type the result stays 0, so a stable sort such as Collections.sort
        // leaves the list in its input order.
        int result = 0;

        switch (currentType) {
            case MEDIA_BEAN_TYPE:
                result = collator.compare(((MediaBean) object1).getMusicTitle(),
                        ((MediaBean) object2).getMusicTitle());
                break;

            case ALBUM_BEAN_TYPE:
                result = collator.compare(((AlbumBean) object1).getAlbumName(),
                        ((AlbumBean) object2).getAlbumName());
                break;

            case ARTIST_BEAN_TYPE:
                result = collator.compare(((ArtistBean) object1).getArtistName(),
                        ((ArtistBean) object2).getArtistName());
                break;

            default:
                break;
        }

        return result;
    }

}
