/*
 * Checks voice chat end to end: recording with volume reports, cancelling, and playing a received
 * voice clip. The Base64 reaches Unity as 7001 when recording ends, and 9001 is sent after
 * playback. LoadedPools replaces Robolectric's SoundPool so a test can finish the last load, which
 * Robolectric never does by itself. Each test starts from a fresh activity with the Unity log
 * cleared.
 */
package com.BelsaLin.shisanshui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.util.Base64;

import com.BelsaLin.shisanshui.chat.BlyVoiceModule;
import com.BelsaLin.shisanshui.chat.SoundPoolPlayer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceTest.LoadedPools.class)
public class VoiceTest {
    private UnityPlayerActivity activity;

    /** Robolectric's SoundPool, remembering the last file loaded and its pool, so that a test or the launcher can finish the load. */
    @Implements(SoundPool.class)
    public static class LoadedPools extends ShadowSoundPool {
        /**
         * Static, so that the static finishLoad can reach the last load; only the most recent load
         * is kept.
         */
        static SoundPool lastPool;
        static String lastPath;
        @RealObject private SoundPool pool;

        @Implementation
        protected int load(String path, int priority) {
            lastPool = pool;
            lastPath = path;
            // Calling super keeps Robolectric's own record of the load, which notifyPathLoaded and
            // wasPathPlayed rely on.
            return super.load(path, priority);
        }

        /** Finishes the last load that the app asked for, as a device does, then waits up to 2 s for the app to delete the file. */
        static void finishLoad() throws InterruptedException {
            if (lastPath != null) {
                File sound = new File(lastPath);
                shadowOf(lastPool).notifyPathLoaded(lastPath, true);
                // Cleared so that a second finishLoad, with no new load in between, does nothing.
                lastPath = null;
                // 100 waits of 20 ms make two seconds; after that it returns even if the file
                // still exists.
                for (int i = 0; i < 100 && sound.exists(); i++) {
                    Thread.sleep(20);
                }
            }
        }
    }

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Unity.clear();
    }

    @Test
    public void recordingSendsTheVolumeThenTheRecording() throws Exception {
        activity.WXSDKCall(Constants.EVENT_START_RECORD, "");
        assertTrue(Constants.isRecording);
        // The volume poll runs on another thread, so the test waits for its first report; the
        // level reads 0 here.
        assertTrue(Unity.waitFor("10001|0"));
        byte[] recorded = {1, 2, 3, 4};
        // The cache file is overwritten with known bytes, so the Base64 sent on stop can be
        // checked: {1, 2, 3, 4} encodes to "AQIDBA==".
        Files.write(new File(activity.getCacheDir(), "voice.m4a").toPath(), recorded);
        activity.WXSDKCall(Constants.EVENT_END_RECORD, "");
        assertFalse(Constants.isRecording);
        assertTrue(Unity.messages().contains("7001|" + Base64.encodeToString(recorded, Base64.NO_WRAP)));
    }

    @Test
    public void cancelDropsTheRecordingAndAStopWithoutOneSendsNothing() {
        BlyVoiceModule.getInstance().Execute("startRecord", "", null);
        BlyVoiceModule.getInstance().Execute("cancelRecord", "", null);
        // The cancel already ended the recording, so this stop finds none and sends no 7001.
        activity.WXSDKCall(Constants.EVENT_END_RECORD, "");
        for (String message : Unity.messages()) {
            assertFalse(message, message.startsWith("7001|"));
        }
    }

    @Test
    public void playedAudioSendsFinishedAndIsDeleted() throws Exception {
        new File("sdcard").mkdirs(); // the device's external storage, where VoiceSave's relative path lands
        // The clip arrives as Base64 of "voice"; the app saves it to a file, and the load records
        // its path.
        activity.WXSDKCall(Constants.EVENT_PLAY_RECORD, Base64.encodeToString("voice".getBytes(), Base64.NO_WRAP));
        File saved = new File(LoadedPools.lastPath);
        assertEquals("voice", new String(Files.readAllBytes(saved.toPath())));
        // Gives the saved file a length of one second, so the finish message comes only after
        // that.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        long start = System.currentTimeMillis();
        LoadedPools.finishLoad();
        assertTrue(shadowOf(LoadedPools.lastPool).wasPathPlayed(saved.getPath()));
        assertTrue(Unity.waitFor("9001|0"));
        // At least 1000 ms passed from finishing the load, so the finish waited for the sound's
        // length.
        assertTrue(System.currentTimeMillis() - start >= 1000);
        // The saved clip is deleted once it has played.
        assertFalse(saved.exists());
    }

    @Test
    public void modulePlaysARecordingFileAndKnowsOnlyItsMethodsAndAPausedPlayerResumes() throws Exception {
        File recording = File.createTempFile("voice", ".m4a");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()), new ShadowMediaPlayer.MediaInfo(300, 0));
        // playRecoderd answers "", unlike the null from an unknown name below.
        assertEquals("", BlyVoiceModule.getInstance().Execute("playRecoderd", recording.getPath(), null));
        assertEquals(recording.getPath(), LoadedPools.lastPath);
        LoadedPools.finishLoad();
        assertTrue(shadowOf(LoadedPools.lastPool).wasPathPlayed(recording.getPath()));
        assertNull(BlyVoiceModule.getInstance().Execute("noSuchMethod", "", null));
        SoundPoolPlayer player = SoundPoolPlayer.create(recording.getPath(), 1);
        player.play();
        LoadedPools.finishLoad();
        // Pausing and then playing again resumes the paused sound rather than stopping it.
        player.pause();
        player.play();
        assertTrue(player.isPlaying());
    }
}
