package standin;

import android.app.Application;
import android.content.res.AssetFileDescriptor;

import com.philips.cl.carstudiov3.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Host side of the click sound: Robolectric's MediaPlayer plays only what it is told about, and the
 * app hands it the raw tone as a file descriptor, which differs at each open. A descriptor is known
 * here by its offset into the package, so the tone is the same source each time it is played.
 */
public class SoundHost {

	public static void install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DataSource.setFileDescriptorTransform((fd, offset) -> "package@" + offset);
		try (AssetFileDescriptor click = app.getResources().openRawResourceFd(R.raw.button_click_voice)) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(click.getFileDescriptor(), click.getStartOffset(), click.getLength()),
					new ShadowMediaPlayer.MediaInfo(200, 0));
		}
	}
}
