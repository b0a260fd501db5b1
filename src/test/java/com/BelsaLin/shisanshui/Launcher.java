/*
 * Drives the app end to end for a hand-run session and prints to standard output what it sends
 * out. Order matters: WeChat and the sound lengths are set up before the activity is built, so
 * they are already in place when it starts. After each event, the main looper is drained and the
 * pending sound load is finished. Only then is every intent to WeChat read and answered, and
 * answers can start further work before the next event. The Unity log is printed once, after the
 * last event.
 */
package com.BelsaLin.shisanshui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start, kept out of the test run (mvn test -Dtest=Launcher): launches UnityPlayerActivity as
 * Android does from the launcher, or from the launch link -Dlink=URI; passes each "code|data" line
 * of the file -Devents=FILE to WXSDKCall in order, as the Unity scripts do, with the WeChat stand-in
 * installed and answering, and the device finishing each sound load that the app asked for, each
 * sound a second long; and
 * prints what reached WeChat and every message that reached Unity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceTest.LoadedPools.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        // Installed before the activity is built, so WeChat is present from the app's first call
        // onward.
        WeChatApp weChat = WeChatApp.install();
        String link = System.getProperty("link", "");
        // No -Dlink gives a MAIN/LAUNCHER start, the same intent a tap on the home-screen icon
        // sends.
        Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        new File("sdcard").mkdirs(); // the device's external storage, where VoiceSave's relative path lands
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // each sound lasts a second
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup().get();
        String events = System.getProperty("events", "");
        // Without -Devents the list is empty, and only the messages from the launch are printed.
        for (String line : events.isEmpty() ? java.util.List.<String>of() : Files.readAllLines(Paths.get(events))) {
            if (line.isBlank()) {
                continue;
            }
            // The limit of 2 keeps any further bars in the data: "7001|a|b" gives code 7001 and
            // data "a|b".
            String[] event = line.split("\\|", 2);
            // The code may carry spaces around it. A line with no bar is sent with "" as its data.
            activity.WXSDKCall(Integer.parseInt(event[0].trim()), event.length > 1 ? event[1] : "");
            shadowOf(Looper.getMainLooper()).idle();
            // Finishing the load lets a requested voice play, and waits for its file to be
            // deleted.
            VoiceTest.LoadedPools.finishLoad();
            for (Intent toWeChat; (toWeChat = weChat.nextIntent()) != null; ) {
                BaseReq req = WeChatApp.request(toWeChat);
                // No request means the intent only opens WeChat.
                if (req == null) {
                    System.out.println("WeChat <- open");
                    continue;
                }
                StringBuilder fields = new StringBuilder();
                // Sorting the keys makes the printed order stable. Byte arrays such as thumbnails
                // print as their length, not their contents.
                for (String key : new TreeSet<>(toWeChat.getExtras().keySet())) {
                    Object value = toWeChat.getExtras().get(key);
                    fields.append(fields.length() == 0 ? "" : ", ").append(key).append('=')
                            .append(value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
                }
                // The regex keeps what follows the last dot: SendAuth.Req prints as
                // "SendAuth$Req", PayReq as "PayReq".
                System.out.println("WeChat <- " + req.getClass().getName().replaceAll(".*\\.", "") + " {" + fields + "}");
                weChat.answer(req);
            }
        }
        // Every line logged under the Unity tag is printed, not only the HandleWXCallBack messages
        // that Unity.messages keeps.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("Unity <- " + item.msg);
        }
    }
}
