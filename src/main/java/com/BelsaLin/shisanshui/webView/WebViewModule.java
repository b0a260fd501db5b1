/*
 * Shows a full-screen web page over the Unity activity for an H5 payment request, then tears it
 * down. SDKCall parses url and referer from JSON and posts the url to a Handler, so the load runs
 * on the looper thread the handler was bound to when the module was built. LoadUrl creates the
 * WebView on demand, loads the page with a Referer header and adds it to the activity;
 * isWebViewAdd blocks new requests while it is shown. CloseWebView, reached when the page closes
 * its window or through Destroy, removes, clears and destroys the view, so the next load builds a
 * new one.
 */
package com.BelsaLin.shisanshui.webView;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.BelsaLin.shisanshui.Constants;
import com.BelsaLin.shisanshui.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewModule {
	private UnityPlayerActivity playerActivity;
	/**
	 * True from LoadUrl until CloseWebView; it gates both SDKCall and CloseWebView.
	 */
	private boolean isWebViewAdd = false;
	public WebViewModule(UnityPlayerActivity player){
		playerActivity = player;
	}
	private  WebView webView = null;
	public void InitWebView(final UnityPlayerActivity player)
	{
		Log.i("Unity","loadUrl +++++++++++++++++++");
		playerActivity = player;
		webView = new WebView(player);
		// Each WebView takes the next id from the activity's shared counter, and CloseWebView
		// decrements the counter again.
		playerActivity.viewHierarchyId++;
    	webView.setId(playerActivity.viewHierarchyId);
    	Log.i("Unity","webView  ID +++++++++++++++++++"+webView.getId());
    	
    	WebSettings webSetting = webView.getSettings();
    	
    	webSetting.setLoadWithOverviewMode(true);
    	webSetting.setAppCacheEnabled(true);
    	webSetting.setJavaScriptEnabled(true);
    	webView.addJavascriptInterface(new JSBridge(playerActivity), "JSBridge");
    	webView.setWebViewClient(new WebViewClient(){
    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			Log.i("Unity","shouldOverrideUrlLoading++++++++++++++++"); 
    			Log.i("Unity",url);
    			if(url.startsWith("weixin://wap/pay?"))
    			{
    				Uri uri = Uri.parse(url);
    				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    				playerActivity.startActivity(intent);
    				return true;
    			}
    			
                // Returning true for every url means the WebView never follows a link or redirect
                // itself after the first loadUrl.
                return true;
            }
    		@Override
	        public void onPageFinished(WebView view ,String url)
	        {
	        	Log.i("Unity","onPageFinished "+url);
	            super.onPageFinished(view,url);
	        }
    		});
    	
    	webView.setWebChromeClient(new WebChromeClient(){
    		@Override
    		public void onCloseWindow(WebView window)
    		{
    			// A page calling window.close removes the whole view through CloseWebView.
    			CloseWebView();
    			super.onCloseWindow(window);
    		}
    		
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
            	Log.i("Unity","拦截到onJsAlert");  
                // Returning true claims the alert, so no dialog is shown; confirming it lets the page's
                // script go on.
                result.confirm();
                return true;

            }
    		});
	}

	
	/**
	 * Logs one class|file|line|method line per stack frame, starting with this method's own frame.
	 */
	public static void printCallStatck()
	{
		Throwable ex = new Throwable();
	    StackTraceElement[] stackElements = ex.getStackTrace();
	    if (stackElements != null)
	    {
	    	for (int i = 0; i < stackElements.length; i++)
	    	{
	    		String strPrintString = stackElements[i].getClassName()
	                                        	+ "|" + stackElements[i].getFileName()
	                                        	+ "|" + stackElements[i].getLineNumber()
	                                        	+ "|" + stackElements[i].getMethodName();
	    		Log.i("Unity",strPrintString);
	    	}
	    }
	}
	
	private boolean flag = false;

	private Handler handler = new Handler(){
		public void handleMessage(Message message) { 
			// debugUrl holds the first url ever loaded, and a later message with an equal url is
			// skipped; for example, after loading A, a second request for A loads nothing while B
			// still loads.
			if(debugUrl != null && debugUrl.equals(message.obj))
			{
				Log.i("Unity","WTF Handle A Error URL:" + debugUrl); 
				return;
			}
			LoadUrl((String)message.obj);
			Log.i("Unity","handleMessage() return !!!!!!!!!!!!!!!!!!!!!!!!:"+ message.obj); 
			// Set only once, so it keeps the first url for the life of the module.
			if(debugUrl == null)
			debugUrl = (String)message.obj;
		}; 
	}; 
	private String loadUrl = null;
	private String debugUrl = null;
	public void LoadUrl(String url)
	{
		if(webView == null)
		{
			InitWebView(playerActivity);
		}
		Log.i("Unity","------------url_webview" + url);  
		Map<String, String> extraHeaders = new HashMap<String, String>();
		// The referer comes from the most recent SDKCall.
		Log.i("Unity",referer);
		extraHeaders.put("Referer", referer);
		webView.loadUrl(url,extraHeaders);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		// Added full-screen over the activity's existing content.
		playerActivity.addContentView(webView, params);
		isWebViewAdd = true;
	}
	public void CloseWebView(){
		// Does nothing unless the view is showing, so repeated calls are harmless.
		if(isWebViewAdd)
		{
			Log.i("Unity","CloseWebView +++++++++++++++++++");
			webView.stopLoading();
			playerActivity.viewHierarchyId--;
			// The parent is the container that addContentView placed the view in.
			ViewGroup vg=(ViewGroup)webView.getParent();
			
			vg.removeView(webView);
			
	    	webView.clearCache(true);
	    	webView.clearHistory();
			isWebViewAdd = false;
			// Destroys the view and nulls the field, so the next LoadUrl goes through InitWebView
			// again.
			UninitWebView();
		}
    }
	public void Destroy()
	{
		if(webView != null)
		{
			CloseWebView();
		}
		
	}
	
	private String referer = "";
	private void UninitWebView()
	{
    	
		webView.removeAllViews();
		webView.destroy();
	    webView = null;
	    isWebViewAdd = false;
	}
	private Message payMsg = null;
	public void SDKCall(int eventType,String strResult){
		try {
			if(eventType ==  Constants.EVENT_WEBH5PAY)//打开网页
			{
				// Ignored while a page is already shown.
				if(isWebViewAdd) return;
				// strResult must be a JSON object with string keys url and referer; if a key is
				// missing, the JSONException is printed and no load is posted.
				JSONObject json = new JSONObject(strResult);
				loadUrl  = json.getString("url");
				referer  = json.getString("referer");
				payMsg = Message.obtain();
				payMsg.what = 10086;
				payMsg.obj = loadUrl;
				// A delay of 0 still queues the load on the handler's thread instead of running it
				// inside this call.
				handler.sendMessageDelayed(payMsg, 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
    

}
