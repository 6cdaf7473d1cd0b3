/*
 * Static helpers for location lookup, speed-camera proximity, speed-limit checks and alert sounds.
 * Location fixes come from the last-known positions held by LocationManager. getGeoByLocation
 * turns them into GeoPointInfo, which then becomes either a street string, through the platform
 * Geocoder or an HTTP geocoding call, or a distance test against the camera points in
 * GPSInfo.recordList. The only shared state is the static mediaPlayer, used by all three sound
 * methods, so starting a new alert stops the one playing.
 */
package com.philips.cl.carstudiov3.speed;

import android.app.Service;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.camera.bean.GeoPointInfo;
import com.philips.cl.carstudiov3.camera.bean.RecordInfo;
import com.philips.cl.carstudiov3.db.DBOperation;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GPSTools {

	/**
	 * 根据经纬度获取地址
	 */
	private static  String getAddress(Context context,double latitude,double longitude)
	{
		String retStr =null;
		Geocoder geocoder = new Geocoder(context);
		List<Address> addresses = null;
		try {
			// At most one result is requested. A geocoder failure is printed and leaves addresses
			// null, so null is returned, the same as when nothing matches.
			addresses = geocoder.getFromLocation(latitude, longitude, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(addresses != null && addresses.size() >0)
		{
			Address address = addresses.get(0);
			StringBuilder sb = new StringBuilder();
			// The bound is inclusive because getMaxAddressLineIndex is the last valid index. Lines
			// are joined with no separator, so "1 Main St" and "Springfield" give "1 Main
			// StSpringfield".
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				String line = address.getAddressLine(i);
				if (line != null) {
					sb.append(line);
				}
			}
			retStr = sb.toString();
		
		}
		return retStr;
	}
	
	/**
	 * 通过本机GPS获取位置小区
	 */
	public static String getLocation(Context context)
	{
		String strLocation = null;
		LocationManager locationManager;
		String contextService = Context.LOCATION_SERVICE;
		//通过系统服务，获取LocationManager对象
		locationManager = (LocationManager) context.getSystemService(contextService);
		//条件对象，即手机或GPS的硬件定位系统
		Criteria criteria = new Criteria();
		//设置为最大精度，
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		//不要求海拔信息
		criteria.setAltitudeRequired(false);
		//不要求方向信息
		criteria.setBearingRequired(false);
		//是否允许产生费用
		criteria.setCostAllowed(true);
		//要求低耗电
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		
		// Nothing is looked up unless the GPS provider is enabled, so with GPS off this returns
		// null even if a network position exists. Only cached fixes are read, so the address may
		// be stale.
		if (isGPSAvailable(context)) {
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			double latitude;
			double longitude;
			if(location != null)
			{
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				strLocation = getAddress(context, latitude, longitude);
			}
			else
			{
				// GPS is enabled but has no cached fix, so the network provider's cached fix is
				// tried; if both are null the result stays null.
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					strLocation = getAddress(context, latitude, longitude);
				}

			}
		}
		
		return strLocation;
	}
	
	/**
	 * True only when the GPS provider is switched on; it says nothing about whether a fix exists.
	 */
	public static boolean isGPSAvailable(Context context) {
		boolean ret = false;
		String contextService = Context.LOCATION_SERVICE;
		LocationManager locationManager = (LocationManager) context
				.getSystemService(contextService);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * 判断是否有GPS硬件
	 */
	public static boolean hasGPSDevice(Context context) 
	{
	     final LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	     if ( mgr == null ) return false;
	     final List<String> providers = mgr.getAllProviders();
	     if ( providers == null ) return false;
	     // The provider is listed whether or not it is enabled, so this can be true while
	     // isGPSAvailable is false.
	     return providers.contains(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Takes the cached fix of the best enabled provider for fine accuracy and low power, then
	 * falls back to the network provider's cached fix; any exception is printed and gives null.
	 */
	public static android.location.Location  getLocationPrivider(LocationManager lm){
		android.location.Location retLocation = null;
		try {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			String strLocationPrivider = lm.getBestProvider(criteria, true);
			retLocation= lm.getLastKnownLocation(strLocationPrivider);
			if(retLocation == null)
			{
				retLocation= lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retLocation;
	}
	
	/**
	 * Fixed order: the network provider's cached fix first, then GPS; null if neither has one or a
	 * call throws.
	 */
	public static android.location.Location  getNetLocationPrivider(LocationManager lm){
		android.location.Location retLocation = null;
		try {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			retLocation= lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(retLocation == null)
			{
				retLocation= lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retLocation;
	}
	
	/**
	 * A null location gives null, which getDistance treats as 10000 m away.
	 */
	public static GeoPointInfo getGeoByLocation(android.location.Location location){
		GeoPointInfo gp = null;
		if (location!=null) {
			try {
				double geoLatitude=location.getLatitude();
				double geoLongitude=location.getLongitude();
				gp=new GeoPointInfo(geoLatitude, geoLongitude);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return gp;
	}
	
	/**
	 * Null input gives null; otherwise a RecordInfo is always returned, with street left as
	 * "<unknow>" when the request throws, the status is not 200, parsing fails or results is
	 * empty.
	 */
	public static RecordInfo getLocalByItude(GeoPointInfo gp){
		RecordInfo recordInfo = null;
		String street = "<unknow>";
		if (gp!=null) {
			double latitude = gp.getLatitude();
			double longitude = gp.getLongitude();
			// The blocking HTTP request runs on the calling thread. The system property
			// carstudio.geocode.url names another server that answers the same JSON form.
			String uriAPI = System.getProperty("carstudio.geocode.url", "http://maps.google.com/maps/api/geocode/json")+"?latlng="+latitude+","+longitude+"&&language=en&&sensor=true";
			HttpGet httpRequest=new HttpGet(uriAPI);
			// A new client is made for each call, and the finally block shuts its connection
			// manager down whether or not the request succeeded.
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse=httpClient.execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode()==200)
				{
					String strResult=EntityUtils.toString(httpResponse.getEntity()); 
					JSONObject jsonObject2=new JSONObject(strResult);
					String datastr = jsonObject2.getString("results");
					JSONArray jsonArray=new JSONArray(datastr);
					int len = jsonArray.length();
					// Only the first result's formatted_address is kept; later entries are visited
					// and ignored.
					for (int i = 0; i < len; i++) {
						JSONObject tmp = jsonArray.optJSONObject(i);
						if (i==0) {
							street = tmp.getString("formatted_address");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			// Longitude is passed before latitude, each turned into a string by plain
			// concatenation.
			recordInfo = new RecordInfo(longitude+"", latitude+"",street, DBOperation.getCurTime());
		}
		return recordInfo;
	}

	/**
	 * Each sound method resets this player first, which puts it back in the idle state that
	 * setDataSource needs and stops any sound still playing.
	 */
	public static MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * True when a speed camera point lies within 200 m. A null location gives false.
	 */
	public static boolean checkCamera(android.location.Location location) {
		boolean isCameraSpeedLimit = false;
        try {
            GeoPointInfo point = getGeoByLocation(location);
			if (GPSInfo.recordList != null) {
				// 查找200米以内的测速点
				for (int arrayIndex = 0; arrayIndex < GPSInfo.recordList.size(); arrayIndex++) {
					// Each entry is a map whose latitude and longitude values are parsed from
					// their string form. A missing or unparsable value throws, is printed and
					// gives false, since an earlier match would already have ended the loop.
					GeoPointInfo temp = new GeoPointInfo(Double.parseDouble(GPSInfo.recordList.get(arrayIndex).get("latitude").toString()), Double.parseDouble(GPSInfo.recordList.get(arrayIndex).get("longitude").toString()));
					if (GPSTools.getDistance(point, temp) <= 200) {
						isCameraSpeedLimit = true;
						break;
					}
				}

			}
        } catch (Exception e) {
            e.printStackTrace();
        }
		return isCameraSpeedLimit;
	}

	/**
	 * 计算两点之间的距离
	 */
	public static float getDistance(GeoPointInfo sp, GeoPointInfo ep){
		float[] results = new float[3];
		// 10000 is returned when either point is null, far above the 200 m camera radius, so a
		// missing point never counts as near.
		float disStance = 10000;
		if (sp !=null&& ep!=null) {
			double startLatitude = sp.getLatitude();
			double startLongitude = sp.getLongitude();
			double endLatitude = ep.getLatitude();
			double endLongitude = ep.getLongitude();
			android.location.Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
			disStance = results[0];//单位是米
		}
		return disStance;
	}

	/**
	 * Forces the ringer to normal and the notification stream to its maximum volume, device-wide,
	 * before playing the bundled sound. prepare() is synchronous, and a failure is printed and
	 * plays nothing.
	 */
	public static void playSpeedNotify(final Context context){
		String URI = "android.resource://com.philips.cl.carstudiov3/" + R.raw.exceedspeedlimit_notify;
		Uri uri = Uri.parse(URI);
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(context, uri);
		    AudioManager mAudioManager = (AudioManager) context.getSystemService(Service.AUDIO_SERVICE);
		    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	        mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), AudioManager.FLAG_VIBRATE);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same sequence as playSpeedNotify, with the camera sound.
	 */
	public static void playCameraNotify(final Context context){
		String URI = "android.resource://com.philips.cl.carstudiov3/" + R.raw.exceedspeedcamera_notify;
		Uri uri = Uri.parse(URI);
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(context, uri);
		    AudioManager mAudioManager = (AudioManager) context.getSystemService(Service.AUDIO_SERVICE);
		    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	        mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), AudioManager.FLAG_VIBRATE);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same sequence, with the system camera-click file read from a fixed device path.
	 */
	public static void addCameraNotify(final Context context){
		String URI = "file:///system/media/audio/ui/camera_click.ogg";
		Uri uri = Uri.parse(URI);
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(context, uri);
		    AudioManager mAudioManager = (AudioManager) context.getSystemService(Service.AUDIO_SERVICE);
		    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	        mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), AudioManager.FLAG_VIBRATE);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean checkSpeedLimit(final Context context, float speed){
		boolean result =  false;
		if (GPSInfo.speedLimitType == 0) {
			// Treats speed as metres per second: ×3.6 gives km/h and ×0.6214 gives mph. For
			// example, 20 m/s gives 72 km/h and then 44.74 mph, truncated to 44, so a 45 mph limit
			// is not reached.
			int curSpeed = (int) (speed* 3.6f * 0.6214f);
			if (curSpeed >=GPSInfo.mphSpeedLimit) {
				result = true;
			}
		}else {
			// Any type other than 0 compares whole km/h against kmSpeedLimit; 20 m/s gives 72.
			int curSpeed = (int) (speed * 3.6f);
			if (curSpeed >= GPSInfo.kmSpeedLimit) {
				result = true;
			}
		}
		return result;
	}
}
