/*
 * Test-side stand-in for the phone's media library: HostTableProvider registered for the `media`
 * authority, filled with the songs and albums that MediaStore would hold after a scan (the columns
 * the music screens and MusicService read), an album cover file for the first album, and the media
 * information (duration) Robolectric's MediaPlayer needs for each song's file.
 */
package standin;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaHost {

	/** Songs in the order they are inserted (_id 1..5): title, artist, album, album id, duration ms. */
	public static final Object[][] SONGS = {
			{ "Cold Rain", "Ben", "Grey Sky", 2, 240000 },
			{ "Alpha Song", "Anna", "First Light", 1, 200000 },
			{ "Dark Road", "Ben", "Grey Sky", 2, 210000 },
			{ "Bright Day", "Anna", "First Light", 1, 180000 },
			{ "Even Tide", "Cara", "First Light", 1, 190000 } };

	/** Albums: id, name; only the first has cover art. */
	public static final Object[][] ALBUMS = { { 1, "First Light" }, { 2, "Grey Sky" } };

	public static void install() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(HostTableProvider.class, MediaStore.AUTHORITY);
		ContentResolver resolver = app.getContentResolver();
		for (Object[] s : SONGS) {
			String path = "/storage/emulated/0/Music/" + s[0] + ".mp3";
			ContentValues v = new ContentValues();
			v.put(MediaStore.Audio.Media.TITLE, (String) s[0]);
			v.put(MediaStore.Audio.Media.ARTIST, (String) s[1]);
			v.put(MediaStore.Audio.Media.ALBUM, (String) s[2]);
			v.put(MediaStore.Audio.Media.ALBUM_ID, (Integer) s[3]);
			v.put(MediaStore.Audio.Media.DURATION, (Integer) s[4]);
			v.put(MediaStore.Audio.Media.DISPLAY_NAME, s[0] + ".mp3");
			v.put(MediaStore.Audio.Media.DATA, path);
			v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
			resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((Integer) s[4], 0));
		}
		for (Object[] a : ALBUMS) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Audio.Albums._ID, (Integer) a[0]);
			v.put(MediaStore.Audio.Albums.ALBUM, (String) a[1]);
			v.put(MediaStore.Audio.Albums.ALBUM_ART, a[0].equals(1) ? cover(app) : null);
			resolver.insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, v);
		}
	}

	/** The cover file of the first album. */
	public static String cover(Application app) {
		File file = new File(app.getCacheDir(), "albumart1.png");
		if (!file.exists()) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return file.getAbsolutePath();
	}
}
