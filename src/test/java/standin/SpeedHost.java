/*
 * Test-side stand-in for what the speed, alert, compass and speed-camera screens need of the phone's
 * host: a GPS location provider that is on (fixes and satellites are fed by fix() and drive()), an
 * orientation sensor, the alert and shutter sounds known to the media player, and the reverse-geocode
 * stand-in server (stubs/standin/GeocodeServer) with GPSTools' lookup pointed at it.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.philips.cl.carstudiov3.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

public class SpeedHost {

	public static final String GEOCODE_PROPERTY = "carstudio.geocode.url";

	public static void install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		for (String sound : new String[] {
				"android.resource://com.philips.cl.carstudiov3/" + R.raw.exceedspeedlimit_notify,
				"android.resource://com.philips.cl.carstudiov3/" + R.raw.exceedspeedcamera_notify,
				"file:///system/media/audio/ui/camera_click.ogg" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(sound)), new ShadowMediaPlayer.MediaInfo(1500, 0));
		}
		System.setProperty(GEOCODE_PROPERTY, GeocodeServer.start());
	}

	public static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The GPS receiver reports `used` satellites in its fix. */
	public static void fix(int used) {
		GnssStatus.Builder status = new GnssStatus.Builder();
		for (int i = 0; i < Math.max(used, 6); i++) {
			status.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, 30f, 45f, 60f * i, true, true, i < used, false, 0f, false, 0f);
		}
		shadowOf(locationManager()).simulateGnssStatus(status.build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The GPS receiver reports a position and a speed (m/s); 100 ms pass. */
	public static void drive(double latitude, double longitude, float speed) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setSpeed(speed);
		location.setAccuracy(5f);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
