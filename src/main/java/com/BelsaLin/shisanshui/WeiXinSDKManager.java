/*
 * Bridges calls from the Unity activity to the WeChat open SDK for login, URL and image sharing,
 * payment and opening the app. A single lazily created instance holds the SDK handle, the activity
 * and a registration flag. RigsterAppID must run first: it stores the activity, reads the app id
 * from manifest meta-data into Constants.APP_ID and registers it. WeiXinSDKCall is the entry
 * point: it checks registration and installation, records the event code in Constants.eventType,
 * then hands data to a private builder that sends one request through the handle.
 */
package com.BelsaLin.shisanshui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WeiXinSDKManager {
	//单例实现SDK的调用
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Created on the first getInstance call and kept afterwards; every later call returns this
	 * same object.
	 */
	private static WeiXinSDKManager uniqueInstance = null;
    private IWXAPI wxapi;
	private UnityPlayerActivity playerActivity;
	/**
	 * Only ever assigned false or a registerApp result, so when true the handle has already been
	 * created.
	 */
	private boolean isRegister=false;
	private WeiXinSDKManager()
	{
	}
	public static WeiXinSDKManager getInstance()
	{
		if (uniqueInstance == null)
		{
			uniqueInstance = new WeiXinSDKManager();
		}
		return uniqueInstance;
	}
	
	/* 应用程序启动时，Unity调用这个方法 */
	public void RigsterAppID(UnityPlayerActivity playerActivity)
	{
		this.playerActivity=playerActivity;
        // Must follow the assignment above, because getWXAppId reaches the package manager through
        // playerActivity.
        Constants.APP_ID = getWXAppId();
		wxapi = WXAPIFactory.createWXAPI(this.playerActivity, Constants.APP_ID, true);
		this.isRegister=false;
		this.isRegister=wxapi.registerApp(Constants.APP_ID);
		Log.i("Unity", "+++++++++++++++++++++++++isRegister+++++++++++++++++++++"+this.isRegister);
	}
    /**
     *  从android系统配置文件中获取微信的appid
     */
    public  String getWXAppId()
    {
        String WXAppId = "";
        try {
            PackageManager packageManager = this.playerActivity.getPackageManager();
            // With no package manager the id stays empty and "" is returned.
            if (packageManager != null) {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(this.playerActivity.getPackageName(), PackageManager.GET_META_DATA);
                // Reads the WXAppId key from the application's manifest meta-data. Only
                // NameNotFoundException is caught, and it yields the empty string below.
                WXAppId = appInfo.metaData.getString("WXAppId");
                Log.i("Unity", "WXAppId=" + WXAppId);
            }
            return WXAppId;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d("Unity", e.getMessage());
        }
        return "";
    }
	public void RefreshRegisterWX(String appid)
	{
		// Needs wxapi from RigsterAppID. The flag takes the new result, so a failed refresh blocks
		// later WeiXinSDKCall events.
		this.isRegister=wxapi.registerApp(appid);
		Log.i("Unity", "------------refresh"+this.isRegister);
	}
	public void WeiXinSDKCall(int eventType,String data)
	{
		//判断是否注册到微信，微信是否安装
		Log.i("Unity", "from unity eventtype ="+eventType);
		Log.i("Unity", "from unity data ="+data);
		Log.i("Unity", "------------00000   isRegister"+isRegister);
		// Calls made while unregistered are dropped silently, before anything is checked or
		// recorded.
		if(!this.isRegister)
		{
			return;
		}
		else if(wxapi!=null&&!wxapi.isWXAppInstalled())
		{
			this.playerActivity.ShowMessage("未安装微信！", Toast.LENGTH_SHORT);
			return ;
		}
		else if(eventType==Constants.CircleShare||eventType==Constants.GameCircleShare)
		{
			if(wxapi!=null)
			{
		        int wxSdkVersion = wxapi.getWXAppSupportAPI();
		        // This is only a warning, and the share below still goes ahead. For example, a
		        // reported value one below the constant is shown in hex and the timeline request
		        // is still sent.
		        if (wxSdkVersion < TIMELINE_SUPPORTED_VERSION) {
		        	this.playerActivity.ShowMessage("wxSdkVersion = " + Integer.toHexString(wxSdkVersion) + "\ntimeline not supported", Toast.LENGTH_LONG);
		        }
			}
		}
		// Stored before dispatch, so codes that match no case below are recorded too.
		Constants.eventType=eventType;
		Log.i("Unity", "------------eventType"+eventType);
		switch(eventType)
		{
		   case Constants.Login:
			   //微信验证
			   SendAuth(data);
			   break;
		case Constants.FriendShare:
			//朋友分享Url出来
			ShareUrlToCircleOrSession(data,SendMessageToWX.Req.WXSceneSession);
			break;
		case Constants.CircleShare:
			//朋友圈分享Url出来
			ShareUrlToCircleOrSession(data,SendMessageToWX.Req.WXSceneTimeline);
			
			break;
		case Constants.GameFriendShare:
			//朋友分享图片
			ShareImgToCircleOrSession(data,SendMessageToWX.Req.WXSceneSession);
			
			break;
		case Constants.GameCircleShare:
			//朋友圈分享图片
			ShareImgToCircleOrSession(data,SendMessageToWX.Req.WXSceneTimeline);
			
			break;
		// Same as FriendShare: a URL share to a session.
		case Constants.YaoqingFriend:
			ShareUrlToCircleOrSession(data,SendMessageToWX.Req.WXSceneSession);
			break;
		case Constants.WeixinPay:
			Pay(data);
			break;
		case Constants.EVENT_OPEN_WX:
			if (wxapi.isWXAppInstalled()) {  
                wxapi.openWXApp();  
            }  
			break;
		case Constants.EVENT_RE_REGISTAPPID:
			//刷新注册
			this.isRegister=wxapi.registerApp(Constants.APP_ID);
			Log.i("Unity", "------------re"+this.isRegister); 
			break;
		}   
		
	}
	private void SendAuth(String data)
	{
		Log.i("Unity", "\u53d1\ufffd?\ufffd\u5fae\u4fe1\u6388\u6743\u767b\ufffd?????????????????");
		try {
			// data must be a JSON object with authScope and authState strings. A missing key
			// throws and is only logged, so no request goes out.
			JSONObject o = new JSONObject(data);
			String authScope = o.getString("authScope");
			String authState = o.getString("authState");
			Log.i("Unity", "authScope="+authScope);
			Log.i("Unity", "authState="+authState);
			SendAuth.Req req=new SendAuth.Req();
			req.scope=authScope;
			req.state=authState;
			wxapi.sendReq(req);
			
		} catch (Exception e) {
			Log.i("Unity", e.getMessage());
		}  
	
	}
	private void ShareUrlToCircleOrSession(String data,int SEND_WE_CHAT_WHERE)
	{
			try
			{
				Log.i("Unity", "ShareUrlToCircleOrSession");
				JSONObject o = new JSONObject(data);
				String title = o.getString("title");
				String des = o.getString("des");
				String url = o.getString("url");
				// The value is discarded, but a missing shareImg key still throws and cancels the
				// share. The thumbnail always comes from the bundled share_icon resource.
				o.getString("shareImg");
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = des;
				final int THUMB_SIZE = 100;
				Bitmap bmp = BitmapFactory.decodeResource(playerActivity.getResources(), R.drawable.share_icon);
				// Scaled to 100 by 100 whatever the icon's aspect ratio. The source bitmap is
				// recycled once the scaled one exists.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = SEND_WE_CHAT_WHERE;
				wxapi.sendReq(req);
			}
			catch(Exception e)
			{
				Log.i("Unity", e.getMessage());
			}
			
	}
	/**
	 * Tags a request with its type and the current millisecond; for example, "img" at 12345 gives
	 * "img12345", and a null type gives just "12345".
	 */
	private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	private void ShareImgToCircleOrSession(String data,int SEND_WE_CHAT_WHERE)
	{
	    BitmapFactory.Options options = new BitmapFactory.Options();
		// Here data is an image file path, not JSON. If the file cannot be decoded, the method
		// returns without sending anything.
		Bitmap bmp = BitmapFactory.decodeFile(data,options);
		if (bmp == null)
		{
			return;
		}
		WXImageObject imgObj=new WXImageObject(bmp);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		//设置缩略图
		
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = SEND_WE_CHAT_WHERE;
		wxapi.sendReq(req);
		
	}
	private void Pay(String data)
	{
		try {
			JSONObject o = new JSONObject(data);        
			Log.i("Unity", "------------NEWappid"+o.getString("appId"));	
			// Registers the payload's appId before paying, which may differ from the id registered
			// at startup. The result is only logged and leaves isRegister unchanged.
			boolean re= wxapi.registerApp(o.getString("appId"));
			Log.i("Unity", "------------refresh"+re); 
			
		    PayReq req=new PayReq();
		    req.appId = o.getString("appId");
		    req.partnerId = o.getString("partnerId");
		    req.prepayId = o.getString("prePayId");  
		    req.nonceStr = o.getString("nonceStr");  
		    req.timeStamp = o.getString("timeStamp");  
		    // This is the fixed value the WeChat pay request takes, while every other field comes
		    // from the JSON. Any missing key throws before sendReq.
		    req.packageValue = "Sign=WXPay";  
		    req.sign = o.getString("sign");  
			Log.i("Unity", "\u6fee\u6fd3\u7d7d\u9416\u5241\u62eb\u9350\ue15f\u5d33\u95ba\ufffd\u9856\u6b11\u5e1b");
			wxapi.sendReq(req);
			
		} catch (Exception e) {
			Log.i("Unity", e.getMessage());
		} 
	
	}

}
