/*
 * Plays the WeChat side for the tests and the launcher: install registers the package once,
 * nextIntent takes what the app started toward WeChat, request turns an intent back into the SDK's
 * request object, and answer delivers a matching response into the app. nextIntent consumes the
 * started-activity queue, so intents it skips are gone for good. The only per-instance state is
 * payResult, which answer reads for payments. Requests are answered in the order the launcher
 * reads them.
 */
package com.BelsaLin.shisanshui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.BelsaLin.shisanshui.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the WeChat app, for the tests and the start. It installs package com.tencent.mm
 * signed as the real SDK expects, reads the requests that the SDK starts it with, and answers them
 * through the SDK's own channel into WXEntryActivity. As a billing stand-in it answers a payment
 * unpaid (-2) unless a test sets payResult.
 */
public class WeChatApp {
    public static final String PACKAGE = "com.tencent.mm";
    /**
     * The default answer to a payment is "user cancelled", so a payment only succeeds where a test
     * sets 0.
     */
    public int payResult = BaseResp.ErrCode.ERR_USER_CANCEL;
    private final Application app = RuntimeEnvironment.getApplication();

    public static WeChatApp install() throws Exception {
        // The signature constant is read by reflection from the SDK itself, so the installed
        // package always carries the value the SDK checks against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        // Names a pay entry class inside the package in its metadata.
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PACKAGE + ".Pay");
        WeChatApp weChat = new WeChatApp();
        shadowOf(weChat.app.getPackageManager()).installPackage(info);
        // A launcher activity with a MAIN/LAUNCHER filter lets an intent that only opens WeChat
        // resolve to the package.
        ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".Launcher");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(weChat.app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(weChat.app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        return weChat;
    }

    /** The next activity intent started for WeChat, skipping others; null when there is none. */
    public Intent nextIntent() {
        // Each started intent is taken off the queue, so non-WeChat intents passed over here
        // cannot be read later.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            // An explicit component names the package; otherwise the intent's package is used.
            String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
            if (PACKAGE.equals(pkg)) {
                return intent;
            }
        }
        return null;
    }

    /** The next request that reached WeChat, as the SDK's request object; null when there is none. */
    public BaseReq nextRequest() {
        return request(nextIntent());
    }

    /** The request that an intent to WeChat carries; null when it carries none (WeChat is only opened). */
    public static BaseReq request(Intent intent) {
        BaseReq req;
        // A null intent or no extras counts as command 0, which falls to the default branch and
        // gives null.
        switch (intent == null || intent.getExtras() == null ? 0 : intent.getExtras().getInt("_wxapi_command_type")) {
            case ConstantsAPI.COMMAND_SENDAUTH: req = new SendAuth.Req(); break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: req = new SendMessageToWX.Req(); break;
            case ConstantsAPI.COMMAND_PAY_BY_WX: req = new PayReq(); break;
            default: return null;
        }
        // Fills the request's fields from the extras the SDK wrote.
        req.fromBundle(intent.getExtras());
        return req;
    }

    /** Answers the request as WeChat does, into the app's WXEntryActivity; returns the answer. */
    public BaseResp answer(BaseReq req) {
        BaseResp resp;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp login = new SendAuth.Resp();
            // A random login code: a UUID without its four hyphens, 32 hex characters.
            login.code = UUID.randomUUID().toString().replace("-", "");
            // The state is echoed, so the app can match the answer to its login request.
            login.state = ((SendAuth.Req) req).state;
            resp = login;
        } else if (req instanceof PayReq) {
            resp = new PayResp();
            resp.errCode = payResult;
        } else {
            // Any other request gets a share response with its default error code.
            resp = new SendMessageToWX.Resp();
        }
        // The transaction is copied, so the app can tell which request this answers.
        resp.transaction = req.transaction;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.content = "weixin://sendresp?appid=" + Constants.APP_ID;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The SDK starts the app's entry activity; the intent is taken from the queue below rather
        // than run.
        MMessageActV2.send(app, args);
        Intent entry = shadowOf(app).getNextStartedActivity();
        entry.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // Only create runs, which is where WXEntryActivity handles the response it was started
        // with.
        Robolectric.buildActivity(WXEntryActivity.class, entry).create();
        return resp;
    }
}
