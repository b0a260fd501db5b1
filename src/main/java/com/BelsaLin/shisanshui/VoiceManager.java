/*
 * Singleton that turns record events into BlyVoiceModule commands. Start sets
 * Constants.isRecording, starts recording and schedules MyTask every 1000 ms from now; end clears
 * the flag and stops; play passes the event data through.
 */
package com.BelsaLin.shisanshui;

import com.BelsaLin.shisanshui.Timer.MyTask;
import com.BelsaLin.shisanshui.chat.BlyVoiceModule;

import java.util.Timer;

public class VoiceManager {
	
	
	private BlyVoiceModule voiceModule;
	
	private Timer timer = null;
	
	private static VoiceManager uniqueInstance = null;
	
	public static VoiceManager getInstance()
	{
		if (uniqueInstance == null) 
		{
			uniqueInstance = new VoiceManager();
		}
			
		return uniqueInstance;
	}			

	private VoiceManager()
	{
	}
		
	public void VoiceSDKCall(int eventType,String data )
	{
		// Fetched on every call, so StartRecord, StopRecord, PlayAudio and GetVolume do nothing if
		// called directly before any VoiceSDKCall.
		voiceModule =  BlyVoiceModule.getInstance();
		
		switch (eventType) 
		{
		case Constants.EVENT_START_RECORD:
			Constants.isRecording = true;
			StartRecord();
			DownCount();
			break;
		case Constants.EVENT_END_RECORD:
			Constants.isRecording = false;
			StopRecord();
			break;
		case Constants.EVENT_PLAY_RECORD:
			PlayAudio(data);
			break;
		default:
			break;
		}
	}
	
	public void StartRecord()
	{
		if (voiceModule != null) 
		{
			voiceModule.Execute("startRecord", "" , null);
		}
	}
	
	/**
	 * Returns the module's result, or "" when no module is held; VoiceSDKCall discards it.
	 */
	public String StopRecord()
	{
        String result = "";
        if (voiceModule != null) 
        {
        	result =  voiceModule.Execute("stopRecord", "" , null);
		}
        
        return result;     
	}
	
	public void PlayAudio(String message)
	{
        if (voiceModule != null) 
        {
        	voiceModule.Execute("playAudio", message , null);
		} 
	}
	
	public void GetVolume()
	{
        if (voiceModule != null) 
        {
        	voiceModule.Execute("GetVolume", "" , null);
		} 
	}
	
	public void DownCount()
	{
		if (timer == null) 
		{
			timer = new Timer();
		}
		MyTask myTask=new MyTask();
		// One Timer is reused, and each call adds a new MyTask that starts at once and repeats
		// every 1000 ms.
		timer.schedule(myTask, 0,1000);
	}
}
