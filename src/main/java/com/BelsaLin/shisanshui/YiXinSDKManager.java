/*
 * Bridges Unity activity events to the YiXin SDK for login and for URL or image sharing to a
 * friend or to the circle. One lazily created instance holds the SDK handle, the activity and a
 * registration flag. RegisterAppID must run before YiXinSDKCall. That call drops events while the
 * app is unregistered or not installed, records the event code in Constants.eventType, and
 * dispatches to a builder that sends one request.
 */
package com.BelsaLin.shisanshui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendAuthToYX;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;

import org.json.JSONObject;

public class YiXinSDKManager{
	/**
	 * Created on the first getInstance call; every later call returns the same object.
	 */
	private static YiXinSDKManager uniqueInstance = null;
	/**
	 * Stays false until RegisterAppID stores the registerApp result; no other method here changes
	 * it.
	 */
	private  boolean isRegister;
	private IYXAPI yxapi;
	private UnityPlayerActivity playerActivity;
	private YiXinSDKManager()
	{
		isRegister=false;
	}
	public static YiXinSDKManager getInstance()
	{
		if (uniqueInstance == null)
		{
			uniqueInstance = new YiXinSDKManager();
		}
		return uniqueInstance;
	}
	/* 应用程序启动时，Unity调用这个方法  */
	public void RegisterAppID(UnityPlayerActivity playerActivity)
	{
		this.playerActivity=playerActivity;
		Log.i("Unity", "+++++++++++++++++++++易信注册++++++++++++++++++++++++++");
		// The app id is the fixed string given here, while the WeChat manager reads its id from
		// manifest meta-data.
		yxapi = YXAPIFactory.createYXAPI(this.playerActivity, "YOUR_YIXIN_APP_ID");
		isRegister=yxapi.registerApp();
		Log.i("Unity", "YXregisterApp ="+isRegister);
	}
	public void YiXinSDKCall(int eventType,String data)
	{
		//判断是否注册到易信，易信是否安装
		Log.i("Unity", "from unity eventtype ="+eventType);
		Log.i("Unity", "from unity data ="+data);
		Log.i("Unity", "------------00000   isRegister"+isRegister);
		// Events that arrive before a successful registration are dropped without any message.
		if(!this.isRegister)
		{
			return;
		}
		else if(yxapi!=null&&!yxapi.isYXAppInstalled())
		{
			this.playerActivity.ShowMessage("未安装微信！", Toast.LENGTH_SHORT);
			return ;
		}
		// Recorded before dispatch, so unhandled codes are stored too.
		Constants.eventType=eventType;
		Log.i("Unity", "------------eventType"+eventType);
		// Scene 0 is passed for friend shares and 1 for circle shares. Codes other than login and
		// these five shares are ignored.
		switch(eventType)
		{
		   case Constants.Login:
			   //易信验证
			   SendAuth(data);
			   break;
		   case Constants.FriendShare:
			//朋友分享Url出来
			   ShareUrlToYiXin(data,0);
				break;
			case Constants.CircleShare:
				//朋友圈分享Url出来
				ShareUrlToYiXin(data,1);
				
				break;
			case Constants.GameFriendShare:
				//朋友分享图片
				ShareImgToYiXin(data,0);
				
				break;
			case Constants.GameCircleShare:
				//朋友圈分享图片
				ShareImgToYiXin(data,1);
				
				break;
			case Constants.YaoqingFriend:
				ShareUrlToYiXin(data,0);
				break;
		}   
		
	}
	/**登陆授权
	 * @param data
	 */
	private void SendAuth(String data) {
		Log.i("Unity", "\u6613\u4fe1\u6388\u6743\u53d1\ufffd?\ufffd\u767b\ufffd?????????????????");
		try {
			JSONObject o = new JSONObject(data);
			// authScope must be present or the parse throws. Even so, only authState and a
			// millisecond transaction are set on the request.
			String authScope = o.getString("authScope");
			String authState = o.getString("authState");
			Log.i("Unity", "authScope="+authScope);
			Log.i("Unity", "authState="+authState);
			SendAuthToYX.Req req = new SendAuthToYX.Req();  
			req.state = authState;  
	        req.transaction = String.valueOf(System.currentTimeMillis());  
	        Log.i("Unity", "SendAuthToYX");
			yxapi.sendRequest(req);
			
		} catch (Exception e) {
			Log.i("Unity", e.getMessage());
		}  
	
	}
	private void ShareUrlToYiXin(String data,int SEND_YI_XIN_WHERE)
	{
			try
			{
				Log.i("Unity", "ShareUrlToCircleOrSession");
				JSONObject o = new JSONObject(data);
				String title = o.getString("title");
				String des = o.getString("des");
				String url = o.getString("url");
				// Read only so that a missing shareImg key aborts the share. The thumbnail is the
				// bundled share_icon at its full decoded size, with no scaling.
				o.getString("shareImg");
				YXWebPageMessageData webpage = new YXWebPageMessageData();
				webpage.webPageUrl = url;
				YXMessage msg = new YXMessage(webpage);
				msg.title = title;
				msg.description = des;
				Bitmap thumb = BitmapFactory.decodeResource(playerActivity.getResources(),
						R.drawable.share_icon);
				msg.thumbData = Util.bmpToByteArray(thumb, true);
				SendMessageToYX.Req req = new SendMessageToYX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = SEND_YI_XIN_WHERE;
				yxapi.sendRequest(req);
			}
			catch(Exception e)
			{
				Log.i("Unity", e.getMessage());
			}
			
	}
	/**
	 * Sends a fixed text and description to scene 0 and takes no input.
	 */
	private void ShareTextToYiXin()
	{
		
		YXTextMessageData textObj = new YXTextMessageData();
		textObj.text = "111111111111111";

		YXMessage msg = new YXMessage();
		msg.messageData = textObj;
		msg.description = "测试案例++++++++++++++++++++++++";

		SendMessageToYX.Req req = new SendMessageToYX.Req();
		
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = 0;

		yxapi.sendRequest(req);
	}
	private void ShareImgToYiXin(String data,int SEND_YI_XIN_WHERE)
	{
	    BitmapFactory.Options options = new BitmapFactory.Options();
		// Here data is an image file path; a file that cannot be decoded ends the call with
		// nothing sent.
		Bitmap bmp = BitmapFactory.decodeFile(data,options);
		if (bmp == null)
		{
			return;
		}
		YXImageMessageData imgObj=new YXImageMessageData(bmp);
		YXMessage msg = new YXMessage();
		msg.messageData = imgObj;
		//设置缩略图
		
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		
		SendMessageToYX.Req req = new SendMessageToYX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = SEND_YI_XIN_WHERE;
		yxapi.sendRequest(req);
		
	}
	 /**
	  * Builds the tag as the type plus the current milliseconds; for example, "text" at 500 gives
	  * "text500", and a null type gives only the digits.
	  */
	 private String buildTransaction(final String type) {
	        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	    }
	
}
