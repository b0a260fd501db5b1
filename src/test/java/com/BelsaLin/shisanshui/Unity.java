package com.BelsaLin.shisanshui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** What reached the game: the messages to WXSDKManager.HandleWXCallBack that the Unity stand-in logged. */
final class Unity {
    /**
     * Only log lines with this prefix are HandleWXCallBack messages; other Unity calls are
     * skipped.
     */
    private static final String PREFIX = "WXSDKManager.HandleWXCallBack: ";

    static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(PREFIX)) {
                // Keeps the part after the prefix, e.g. "10001|0".
                messages.add(item.msg.substring(PREFIX.length()));
            }
        }
        return messages;
    }

    static void clear() {
        ShadowLog.clear();
    }

    /** Waits up to five seconds for a message from another thread, running the main looper meanwhile. */
    static boolean waitFor(String message) throws InterruptedException {
        // 100 rounds of 50 ms make five seconds. Idling each round delivers messages that the
        // other thread posts to the main looper.
        for (int i = 0; i < 100 && !messages().contains(message); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked once more, so a message arriving during the last sleep still counts.
        return messages().contains(message);
    }
}
