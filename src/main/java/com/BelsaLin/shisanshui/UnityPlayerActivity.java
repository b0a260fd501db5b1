/*
 * Hosts the Unity player view and bridges it to native services. onCreate builds the player,
 * registers the battery receiver and signal listener, publishes itself in Constants.activity and
 * initialises the location, other-SDK and web-view helpers that later calls depend on. Unity
 * enters through WXSDKCall, which hands each event code to every manager in turn, and replies go
 * back through HandleWXCallBack as "code|payload". onResume restarts signal and location listening
 * and pushes any launch-link room id and clipboard text; onPause stops the listeners. Battery,
 * mobile signal and Wi-Fi readings are cached in fields, and getNetLevel reports a 0 to 4 level.
 */
package com.BelsaLin.shisanshui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.BelsaLin.shisanshui.webView.WebViewModule;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationManager;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity 
{
	 public enum sdkType
	 {
		 weixinSdkType,
		 yixinSdkType	 
	 }
	
	 private static final  String    SDCARD_ROOT   = Environment.getExternalStorageDirectory().getAbsolutePath();
	 
    protected UnityPlayer mUnityPlayer;
    
    /**
     * Holds 50 until BatteryReceiver first stores a real percentage.
     */
    public int batteryLevel = 50;
    /**
     * Written by MyPhoneStateListener from the platform level; getSingnalLevel maps a 5 to 4.
     */
    public int singnalLevel;
    public int wifiLevel;
    /**
     * Id given to the Unity view in onCreate.
     */
    public int viewHierarchyId = 1;  
    public WebViewModule webViewModule = null;
    private UnityPlayerActivity untiyPlayer = null;
    private sdkType currentType;
    private Handler handler = new Handler();
    
    private TencentLocationManager mLocationManager;
	
	private TencentLocation mLocation;

	private double logitude = 0;

	private double latitude = 0;	
	
	private String address = "";
	
	private String url_webview = "";
    
	TelephonyManager Tel;  
	MyPhoneStateListener MyListener; 
	BatteryReceiver receiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBX_8888);
        mUnityPlayer = new UnityPlayer(this);
        mUnityPlayer.setId(viewHierarchyId);
        
        
        Log.i(Constants.TAG, "mUnityPlayer  ID +++++++++++++++++++" +mUnityPlayer.getId());
        // The Unity view is the whole content; it takes focus so key input reaches it.
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        Log.i(Constants.TAG,"register \u5bf0\ue1bb\ufffd???");
        WeiXinSDKManager.getInstance().RigsterAppID(this);
	
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        receiver = new BatteryReceiver();
        // Unregistered in onDestroy; while registered, the receiver keeps batteryLevel current.
        registerReceiver(receiver, intentFilter);
        
        
        MyListener = new MyPhoneStateListener();        
        Tel = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // Signal listening starts here, is switched off in onPause and is switched on again in
        // onResume.
        Tel.listen(MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        
        // Published before the managers start, since the clipboard and scan helpers read it
        // through Constants.
        Constants.activity = this;
        
        Log.i(Constants.TAG, "Tencent location detection");
        
        // Location and other-SDK helpers keep this activity; these calls must precede Locate,
        // removeUpdates or any clipboard copy.
        LocateManager.getInstance().InitLocation(this);
        OtherSDKManager.getInstance().InitOtherSdkManager(this);
        
        
        webViewModule = new WebViewModule(this);
         
        untiyPlayer = this;
     
    }
  
    public void ShowMessage(CharSequence text, int duration)
    {
    	Toast.makeText(this, text, duration).show();
    }
    
    /**
     * Lets OtherSDKManager run clipboard writes on the UI thread.
     */
    public void SetrunOnUiThread(Runnable runable)
    {
    	runOnUiThread(runable);
    }
    
    
    @Override
	public void onTrimMemory(int level) 
    {
    	// Every trim level, whatever its value, sends "15002| " to Unity before the platform
    	// handling runs.
    	HandleWXCallBack(Constants.EVENT_RESOUCEFREE + "| ");
		super.onTrimMemory(level);
	}
    
    @Override
   	protected void onNewIntent(Intent intent) 
  	{
   		super.onNewIntent(intent);
   		// Replacing the stored intent lets the SendSchemeContentToUnity call in the following
   		// onResume read the new link instead of the launch one.
   		setIntent(intent);
   	}

    private WifiInfo wifiInfo = null; 
    private WifiManager wifiManager = null;
    private Timer timer = null;
    
    
  /*得到程序中获得手机信号强度,则需要通过一个
     * PhoneStateListener来 监听SIGNAL SIGNAL_STRENGTHS
     * 值的获取通过onSignalStrengthsChanged放回 */   
      private class MyPhoneStateListener extends PhoneStateListener
      {   
          @Override   
          public void onSignalStrengthsChanged(SignalStrength signalStrength) 
          {   
              super.onSignalStrengthsChanged(signalStrength);   
              try 
              {
            	  // Calls getLevel reflectively; on any failure the trace is printed and the
            	  // previous singnalLevel stays.
            	  singnalLevel = (Integer) signalStrength.getClass().getMethod("getLevel").invoke(signalStrength);   
              } catch (Exception e) 
              {   
                  e.printStackTrace();   
              }            
        }   
    };
    
    class BatteryReceiver extends BroadcastReceiver{
    	public void onReceive(Context context, Intent intent){
    		if( Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
    			int level = intent.getIntExtra("level", 0);
    			int scale = intent.getIntExtra("scale", 100);
    			// Multiplying before dividing keeps integer precision: level 37 of scale 50 gives
    			// 3700/50 = 74, while 37/50 would truncate to 0.
    			batteryLevel = (level * 100)/scale;
    		}
    	}
    }
    
    public int getBatteryLevel()
    {
    	return batteryLevel;
    }
    
    /**
     * Returns the cached signal level, rewriting a stored 5 as NETLEVEL_STRENGTH_GREAT (4); other
     * values pass through unchanged.
     */
    private int getSingnalLevel()
    {
    	if ( 5 == singnalLevel ) 
        {
        	singnalLevel = Constants.NETLEVEL_STRENGTH_GREAT;
        }
    	
    	return singnalLevel;
    }
    
    /**
     * Buckets the current RSSI in dBm: 0 to -50 is 4, down to -70 is 3, down to -80 is 2, down to
     * -100 is 1, and anything else, positive or below -100, is 0. Example: -65 gives 3.
     */
    private int getWifiLevel()
    {
    	// 获取WifiInfo对象   
    	wifiInfo = wifiManager.getConnectionInfo();   
    	int wifiStrength = wifiInfo.getRssi();    	
    	if (wifiStrength <= 0 && wifiStrength >= -50)  
        {  
       	 wifiLevel = Constants.NETLEVEL_STRENGTH_GREAT;//信号很好
        }   
        else if (wifiStrength < -50 && wifiStrength >= -70)   
        {  
       	wifiLevel = Constants.NETLEVEL_STRENGTH_GOOD;//信号较好
        }   
        else if (wifiStrength < -70 && wifiStrength >= -80)   
        {   
       	wifiLevel = Constants.NETLEVEL_STRENGTH_MODERATE;//信号一般
        }  
        else if (wifiStrength < -80 && wifiStrength >= -100)   
        {   
       	wifiLevel = Constants.NETLEVEL_STRENGTH_POOR;//弱信号
        }   
        else  
        {   
       	wifiLevel = Constants.NETLEVEL_STRENGTH_NONE_OR_UNKNOWN;//无信号
        }   
    	
    	return wifiLevel;
    }
    
    /**
     * Picks the level by active network type and returns it as a string. No active network, or a
     * type other than mobile or Wi-Fi, gives "0"; mobile gives the cached signal level, and Wi-Fi
     * gives a fresh RSSI bucket, e.g. "3" at -65 dBm.
     */
    public String getNetLevel()
    {
    	String level = "";
        JSONObject json = new JSONObject();	        	
      	
      	// Uses the Unity view's context, so it needs onCreate to have run.
      	ConnectivityManager connMgr = (ConnectivityManager) mUnityPlayer.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      	NetworkInfo networkInfo =connMgr.getActiveNetworkInfo();
      	if (networkInfo == null)
      	{
      		try
   	        {
   	        	json.put("level", Constants.NETLEVEL_STRENGTH_NONE_OR_UNKNOWN); 
   	        	level = "" + Constants.NETLEVEL_STRENGTH_NONE_OR_UNKNOWN;
   	        }
   	        catch (JSONException e) 
   	        {
   	            e.printStackTrace();
   	        }
      		return level;
      	}
      	else
      	{
            	int nType = networkInfo.getType();  
            	if (nType == ConnectivityManager.TYPE_MOBILE) 
            	{  
            		  try
            	        {
            	        	json.put("level", getSingnalLevel()); 
            	        	level = "" + getSingnalLevel();
            	        }
            	        catch (JSONException e) 
            	        {
            	            e.printStackTrace();
            	        }
            		  return level;
            		  
                } 
            	else if (nType == ConnectivityManager.TYPE_WIFI) {   		                 		
                		  try
              	        {
              	        	json.put("level", getWifiLevel()); 
              	        	level = "" + getWifiLevel();
              	        }
              	        catch (JSONException e) 
              	        {
              	            e.printStackTrace();
              	        }
                		  return level;
                }
            	else
            	{
            		try
     	        	  {
     	        	      json.put("level", Constants.NETLEVEL_STRENGTH_NONE_OR_UNKNOWN); 
     	        	      level = "" + Constants.NETLEVEL_STRENGTH_NONE_OR_UNKNOWN;
     	              }
     	              catch (JSONException e) 
     	              {
     	                  e.printStackTrace();
     	              }
            		return level;
            	}
      	} 
    }
    
    /**
     * Records the code in Constants, then offers the same event to OtherSDKManager, the web view,
     * the WeiXinSDKManager branch and VoiceManager in that order; OtherSDKManager and VoiceManager
     * ignore codes they do not handle.
     */
    public void WXSDKCall(int eventType, String data)
    {
    	Constants.eventType = eventType;
    	currentType = sdkType.weixinSdkType;
    	OtherSDKManager.getInstance().otherSDKCall(eventType, data);
    	Log.i(Constants.TAG, "------------eventType" + eventType);
    	webViewModule.SDKCall(eventType, data);
        if (currentType == sdkType.weixinSdkType)
        {
        	WeiXinSDKManager.getInstance().WeiXinSDKCall(eventType,data);
        }
    	else
    	{
    		YiXinSDKManager.getInstance().YiXinSDKCall(eventType, data);
    	}
    	
    	VoiceManager.getInstance().VoiceSDKCall(eventType, data);
    }
    
    
    /**
     * 扫描文件
     * @param filePath
     */
    public void scanFile(String filePath) {
    	Log.i(Constants.TAG, "------------filePath" + filePath);
        // Broadcasts a media-scanner request for the file so the media index picks it up, sending
        // through Constants.activity.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(filePath)));
        Constants.activity.sendBroadcast(intent);
    }
    
    /**
     * Releases what onCreate and onResume started: location updates, the Unity player, the web
     * view and the battery receiver, all before the platform teardown.
     */
    @Override
    protected void onDestroy ()
    {
    	Log.i(Constants.TAG, "onDestroy +++++++++++++++++++");	
    	LocateManager.getInstance().removeUpdates();
    	mUnityPlayer.quit();
    	if( webViewModule!=null )
            webViewModule.Destroy();
    	unregisterReceiver(receiver);
    	
        super.onDestroy();
    }
    
       @Override 
    protected void onPause()
    {
    	Log.i(Constants.TAG, "onPause +++++++++++++++++++");	
        super.onPause();
        mUnityPlayer.pause();
        // Stops signal callbacks and location updates so none arrive while the activity is paused.
        Tel.listen(MyListener, PhoneStateListener.LISTEN_NONE);
        LocateManager.getInstance().UnLocate();
    
    }
    
    /**
     * Runs on every return to the foreground: it closes any open web view, resumes signal
     * listening, sends a pending launch-link room id, starts one location report and sends the
     * clipboard text, so each resume can produce several messages to Unity.
     */
    @Override
    protected void onResume ()
    {
    	Log.i(Constants.TAG, "onResume +++++++++++++++++++");	
        super.onResume();
        mUnityPlayer.resume();
        if( webViewModule!=null )
            webViewModule.CloseWebView();
        Tel.listen(MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        SendSchemeContentToUnity();
        LocateManager.getInstance().Locate();
        OtherSDKManager.getInstance().SendClipDataToUnity();
    }
    
    private void SendSchemeContentToUnity()
    {
    	Intent i = getIntent();
        if (i != null)
        {
        	String scheme = i.getScheme(); 
        	Log.i(Constants.TAG, "scheme is " + scheme);
        	Uri localUri = i.getData(); 
        	if (localUri != null)
        	{
        		Log.i(Constants.TAG, "scheme is not null" + scheme);
            	
            	// 链接的host部分即为房间号
            	String roomId = localUri.getHost();
            	if (roomId != "" && roomId != null)
            	{	
            		Log.i(Constants.TAG, "Auto_Login:[scheme]=" + scheme + " [dataString]= " + roomId);
                    Constants.roomId = roomId;
                    
            		if (Constants.roomId != null)
                	{
                		HandleWXCallBack(Constants.Auto_Login + "|" + Constants.roomId);	
                		i.setData(null);
                	}
            	}
        	}
        }
    }
    
    public void HandleWXCallBack(String data)
    {
    	// Same Unity target and method as the managers use, so all replies reach one handler.
    	UnityPlayer.UnitySendMessage("WXSDKManager", "HandleWXCallBack", data);
    }

    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.i(Constants.TAG, "++++++++++++\u59af\ue044\u7746\u6fb6\u52ed\u608a+++++++++++++++");
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes so the Unity view can adapt.
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events go straight to Unity; others take the normal path and reach
        // onKeyDown or onKeyUp, which forward them too.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event)          { return mUnityPlayer.injectEvent(event); }
    public boolean onGenericMotionEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }
}
