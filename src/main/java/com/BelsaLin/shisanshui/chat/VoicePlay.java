/*
 * Plays a saved voice file once through a shared SoundPool, then tells Unity that playback
 * finished and deletes the file. Loading is asynchronous. When loading completes, the listener
 * starts the sound and unloads the sample. A background thread then measures the length with
 * MediaPlayer, sleeps for that long and sends the finish event.
 */
package com.BelsaLin.shisanshui.chat;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.BelsaLin.shisanshui.Constants;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class VoicePlay {
	private SoundPool mSoundPool;
	private static volatile VoicePlay instance;

	public static VoicePlay getInstance() {
		if (instance == null) {
			synchronized (VoicePlay.class) {
				if (instance == null) {
					instance = new VoicePlay();
				}
			}
		}
		return instance;
	}

	public void play(final String path, int priority, final String callback) {

		if (path == null)
			return;

		if (mSoundPool == null) {
			// Created once and reused by later calls until release sets it back to null.
			mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		}
		mSoundPool.load(path, priority);
		// The listener is replaced on every call and is pool-wide, so it handles whichever sample
		// finishes loading.
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, final int sampleId,
					int status) {
				mSoundPool.play(sampleId, 1, 1, 0, 0, 1);
				mSoundPool.unload(sampleId);
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						// 9001 means the message has finished playing, so it waits for the sound's length.
						MediaPlayer player = new MediaPlayer();
						try {
							player.setDataSource(path);
							player.prepare();
							Thread.sleep(player.getDuration());
						} catch (Exception e) {
							e.printStackTrace();
						}
						player.release();
						// Sent to the Unity object WXSDKManager's HandleWXCallBack method, even
						// when measuring the length threw.
						HandleWXCallBack(Constants.EVENT_PLAY_RECORD_FINISH + "|0");
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}

					}
				});
				t.start();
			}
		});

	}
	
	public void HandleWXCallBack( String data )
    {
        UnityPlayer.UnitySendMessage("WXSDKManager", "HandleWXCallBack", data);
    }

	public void release() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
	}

}
