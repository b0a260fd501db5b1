/*
 * Plays one audio file through SoundPool and adds pause, resume, stop and a completion listener on
 * top of it. The sound's length is measured once with a MediaPlayer and capped at ten seconds. A
 * Handler runnable then fires the listener after the remaining time. The first play loads the file
 * asynchronously, starts it from the load callback and deletes the source file; later plays start
 * or resume the loaded sound. timeSinceStart accumulates the milliseconds played across pauses and
 * decides whether playIt starts a new stream or resumes the old one.
 */
package com.BelsaLin.shisanshui.chat;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class SoundPoolPlayer extends SoundPool {
    Context context;
    String path;
    int resId;
    int soundId;
    /**
     * Stays 0 until the first play, so pause and stop do nothing before then.
     */
    int streamId;
    boolean isPlaying = false;
    MediaPlayer.OnCompletionListener listener;
    boolean loaded = false;
    int priority = 1;
    MediaPlayer mMediaPlayer = null;

    /**
     * Runs when the scheduled end time arrives. It resets the played time so the next play starts
     * over, and it passes null to the listener in place of a MediaPlayer.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (isPlaying) {
                isPlaying = false;
                timeSinceStart = 0l;
                Log.d("debug", "ending..");
                if (listener != null)
                    listener.onCompletion(null);
            }
        }
    };

    Handler handler;

    public void pause() {
        if (streamId > 0) {
            endTime = System.currentTimeMillis();
            // Adds the time since the last start. For example, starting at 1000 ms and pausing at
            // 3500 ms adds 2500, so a later resume waits only for the duration minus the total
            // played.
            timeSinceStart += (endTime - startTime);
            super.pause(streamId);
            // Removing the pending runnable keeps the listener from firing while playback is
            // paused.
            if (handler != null)
                handler.removeCallbacks(runnable);
            isPlaying = false;
        }
    }

    public void stop() {
        if (streamId > 0) {
            // With the played time back at zero, the next play call starts a new stream instead of
            // resuming.
            timeSinceStart = 0l;
            super.stop(streamId);
            if (handler != null)
                handler.removeCallbacks(runnable);
            isPlaying = false;
        }
    }

    public void play() {
        if (!loaded)
            loadAndPlay();
        else
            playIt();
    }

    public static SoundPoolPlayer create(String path, int priority) {
        SoundPoolPlayer soundPool = new SoundPoolPlayer(10, AudioManager.STREAM_MUSIC, 5);
        soundPool.path = path;
        soundPool.priority = priority;

        return soundPool;
    }

    public SoundPoolPlayer(int maxStreams, int streamType, int srcQuality) {
        super(maxStreams, streamType, srcQuality);
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.listener = listener;
    }

    private void loadAndPlay() {
        // The duration is measured before loading because the load callback deletes the file at
        // path.
        duration = getSoundDuration(this.path);
        soundId = super.load(this.path, priority);
        // The listener marks the sound loaded, deletes the source file and then starts playback.
        super.setOnLoadCompleteListener(new OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool sp, int sampleId, int status) {
                loaded = true;
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                playIt();
            }
        });

    }

    long duration;
    long timeSinceStart = 0l;
    long startTime;
    long endTime;

    private void playIt() {
        // Blocks a second start while a stream is running, and any start before loading completes.
        if (loaded && !isPlaying) {
            Log.d("debug", "start playing..");
            if (timeSinceStart == 0l) {
                // Plays at full volume on both channels, with priority 1, no loop and normal rate.
                streamId = super.play(soundId, 1, 1, 1, 0, 1f);
            } else {
                super.resume(streamId);
            }

            startTime = System.currentTimeMillis();
            // A new Handler is bound to the calling thread's Looper. The delay is what remains of
            // the capped duration: 8000 ms with 3000 played gives 5000.
            handler = new Handler();
            handler.postDelayed(runnable, duration - timeSinceStart);
            isPlaying = true;
        }
    }

    private long getSoundDuration(String path) {
        mMediaPlayer = new MediaPlayer();
        int duration = 0;
        try {

            // reset runs on a separate thread that is joined at once, so the caller still waits
            // for it to finish.
            Thread t = new Thread() {
                @Override
                public void run() {
                    mMediaPlayer.reset();
                }
            };
            t.start();
            t.join();

            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();

        } catch (IllegalArgumentException e) {
            printError();
            e.printStackTrace();
        } catch (IllegalStateException e) {
            printError();
            e.printStackTrace();
        } catch (IOException e) {
            printError();
            e.printStackTrace();

        } catch (InterruptedException e) {
            printError();
            e.printStackTrace();
        }
        duration = mMediaPlayer.getDuration();
        playerRelease(mMediaPlayer);
        // The cap means a 25000 ms clip is treated as 10000, so the completion runnable fires at
        // ten seconds.
        if (duration > 1000 * 10) {
            duration = 1000 * 10;
        }

        Log.i("Unity", "duration=" + duration);
        return duration;
    }

    private void playerRelease(final MediaPlayer mPlayer) {
        if (mPlayer != null) {
            // Release runs on a thread that is not joined, so this method returns without waiting
            // for it.
            Thread t = new Thread() {
                @Override
                public void run() {
                    mPlayer.release();
                    Log.e("----------", "");
                }
            };
            t.start();
        }

    }

    private void printError() {
        Log.i("Unity", "printError");

    }

    @SuppressWarnings("unused")
	private long getSoundDuration(int resId) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, resId);
        int duration = mediaPlayer.getDuration();
        return duration;
    }
}
