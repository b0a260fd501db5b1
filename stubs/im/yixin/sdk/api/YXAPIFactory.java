/*
 * Stand-in for the YiXin SDK, which no registry serves. The API it creates is registered and sees
 * the YiXin app when that app's package is installed, and hands each request's fields to the app
 * in an activity intent.
 */
package im.yixin.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class YXAPIFactory {
    public static final String YIXIN_PACKAGE = "im.yixin";

    public static IYXAPI createYXAPI(final Context context, final String appId) {
        return new IYXAPI() {
            public boolean registerApp() {
                return isYXAppInstalled();
            }

            public boolean isYXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(YIXIN_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public boolean sendRequest(BaseReq req) {
                if (!isYXAppInstalled()) {
                    return false;
                }
                Bundle fields = new Bundle();
                fields.putString("appId", appId);
                fields.putString("transaction", req.transaction);
                req.toBundle(fields);
                context.startActivity(new Intent(Intent.ACTION_SEND).setPackage(YIXIN_PACKAGE).putExtras(fields));
                return true;
            }
        };
    }
}
