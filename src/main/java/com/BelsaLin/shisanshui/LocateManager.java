/*
 * Wraps the Tencent location SDK as a lazily created singleton and reports fixes to Unity.
 * InitLocation must run first, since Locate, removeUpdates and the callback all use the manager it
 * stores. Locate registers this object as the listener, and the first callback unregisters it. On
 * success that callback keeps the longitude, latitude and a joined address. It then sends
 * "11000|longitude_latitude_address" whatever the error code, so a failed attempt resends the
 * previous values (0.0, 0.0 and an empty address before any fix).
 */
package com.BelsaLin.shisanshui;

import android.util.Log;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.unity3d.player.UnityPlayer;

public class LocateManager  implements  TencentLocationListener{
	
	private TencentLocationManager mLocationManager;
	
	private TencentLocation mLocation;

	private double logitude = 0;

	private double latitude = 0;	
	
	private String address = "";
	
	private static LocateManager uniqueInstance = null;
	
	public static LocateManager getInstance()
	{
		if (uniqueInstance == null) 
		{
			uniqueInstance = new LocateManager();
		}
			
		return uniqueInstance;
	}		
	
	private LocateManager()
	{
		
	}
	
	public void InitLocation(UnityPlayerActivity activity)
	{
		Log.d(Constants.TAG, "InitLocation");
		mLocationManager = TencentLocationManager.getInstance(activity);
		Log.d(Constants.TAG, "InitLocation2");
	}
	
	public void onLocationChanged(TencentLocation location, int error, String reason) {
        // 定位回调处理 ,定位到之后移除监听
        mLocationManager.removeUpdates(this);
        
        // 定位结果
        switch (error) { // 服务异常或错误
            // Only code 0 updates the stored fields; codes 1, 2, 4, 404 and any other value just
            // log and fall through to the report below.
            case 0:
                // 定位成功
                mLocation = location;
                StringBuilder sb = new StringBuilder();
                logitude = location.getLongitude();
                latitude = location.getLatitude();
                address = GetAdress(location);
                
                sb.append( "(纬度=").append(latitude);
                sb.append( ",经度=").append(logitude);
                sb.append( ",精度=").append(location.getAccuracy());
                sb.append( "), 来源=").append(location.getProvider());
                sb.append( ", 地址=").append(address);
                Log.d(Constants.TAG, sb.toString());
                Log.i(Constants.TAG,"location ="+location.getAddress());         
                break;
            case 1:
                Log.d(Constants.TAG, "\u5b9a\u4f4d\u5931\u8d25,\u539f\u56e0\ufffd?????????????????????????????????\t\u7f51\u7edc\u95ee\u9898\u5f15\u8d77\u7684\u5b9a\u4f4d\u5931\ufffd?????????????????????????????????");
                break;
            case 2:
                Log.d(Constants.TAG, "\u5b9a\u4f4d\u5931\u8d25,\u539f\u56e0\ufffd?????????????????????????????????2.GPS, Wi-Fi \u6216\u57fa\u7ad9\u9519\u8bef\u5f15\u8d77\u7684\u5b9a\u4f4d\u5931\u8d25\ufffd?????????????????????????????????");
                break;
            case 4:
                Log.d(Constants.TAG, "定位失败,原因：无法将WGS84坐标转换成GCJ-02坐标时的定位失败");
                break;
            case 404:
                Log.d(Constants.TAG, "定位失败,原因：未知原因引起的定位失败");
                break;
            default:
                break;
        }
        SendLocationToUnity();
    }
	
	/**
	 * Walks province, city, district, town, village, street and street number in that order,
	 * skipping null, empty and "Unknown" parts. It joins the accepted parts with no separator and
	 * returns as soon as five are collected. Example: province, city and district present, town
	 * "Unknown", village empty, street and number present gives
	 * province+city+district+street+number; only four usable parts gives "未知".
	 */
	private String GetAdress(TencentLocation location )
	{
		StringBuilder addressStr=new StringBuilder();
		//需要凑够五级地址才返回，否则为未知
		int address_level = 5;
		String provice = location.getProvince();
		String city = location.getCity();
		String district = location.getDistrict();
		String town =location.getTown();
		String village = location.getVillage();
		String street = location.getStreet();
		String streetNumber=location.getStreetNo();
		String[] addressList ;
		addressList=new String[]{provice,city,district,town,village,street,streetNumber};
		
		for (int addressIndex = 0; addressIndex < addressList.length; addressIndex++) 
		{
			String address = addressList[addressIndex];
			if (address != null && !address.isEmpty() && !address.equals("Unknown"))
			{
				address_level--;
				addressStr.append(address);
				if (address_level <= 0)
				{
					if (addressStr != null)
					{
						return addressStr.toString();
					}
					else 
					{
						return "未知";
					}
				}
			}
		}
		
		return "未知";

	}
	
	public void SendLocationToUnity()
	{
		// Example: longitude 113.25, latitude 23.13 and address A give "11000|113.25_23.13_A".
		String sendMsg = Constants.EVENT_LOCATE + "|" + logitude + "_" + latitude + "_" + address;
		HandleWXCallBack(sendMsg);
		Log.i(Constants.TAG, sendMsg);
		
	}
	
	public void HandleWXCallBack(String data)
	{
		// Delivers the string to the Unity GameObject "WXSDKManager" by calling its
		// HandleWXCallBack method.
		UnityPlayer.UnitySendMessage("WXSDKManager", "HandleWXCallBack", data);
	}

	@Override
    public void onStatusUpdate(String name, int status, String desc) {
    }   
	
	public void removeUpdates()
	{
		mLocationManager.removeUpdates(this);
	}
	
	/**
	 * Requests level 3 with a 1000 ms interval and direction; because onLocationChanged
	 * unregisters on its first call, each Locate yields at most one report.
	 */
	public void  Locate ()
	{
        // 初始化定位参数
        TencentLocationRequest tencentLocationRequest =
                TencentLocationRequest.create();
         if (tencentLocationRequest != null) 
         {
        	 tencentLocationRequest.setRequestLevel(3);
        	 tencentLocationRequest.setInterval(1000);
        	 tencentLocationRequest.setAllowDirection(true);
        }
         
         // 注册位置监听
         int error_register = mLocationManager.requestLocationUpdates(tencentLocationRequest, this);
         // A nonzero result only logs; nothing is sent to Unity, so no report follows that Locate
         // call.
         if (error_register != 0) 
         {
        	 Log.d(Constants.TAG, "腾讯定位注册监听失败");
         } 
        
	}
	
	/**
	 * Unlike removeUpdates, checks for a missing manager, so it can run before InitLocation.
	 */
	public void  UnLocate ()
	{
		if (mLocationManager != null) 
		{
			 mLocationManager.removeUpdates(this);
		}
		
	}

}
