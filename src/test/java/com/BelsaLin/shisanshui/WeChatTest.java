/*
 * Robolectric tests that drive UnityPlayerActivity.WXSDKCall with an event code and a JSON or
 * file-path payload, then check three things: the request the installed WeChatApp double captured,
 * the answer relayed back to Unity as "code|errCode" strings, and the intents or broadcasts the
 * activity started. Each test begins in launch, which installs WeChat before building the activity
 * and then empties Unity's message list. A test answers a captured request through weChat.answer
 * and then reads what reached Unity. The final test drives YiXinSDKManager against the YiXin stub,
 * whose requests arrive as started activities.
 */
package com.BelsaLin.shisanshui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    private WeChatApp weChat;
    private UnityPlayerActivity activity;

    @Before
    public void launch() throws Exception {
        // Must run before the activity is built: the test
        // withoutWeChatEveryEventIsDroppedUntilRefreshRegisterWX shows that an activity built
        // while the WeChat package is missing drops every event.
        weChat = WeChatApp.install();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Clears whatever reached Unity during setup, so tests such as the login test can compare
        // the whole message list against exactly the messages they caused.
        Unity.clear();
    }

    @Test
    public void loginSendsTheCodeToUnity() {
        // The JSON keys authScope and authState become the request's scope and state fields.
        activity.WXSDKCall(Constants.Login, "{\"authScope\":\"snsapi_userinfo\",\"authState\":\"s1\"}");
        SendAuth.Req req = (SendAuth.Req) weChat.nextRequest();
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("s1", req.state);
        BaseResp resp = weChat.answer(req);
        // The activity relays the answer as the login code 1001, a bar, and the auth code the
        // double generated.
        assertEquals(List.of("1001|" + ((SendAuth.Resp) resp).code), Unity.messages());
    }

    /**
     * A URL share with every key the share path reads; incompleteJsonSendsNothing shows that
     * leaving out shareImg drops the share entirely.
     */
    private static final String SHARE = "{\"title\":\"t\",\"des\":\"d\",\"url\":\"http://game/room\",\"shareImg\":\"\"}";

    @Test
    public void urlSharesCarryTheIconInTheirScene() {
        // Pairs of event code and expected scene: 2001 and 4001 go to scene 0, and 2002 goes to
        // scene 1, so 2002 should yield scene 1 and a last Unity message of "2002|0".
        int[][] codeAndScene = {{2001, 0}, {4001, 0}, {2002, 1}};
        for (int[] c : codeAndScene) {
            activity.WXSDKCall(c[0], SHARE);
            SendMessageToWX.Req req = (SendMessageToWX.Req) weChat.nextRequest();
            assertEquals(c[1], req.scene);
            assertEquals("t", req.message.title);
            assertEquals("d", req.message.description);
            assertEquals("http://game/room", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            // Every URL share carries a thumbnail 100 pixels wide, whatever the event code.
            assertEquals(100, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
            weChat.answer(req);
            // Messages pile up across loop rounds, so only the newest one belongs to this round's
            // answer.
            assertEquals(c[0] + "|0", Unity.messages().get(Unity.messages().size() - 1));
        }
    }

    /**
     * A 300 by 200 PNG temp file. Its width lets a test check that the shared image is sent
     * unscaled, and because it is not square, a 120 by 120 thumbnail shows that the thumbnail is
     * forced to a fixed square rather than scaled to keep the shape.
     */
    private static File image() throws Exception {
        File image = File.createTempFile("shot", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    @Test
    public void imageSharesCarryA120Thumbnail() throws Exception {
        File image = image();
        // Event code 3001 is expected in scene 0 and 3002 in scene 1.
        int[][] codeAndScene = {{3001, 0}, {3002, 1}};
        for (int[] c : codeAndScene) {
            activity.WXSDKCall(c[0], image.getPath());
            SendMessageToWX.Req req = (SendMessageToWX.Req) weChat.nextRequest();
            assertEquals(c[1], req.scene);
            byte[] sent = ((WXImageObject) req.message.mediaObject).imageData;
            assertEquals(300, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
            Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
            assertEquals(120, thumb.getWidth());
            assertEquals(120, thumb.getHeight());
        }
        // By default Robolectric decodes even unreadable paths into a bitmap; turning that off
        // makes the missing ".gone" file fail to decode, as it would on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        activity.WXSDKCall(3001, image.getPath() + ".gone");
        // A missing image produces no request at all.
        assertNull(weChat.nextRequest());
    }

    @Test
    public void payIsAnsweredUnpaid() {
        activity.WXSDKCall(Constants.WeixinPay, "{\"appId\":\"wx1\",\"partnerId\":\"p\",\"prePayId\":\"pp\",\"nonceStr\":\"n\",\"timeStamp\":\"123\",\"sign\":\"s\"}");
        PayReq req = (PayReq) weChat.nextRequest();
        // prePayId maps to prepayId, and packageValue is always "Sign=WXPay" because it comes from
        // no JSON key.
        assertEquals(List.of("wx1", "p", "pp", "n", "123", "Sign=WXPay", "s"),
                List.of(req.appId, req.partnerId, req.prepayId, req.nonceStr, req.timeStamp, req.packageValue, req.sign));
        weChat.answer(req);
        // The double answers a pay request with errCode -2, which the activity relays under code
        // 5001.
        assertEquals(List.of("5001|-2"), Unity.messages());
    }

    @Test
    public void incompleteJsonSendsNothing() {
        // Each call leaves out one key the handler needs: shareImg for the share, sign for the
        // pay, and authState for the login. A null from nextRequest proves none of the three was
        // sent.
        activity.WXSDKCall(Constants.FriendShare, "{\"title\":\"t\",\"des\":\"d\",\"url\":\"u\"}");
        activity.WXSDKCall(Constants.WeixinPay, "{\"appId\":\"wx1\",\"partnerId\":\"p\",\"prePayId\":\"pp\",\"nonceStr\":\"n\",\"timeStamp\":\"1\"}");
        activity.WXSDKCall(Constants.Login, "{\"authScope\":\"snsapi_userinfo\"}");
        assertNull(weChat.nextRequest());
    }

    @Test
    public void openWeChatStartsIt() {
        activity.WXSDKCall(Constants.EVENT_OPEN_WX, "");
        // An empty payload is enough to start WeChat, as seen by the double's next intent.
        assertNotNull(weChat.nextIntent());
    }

    @Test
    public void reRegisterRegistersTheAppIdAgain() {
        // The count is taken before the call because launch may already have sent registration
        // broadcasts; only the increase of exactly one is checked.
        int before = registrations();
        activity.WXSDKCall(Constants.EVENT_RE_REGISTAPPID, "");
        assertEquals(before + 1, registrations());
    }

    /**
     * Counts every broadcast the application has sent so far whose action ends in
     * ACTION_HANDLE_APP_REGISTER.
     */
    private int registrations() {
        int count = 0;
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if (intent.getAction().endsWith("ACTION_HANDLE_APP_REGISTER")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void withoutWeChatEveryEventIsDroppedUntilRefreshRegisterWX() throws Exception {
        shadowOf(activity.getPackageManager()).removePackage(WeChatApp.PACKAGE);
        // The activity is rebuilt after the package is removed so that it starts up without
        // WeChat, and the message list is cleared again.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Unity.clear();
        activity.WXSDKCall(Constants.Login, "{\"authScope\":\"a\",\"authState\":\"s\"}");
        activity.WXSDKCall(Constants.WeixinPay, "{\"appId\":\"wx1\",\"partnerId\":\"p\",\"prePayId\":\"pp\",\"nonceStr\":\"n\",\"timeStamp\":\"1\",\"sign\":\"s\"}");
        activity.WXSDKCall(Constants.EVENT_OPEN_WX, "");
        assertNull(weChat.nextIntent());
        // Dropped events send nothing to Unity, not even an error code.
        assertEquals(List.of(), Unity.messages());

        weChat = WeChatApp.install();
        // After WeChat is reinstalled, RefreshRegisterWX alone lets the existing activity handle
        // events again, with no rebuild.
        WeiXinSDKManager.getInstance().RefreshRegisterWX("wx1234");
        activity.WXSDKCall(Constants.Login, "{\"authScope\":\"a\",\"authState\":\"s\"}");
        assertEquals("s", ((SendAuth.Req) weChat.nextRequest()).state);
    }

    @Test
    public void yiXinGetsLoginAndShares() throws Exception {
        PackageInfo yiXin = new PackageInfo();
        yiXin.packageName = "im.yixin";
        // An installed package named im.yixin is all that the YiXin stub's isYXAppInstalled checks
        // for.
        shadowOf(activity.getPackageManager()).installPackage(yiXin);
        File image = image();
        YiXinSDKManager.getInstance().RegisterAppID(activity);
        YiXinSDKManager yx = YiXinSDKManager.getInstance();
        yx.YiXinSDKCall(Constants.Login, "{\"authScope\":\"a\",\"authState\":\"s9\"}");
        assertEquals("s9", nextYiXinIntent().getStringExtra("state"));
        yx.YiXinSDKCall(Constants.FriendShare, SHARE);
        Intent share = nextYiXinIntent();
        // The URL share's fields arrive as intent extras, with FriendShare in scene 0; CircleShare
        // then uses scene 1.
        assertEquals(List.of("t", "d", "http://game/room", 0), List.of(share.getStringExtra("title"),
                share.getStringExtra("description"), share.getStringExtra("webPageUrl"), share.getIntExtra("scene", -1)));
        yx.YiXinSDKCall(Constants.CircleShare, SHARE);
        assertEquals(1, nextYiXinIntent().getIntExtra("scene", -1));
        yx.YiXinSDKCall(Constants.GameFriendShare, image.getPath());
        Intent img = nextYiXinIntent();
        assertEquals(0, img.getIntExtra("scene", -1));
        assertNotNull(img.getByteArrayExtra("imageData"));
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        yx.YiXinSDKCall(Constants.GameFriendShare, image.getPath() + ".gone");
        // The next intent has scene 1, which belongs to GameCircleShare, so the failed ".gone"
        // call started nothing; otherwise that call's scene 0 intent would come first.
        yx.YiXinSDKCall(Constants.GameCircleShare, image.getPath());
        assertEquals(1, nextYiXinIntent().getIntExtra("scene", -1));
    }

    private Intent nextYiXinIntent() {
        // getNextStartedActivity gives null when nothing was started, so getPackage then throws
        // and fails the test, just as the assertion fails for an intent aimed at another package.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("im.yixin", intent.getPackage());
        return intent;
    }
}
