/*
 * Forwards each location fix to the LocationModule given through InjectData, which records and
 * reports it; provider enable, disable and status events are only logged.
 */
package com.BelsaLin.shisanshui.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

public class MyLocationListener implements LocationListener {
    private LocationModule  mModule;
    public void InjectData(LocationModule module)
    {
    	mModule = module;
    }
    public void onLocationChanged(Location location) // 当坐标改变时触发此函数
    {
    	// Fixes arriving before InjectData are dropped.
    	if(mModule != null)
        {
    		mModule.LocationFinish(location);
    	}
    }
 
    public void onProviderDisabled(String provider) {
    	Log.i("Unity","onProviderDisabled:"+provider);
    }
 
    public void onProviderEnabled(String provider) {
    	Log.i("Unity","onProviderEnabled:"+provider);
    }
 
    public void onStatusChanged(String provider, int status, Bundle extras) {
    	Log.i("Unity","onStatusChanged:"+provider);
        // Only OUT_OF_SERVICE gets its own log line; no provider is changed here.
        switch (status) {
        case LocationProvider.OUT_OF_SERVICE:
            Log.i("Unity","GPS服务丢失,切换至网络定位");
            break;
        }
    }
	private static final String TAG = "Unity";
}
