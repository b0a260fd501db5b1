/*
 * Exposes voice chat operations as named commands on a module registered as "blyvoice", with one
 * inner Method class per command name. The recording commands each fetch RecordTools for
 * Constants.activity and call it directly. playAudio chains two helpers: VoiceSave decodes the
 * base64 argument into a temp file, and its callback passes that file to VoicePlay. The module is
 * a lazily created singleton, and getInstance never returns null.
 */
package com.BelsaLin.shisanshui.chat;

import android.util.Log;

import com.BelsaLin.shisanshui.Constants;
import com.BelsaLin.shisanshui.chat.base.Method;
import com.BelsaLin.shisanshui.chat.base.Module;

public class BlyVoiceModule extends Module
{
	private static final String TAG = BlyVoiceModule.class.getSimpleName();
	/**
	 * Stays null until the first getInstance call, which fills it under the class lock.
	 */
	private static BlyVoiceModule _voiceModule = null;

	public static BlyVoiceModule getInstance()
	{
		if (_voiceModule == null)
		{
			synchronized (BlyVoiceModule.class)
			{
				if (_voiceModule == null)
				{
					_voiceModule = new BlyVoiceModule();
				}
			}
		}
		return _voiceModule;
	}

	public BlyVoiceModule()
	{
		super("blyvoice");
		// Names are matched exactly as written, so "playRecoderd" and "GetVolume" must be sent
		// with this spelling and case.
		Register("startRecord", new StartRecord());
		Register("stopRecord", new StopRecord());
		Register("playAudio", new PlayAudio());
		Register("cancelRecord", new CancelRecord());
		Register("playRecoderd", new PlayRecoderd());
		Register("GetVolume",new GetVolume());
	}

	public class StartRecord implements Method
	{
		@Override
		public String Execute(String arg, String callBack)
		{
			RecordTools  recordTools = RecordTools.getInstance(Constants.activity);

			recordTools.startRecoderd();
			
			return "";
		}
	}

	public class StopRecord implements Method
	{
		@Override
		public String Execute(String arg, String callBack)
		{
			RecordTools  recordTools = RecordTools.getInstance(Constants.activity);

			// This is the only command whose return value is not a fixed empty string.
			String audio = recordTools.stopRecordAndReturn();
			
			return audio;
		}
	}

	public class PlayAudio implements Method
	{
		@Override
		public String Execute(String arg, final String callback)
		{
			Log.i("Unity","PlayAudio save");
			// Playback starts only inside this callback, and VoiceSave forwards only a
			// successfully written path, so a failed write plays nothing.
			VoiceSave.getInstance().save(arg, new Callback<String>(){
				@Override
				public void onCallback(String path)
				{	
					Log.i("path ----------", path);
					Log.i("Unity","PlayAudio");
					// Priority 1 is handed to SoundPool.load as the load priority.
					VoicePlay.getInstance().play(path, 1,callback);
				}

			});

			return "";
		}
	}

	public class PlayRecoderd implements Method
	{
		@Override
		public String Execute(String arg, String callBack)
		{
			RecordTools  recordTools = RecordTools.getInstance(Constants.activity);
			
			// The argument is passed through unchanged, with null as the second parameter.
			recordTools.playRecoderd(arg,null);
			
			return "";
		}
	}

	public class CancelRecord implements Method
	{
		@Override
		public String Execute(String arg, String callBack)
		{
			RecordTools  recordTools = RecordTools.getInstance(Constants.activity);
			
			recordTools.cancleRecord();
			
			return "";
		}
	}
	
	public class GetVolume implements Method
	{
		@Override
		public String Execute(String arg, String callBack)
		{
			RecordTools  recordTools = RecordTools.getInstance(Constants.activity);
			
			// The return value is always empty; the volume is not part of it.
			recordTools.GetVolume();
			
			return "";
		}
	}
}
