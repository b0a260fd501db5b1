/*
 * Runs UnityPlayerActivity under Robolectric and checks, through the messages logged for Unity,
 * how it reacts to launch links, Awake, the clipboard, battery and network changes, low memory,
 * media scans, toasts and the web payment page. Each test builds a fresh activity with launch.
 * Tests drain the main looper with idle wherever the activity posts work to it. They clear the
 * Unity log when only later messages matter.
 */
package com.BelsaLin.shisanshui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Toast;

import com.BelsaLin.shisanshui.webView.JSBridge;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void noPendingRoom() {
        // The pending room id is static, so it is cleared before each test; otherwise a link from
        // an earlier test would still be waiting when the next one starts.
        Constants.roomId = null;
    }

    private void launch(String link) {
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setup runs create, start, postCreate, resume and visible, so messages sent on resume are
        // already logged when launch returns.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
        activity = controller.get();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, such as work handed over by runOnUiThread or a
        // Handler, before the test looks at the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchLinkSendsTheRoomIdOnce() {
        launch("shisanshui://123456");
        assertEquals(List.of("1000|123456"), Unity.messages());
        // A second resume does not repeat "1000|123456", so the id is sent once per link.
        controller.pause().resume();
        assertEquals(List.of("1000|123456"), Unity.messages());
    }

    @Test
    public void newLinkSendsItsOwnId() {
        launch("shisanshui://123456");
        // The new link arrives while paused, and its id is sent on the following resume, after the
        // first one.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("shisanshui://654321"))).resume();
        assertEquals(List.of("1000|123456", "1000|654321"), Unity.messages());
    }

    @Test
    public void awakeSendsThePendingIdOnceThenClipboardAndLocation() {
        launch("shisanshui://123456");
        clipboard().setPrimaryClip(ClipData.newPlainText("roomData", "room 7"));
        // Drops the launch messages so that the list holds only what Awake sends.
        Unity.clear();
        activity.WXSDKCall(Constants.Awake, "");
        List<String> sent = Unity.messages();
        // The order is: the pending room id, then the clipboard text under 13003, then a location
        // message under 11000.
        assertEquals(List.of("1000|123456", "13003|room 7"), sent.subList(0, 2));
        assertTrue(sent.get(2).startsWith("11000|"));
        Unity.clear();
        activity.WXSDKCall(Constants.Awake, "");
        // The room id was used up by the first Awake, so the second one starts with something
        // else.
        assertFalse(Unity.messages().get(0).startsWith("1000|"));
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void copiedTextReachesUnityOnResumeOnce() {
        launch(null);
        assertEquals(List.of(), Unity.messages());
        activity.WXSDKCall(Constants.EVENT_COPY, "room 88");
        // The copied text reaches the clipboard only after the main looper runs.
        idle();
        assertEquals("room 88", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        controller.pause().resume();
        assertEquals(List.of("13003|room 88"), Unity.messages());
        // After the text is sent, the clipboard is set to "", so the next resume does not send it
        // again.
        assertEquals("", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void batteryLevelFollowsTheBroadcast() {
        launch(null);
        // Before any battery broadcast, the level reads 50.
        assertEquals(50, activity.getBatteryLevel());
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        idle();
        // The level is a percentage of the scale: 45 of 50 gives 45 * 100 / 50 = 90.
        assertEquals(90, activity.getBatteryLevel());
    }

    @Test
    public void netLevelFollowsTheActiveNetwork() {
        launch(null);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network, the level is "0".
        assertEquals("0", activity.getNetLevel());

        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Each pair is a Wi-Fi RSSI in dBm and the bar level expected from it, stepping from 4
        // bars at -45 down to 0 at -101.
        int[][] rssiAndLevel = {{-45, 4}, {-65, 3}, {-75, 2}, {-90, 1}, {-101, 0}};
        for (int[] r : rssiAndLevel) {
            shadowOf(wifi).setRssi(r[0]);
            // The message names the RSSI, so a failure shows which pair went wrong.
            assertEquals("rssi " + r[0], "" + r[1], activity.getNetLevel());
        }

        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(new FiveBars());
        // The signal strength reaches the activity through a listener run on the main looper,
        // hence the idle before reading.
        idle();
        // A reported level of 5 reads back as "4".
        assertEquals("4", activity.getNetLevel());
    }

    private static NetworkInfo network(int type) {
        // A connected, available NetworkInfo of the given connection type, with subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    /**
     * A SignalStrength that reports level 5 whatever its fields hold.
     */
    static class FiveBars extends SignalStrength {
        @Override
        public int getLevel() {
            return 5;
        }
    }

    @Test
    public void trimMemoryScanFileAndToast() {
        launch(null);
        activity.onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // A running-low trim sends 15002 with a single space as its data.
        assertEquals(List.of("15002| "), Unity.messages());
        activity.scanFile("/sdcard/shot.png");
        // scanFile broadcasts a media-scanner intent whose data is the file: URI of the path.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.parse("file:///sdcard/shot.png"), scan.getData());
        activity.ShowMessage("hello", Toast.LENGTH_SHORT);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    private WebView webPay(String url) {
        // Sends the pay request as JSON with the page URL and a referer, then runs the main looper
        // so the page gets added; the page is the view with id 2.
        activity.WXSDKCall(Constants.EVENT_WEBH5PAY, "{\"url\":\"" + url + "\",\"referer\":\"http://game/\"}");
        idle();
        return activity.findViewById(2);
    }

    @Test
    public void webPayShowsThePageUntilResume() {
        launch(null);
        WebView page = webPay("http://pay/1");
        assertEquals("http://pay/1", shadowOf(page).getLastLoadedUrl());
        assertEquals("http://game/", shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(shadowOf(page).getJavascriptInterface("JSBridge") instanceof JSBridge);
        // A second request while a page is open returns that same page and does not load the new
        // URL.
        assertSame(page, webPay("http://pay/2"));
        assertEquals("http://pay/1", shadowOf(page).getLastLoadedUrl());

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=1"));
        Intent pay = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", pay.getDataString());

        controller.pause().resume();
        // The next resume removes the page.
        assertNull(activity.findViewById(2));
    }

    @Test
    public void webPayConfirmsAlertsClosesOnWindowCloseAndNeedsAReferer() {
        launch(null);
        WebView page = webPay("http://pay/1");
        boolean[] confirmed = {false};
        // The JsResult listener stores the result of the alert, so confirmed shows whether the
        // page's alert was confirmed.
        assertTrue(shadowOf(page).getWebChromeClient().onJsAlert(page, "http://pay/1", "paid", new JsResult(r -> confirmed[0] = r.getResult())));
        assertTrue(confirmed[0]);
        shadowOf(page).getWebChromeClient().onCloseWindow(page);
        assertNull(activity.findViewById(2));
        // A request without a referer opens no page.
        activity.WXSDKCall(Constants.EVENT_WEBH5PAY, "{\"url\":\"http://pay/3\"}");
        idle();
        assertNull(activity.findViewById(2));
    }
}
