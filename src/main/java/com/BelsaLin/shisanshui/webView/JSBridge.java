/*
 * Object that WebViewModule exposes to page JavaScript under the name "JSBridge"; its one
 * annotated method, CloseWebView, only writes a log line and leaves the view open.
 */
package com.BelsaLin.shisanshui.webView;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.BelsaLin.shisanshui.UnityPlayerActivity;

/// 释放给js调用的对外接口
public class JSBridge {
	private UnityPlayerActivity playerActivity;
	public JSBridge(UnityPlayerActivity player){
		playerActivity = player;
	}
	@JavascriptInterface
    public void CloseWebView(){
    	Log.i("Unity","JavascriptInterface+++++++CloseWebView");
    }
    
    
}
