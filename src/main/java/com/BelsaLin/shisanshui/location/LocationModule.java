/*
 * Tracks the device position for the Unity side. A lazily created singleton registers the "Locate"
 * and "UnLocate" commands and builds one listener per provider (GPS and network) in its
 * constructor. InjectData must supply a LocationManager first; until then both commands do
 * nothing. Locate reports any cached fix and subscribes to updates from each enabled provider.
 * Each fix goes through LocationFinish, which stores latitude and longitude, unsubscribes the
 * listener for that fix's provider and sends an event string to the "WXSDKManager" Unity object,
 * while UnLocate removes both listeners.
 */
package com.BelsaLin.shisanshui.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.BelsaLin.shisanshui.Constants;
import com.BelsaLin.shisanshui.chat.base.Method;
import com.BelsaLin.shisanshui.chat.base.Module;
import com.unity3d.player.UnityPlayer;

public class LocationModule extends Module
{
	/**
	 * Null until InjectData; every use in this class checks for null first.
	 */
	private LocationManager locationManager;
	
	public void InjectData(LocationManager lmLocation)
	{
		locationManager = lmLocation;
	}
	
	public LocationModule()
	{
		super("Location");
		Register("Locate", new LocateMethod());
		Register("UnLocate", new UnLocateMethod());
		AddLocationListener();
	}
	
	/**
	 * Built on the first getInstance call, so the constructor and its listener setup run once per
	 * process.
	 */
	private static LocationModule _module = null;
	
	public static  LocationModule getInstance()
	{
		if (_module == null)
		{
			synchronized(LocationModule.class){
				// The second check inside the lock makes two threads that both passed the first
				// check create only one instance.
				if(_module == null)
					_module = new LocationModule();
			}		
		}
		
		return _module;
	}
	
	public class LocateMethod implements Method
	{
		public String Execute(String parameter, String callback) 
		{
			SeqLocation();
			// No direct result; the position reaches Unity later, through SendLocationToUnity.
			return null;
		}
	}
	
	public class UnLocateMethod implements Method
	{
		public String Execute(String parameter, String callback) 
		{
			if(locationManager != null){
				if(network_locationListener != null){
				locationManager.removeUpdates(network_locationListener);
				}
				if(gps_locationListener != null){
				locationManager.removeUpdates(gps_locationListener);
				}
			}
			return null;
		}
	}
	
	/**
	 * One listener per provider, so a fix from one provider can stop that provider's updates
	 * without touching the other's.
	 */
	private MyLocationListener network_locationListener;
	private MyLocationListener gps_locationListener;
	
	public void LocationFinish(Location location)
	{
		Log.i("Unity","onLocationChanged："+location.toString());
		String proName = location.getProvider();
		this.latitude = location.getLatitude();//纬度
		this.longitude = location.getLongitude();//经度
		Log.i("Unity","纬度latitude = " + latitude);
		Log.i("Unity","经度longitude = " + longitude);
		if(locationManager != null){
			// Any provider other than GPS is treated as network; for example, a fix from "network"
			// removes network_locationListener and leaves GPS updates running.
			if(LocationManager.GPS_PROVIDER.equals(proName))
			{
				locationManager.removeUpdates(gps_locationListener);
			}
			else
			{
				locationManager.removeUpdates(network_locationListener);
			}
		}
		SendLocationToUnity();
	}
	/**
	 * Stay 0.0 until the first fix arrives.
	 */
	public double latitude = 0.0;//纬度
	public double longitude = 0.0;//经度
	/**
	 * Builds event|longitude_latitude with longitude first; for example, longitude 118.1 and
	 * latitude 24.5 give EVENT_LOCATE followed by "|118.1_24.5".
	 */
	public void SendLocationToUnity(){
		//11000获取定位成功
		String strResult = Constants.EVENT_LOCATE + "|" + longitude + "_" + latitude;
		Log.i("Unity",strResult);
		HandleWXCallBack(strResult);
	}
	public  void HandleWXCallBack(String strResult)
	{
		// Unity delivers this to the HandleWXCallBack method of the scene object named
		// WXSDKManager, the same target WXEntryActivity uses.
		UnityPlayer.UnitySendMessage("WXSDKManager","HandleWXCallBack",strResult);
	}
	private void AddLocationListener() {
		// The null checks let repeated calls keep the existing listeners.
		if(network_locationListener == null){
			network_locationListener = new MyLocationListener();
			network_locationListener.InjectData(this);
		}
		if(gps_locationListener == null){
			gps_locationListener = new MyLocationListener();
			gps_locationListener.InjectData(this);
		}
	}
	 /**
	  * True when GPS or network location is enabled; it queries the system service from the given
	  * context, not the injected manager.
	  */
	 public static final boolean isOPen(final Context context) 
	 {
		 boolean canUse = false;
		 LocationManager locationManager  = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		 boolean gpsState = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		 boolean netWorkState = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		 if(gpsState || netWorkState)
		 {
			 canUse = true;
		 }
		 return canUse;
	 }
	 
	private void SeqLocation()
	{
		Log.i("Unity","SeqLocation");
		if(locationManager == null){
			return;
		}
		try {
			boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if(gps)
			{
			// A cached fix is reported at once, then live updates are requested, so Unity can get
			// a position before any new fix arrives.
			Location gps_location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(gps_location != null)
			{
				LocationFinish(gps_location);
			}
			// A minimum time of 0 ms and distance of 0 m ask for every update, without throttling.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, gps_locationListener);
			Log.i("Unity","SeqLocationgps");
			}
			// Both providers run independently, so Unity may get up to two cached positions plus
			// live ones, one stream per provider.
			boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			
			if(network)
			{
			Location net_location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(net_location != null)
			{
				LocationFinish(net_location);
			}
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f, network_locationListener);
			Log.i("Unity","SeqLocationnetwork");
			}
		    } catch (Exception e) {
			    // Any failure, such as a SecurityException when location permission is missing, is
			    // only printed; Unity receives no message for it.
			    e.printStackTrace();
		        }
	}	
}
