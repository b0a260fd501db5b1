/*
 * Keeps one microphone recording at a time in a fixed cache file, deleting the file once it has
 * been delivered to Unity or cancelled. A start always cancels any recording still open, so the
 * file name can be reused. A stop reads the file back as Base64 for Unity. Every path that ends a
 * recording goes through stopRecorder, which says whether there was a recording to end. The public
 * methods share the recorder and file fields, so they lock the instance.
 */
package com.BelsaLin.shisanshui.chat;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Base64;
import android.util.Log;

import com.BelsaLin.shisanshui.Constants;
import com.unity3d.player.UnityPlayer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Records the microphone into a file of the cache folder, one recording at a time. The timer's
 * volume poll reaches it from another thread, so the recorder is only touched under its lock.
 */
public class RecordTools
{
	/**
	 * One shared instance, so the record, stop and volume calls from different callers all reach
	 * the same recorder.
	 */
	private static RecordTools instance = null;
	private Context context;
	private MediaRecorder recorder = null;
	private File recordFile = null;

	public static synchronized RecordTools getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new RecordTools();
		}
		// The context is replaced on every call, so the cache folder used is that of the latest
		// caller.
		instance.context = context;
		return instance;
	}

	public synchronized void startRecoderd()
	{
		// Ends and deletes any earlier recording first, because the new one writes to the same
		// voice.m4a file. The lock is re-entrant, so calling the synchronized method here does not
		// block.
		cancleRecord();
		recordFile = new File(context.getCacheDir(), "voice.m4a");
		MediaRecorder mediaRecorder = new MediaRecorder();
		try
		{
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();
			// The field is set only after start succeeds, so a failed start leaves it null:
			// GetVolume then sends nothing and a stop returns "".
			recorder = mediaRecorder;
		}
		catch (IOException | RuntimeException e)
		{
			Log.i(Constants.TAG, "startRecoderd failed: " + e);
			mediaRecorder.release();
		}
	}

	/**
	 * Stops the recording and returns it as Base64, which is also sent to Unity as "7001|audio".
	 * With no recording under way it returns "" and sends nothing.
	 */
	public synchronized String stopRecordAndReturn()
	{
		if (!stopRecorder())
		{
			return "";
		}
		String audio = "";
		try (DataInputStream input = new DataInputStream(new FileInputStream(recordFile)))
		{
			// Sized from the file length, which assumes a recording under 2 GB because of the int
			// cast.
			byte[] bytes = new byte[(int) recordFile.length()];
			input.readFully(bytes);
			audio = Base64.encodeToString(bytes, Base64.NO_WRAP);
		}
		catch (IOException e)
		{
			Log.i(Constants.TAG, "stopRecordAndReturn failed: " + e);
		}
		// The file is deleted even when reading it failed, and Unity then gets "7001|" with empty
		// data.
		recordFile.delete();
		HandleWXCallBack(Constants.EVENT_END_RECORD + "|" + audio);
		return audio;
	}

	/**
	 * Sends the recorder's maximum amplitude since the last call as "10001|level", while recording.
	 */
	public synchronized void GetVolume()
	{
		if (recorder != null)
		{
			HandleWXCallBack(Constants.EVENT_GET_VOLUME_BACK + "|" + recorder.getMaxAmplitude());
		}
	}

	public synchronized void cancleRecord()
	{
		if (stopRecorder())
		{
			recordFile.delete();
		}
	}

	public void playRecoderd(String path, MediaPlayer.OnCompletionListener listener)
	{
		SoundPoolPlayer player = SoundPoolPlayer.create(path, 1);
		player.setOnCompletionListener(listener);
		player.play();
	}

	/**
	 * Returns true only when a recorder existed. The recorder is always released and cleared
	 * afterwards, even if stop throws, so the next start begins from a null recorder.
	 */
	private boolean stopRecorder()
	{
		if (recorder == null)
		{
			return false;
		}
		try
		{
			// MediaRecorder.stop throws a RuntimeException when it stops too soon after start,
			// with no data recorded, so the throw is logged rather than passed on.
			recorder.stop();
		}
		catch (RuntimeException e)
		{
			Log.i(Constants.TAG, "stop failed: " + e);
		}
		recorder.release();
		recorder = null;
		return true;
	}

	private void HandleWXCallBack(String data)
	{
		UnityPlayer.UnitySendMessage("WXSDKManager", "HandleWXCallBack", data);
	}
}
