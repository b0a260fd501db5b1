/*
 * Receives results from the WeChat SDK and passes them to Unity. onCreate and onNewIntent hand the
 * launching intent to the IWXAPI, which calls back onReq or onResp. onResp sends a login
 * response's auth code, or a share or pay response's error code, to the WXSDKManager object in
 * Unity, then finishes the activity. Requests coming from WeChat are only logged.
 */
package com.BelsaLin.shisanshui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.BelsaLin.shisanshui.Constants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WXEntryActivity  extends Activity implements IWXAPIEventHandler{
	private IWXAPI api;
	private String TAG = "Unity";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, true);
    	api.handleIntent(getIntent(), this);
    	Log.i(TAG,"WXEntryActivity onCreate");
    }
	

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    	// setIntent keeps getIntent in step with the newest intent before it is handled.
    	setIntent(intent);
        api.handleIntent(intent, this);
    }
	
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			Log.i(TAG,"ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX");
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			Log.i(TAG,"ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResp(BaseResp resp) {
		String strResult = "";
		int sendType = resp.getType();
		Log.i(TAG,"sendType="+sendType);
	    Log.i(TAG,"resp.errCode="+resp.errCode);
		if(sendType == ConstantsAPI.COMMAND_SENDAUTH)
		{
			Log.i(TAG,"ConstantsAPI.COMMAND_SENDAUTH");
			 // The cast depends on the type check above: only COMMAND_SENDAUTH responses are
			 // SendAuth.Resp here.
			 SendAuth.Resp respLogin = (SendAuth.Resp)resp;
			 HandleWXCallBack(respLogin.code);
		}
		else if(sendType == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
		{
			HandleWXCallBack(resp.errCode + "");
		}
		else if(sendType == ConstantsAPI.COMMAND_PAY_BY_WX)
		{
			HandleWXCallBack(resp.errCode + "");
		}
		// Finishes after every response, including types not matched above, which send Unity
		// nothing.
		finish();
	}
	
	private void HandleWXCallBack(String strResult)
	{
		// The prefix is Constants.eventType read at send time, giving for example eventType|code
		// or eventType|0.
		strResult = Constants.eventType + "|" + strResult;
		UnityPlayer.UnitySendMessage("WXSDKManager","HandleWXCallBack",strResult);
	}
	
}
