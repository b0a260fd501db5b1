/*
 * Singleton handling the general events routed from WXSDKCall: start-up sync,
 * coordinate-to-address lookup and clipboard copy, with replies to Unity as "code|payload"
 * strings. InitOtherSdkManager must store the activity before GetAddress or CopyTextToClipboard
 * run, and the clipboard methods also read Constants.activity.
 */
package com.BelsaLin.shisanshui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.List;

public class OtherSDKManager 
{
	    private UnityPlayerActivity playerActivity;
	
		private static OtherSDKManager uniqueInstance = null;
		
		public void InitOtherSdkManager(UnityPlayerActivity activity)
		{
			playerActivity = activity ;
		}
		
		public static OtherSDKManager getInstance()
		{
			if (uniqueInstance == null) 
			{
				uniqueInstance = new OtherSDKManager();
			}
			
			return uniqueInstance;
		}			
	
		private OtherSDKManager()
		{
		}
				
		/**
		 * Codes other than Awake, 11001 and 13002 are ignored here, since every event also goes to
		 * the other managers.
		 */
		public void otherSDKCall(int eventType, String data)
		{
			switch (eventType) 
			{
			case Constants.Awake:
				callStart();
				break;	
			case Constants.EVENT_COORDINATES_TO_ADDRESS_Request:
				RequestTranslateCorToAddress(data);
				break;	
			case Constants.EVENT_COPY:
				Log.i(Constants.TAG, "copy!!!");
				CopyTextToClipboard(data);
			default:
				break;
			}
			
		}
		
		/**
		 * Sends any pending launch room id once and nulls it so a later Awake does not resend it,
		 * then pushes the clipboard text and the last stored location.
		 */
		private void callStart()
		{
			if (Constants.roomId != null)
			{
				HandleWXCallBack(Constants.Auto_Login + "|" + Constants.roomId);	
				Constants.roomId = null;
			}
			
			SendClipDataToUnity();
			LocateManager.getInstance().SendLocationToUnity();
		}
		
		public void HandleWXCallBack(String data)
		{
			UnityPlayer.UnitySendMessage("WXSDKManager", "HandleWXCallBack", data);
		}
		
		/**
		 * Turns "<longitude>_<latitude>", the order of 11000, into an address with Android's
		 * Geocoder and sends it as "11002|address", or "11002|未知" where the geocoder finds none.
		 */
		private void RequestTranslateCorToAddress(String corrodinates)
		{
			// Example: "113.25_23.13" gives two parts; a wrong part count is raised as
			// NumberFormatException so it shares the logging path of a number that can't be
			// parsed.
			String[] parts = corrodinates.split("_");
			try
			{
				if (parts.length != 2)
				{
					throw new NumberFormatException();
				}
				double longitude = Double.parseDouble(parts[0]);
				double latitude = Double.parseDouble(parts[1]);
				// GetAddress takes latitude first, the reverse of the incoming order.
				HandleWXCallBack(Constants.EVENT_COORDINATES_TO_ADDRESS_Back + "|" + GetAddress(latitude, longitude));
			}
			catch (NumberFormatException e)
			{
				Log.i(Constants.TAG, "RequestTranslateCorToAddress: not <longitude>_<latitude>: " + corrodinates);
			}
		}
		
		private String GetAddress(double latitude, double longitude)
		{
			try
			{
				// Asks for at most one result and uses its first address line; a null or empty
				// result, a missing line, or an IOException yields "未知".
				List<Address> found = new Geocoder(playerActivity).getFromLocation(latitude, longitude, 1);
				if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null)
				{
					return found.get(0).getAddressLine(0);
				}
			}
			catch (IOException e)
			{
				Log.i(Constants.TAG, "Geocoder failed: " + e.getMessage());
			}
			return "未知";
		}
		
		/**
		 * Reads the first clip item's text and sends "13003|text"; with no clip, no items, a null
		 * item or non-text content it returns without sending or clearing.
		 */
		public void SendClipDataToUnity()
		{
			Log.i(Constants.TAG, "SendClipDataToUnity");
			// Gets a handle to the clipboard service.
			ClipboardManager clipboardManager = (ClipboardManager) Constants.activity.getSystemService(Context.CLIPBOARD_SERVICE);
			// Gets the clipboard data from the clipboard
			ClipData clip = clipboardManager.getPrimaryClip();
	
			if (clip == null)
			{
				return;
			}
			
			if (clip.getItemCount() < 1) 
			{
				return;
			}
			
			String text = null; 
			
			ClipData.Item item = clip.getItemAt(0);
			if (item ==  null) 
			{
				return;
			}
				
			CharSequence pasteData = item.getText();
			if (pasteData != null)
			{  
				text = pasteData.toString(); 
				String sendMsg = Constants.EVENT_COPY_BACK + "|" + text;
				HandleWXCallBack(sendMsg);
				Log.i(Constants.TAG, sendMsg);
				//清空剪切板
				ClipData mClipData = ClipData.newPlainText("roomData", "");
				clipboardManager.setPrimaryClip(mClipData);
			}
		}
		
		
		public void CopyTextToClipboard(final String text)
		{
			Log.i(Constants.TAG, "CopyTextToClipboard ```="+text);
			
			// Posts the clipboard write to the UI thread through the activity; the text is stored
			// under the label "roomData".
			playerActivity.SetrunOnUiThread(new Runnable() {  
				@Override  
				public void run() {  
					Log.i(Constants.TAG, "CopyTextToClipboard ="+text);
					ClipboardManager clipboardManager = (ClipboardManager) Constants.activity.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData mClipData = ClipData.newPlainText("roomData", text);
					clipboardManager.setPrimaryClip(mClipData);
				}  
			});  
					
		}
}
