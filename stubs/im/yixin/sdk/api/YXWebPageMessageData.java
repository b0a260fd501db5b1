/*
 * Stand-in for the YiXin SDK, which no registry serves (see YXAPIFactory). A web page to share.
 */
package im.yixin.sdk.api;

import android.os.Bundle;

public class YXWebPageMessageData implements YXMessage.YXMessageData {
    public String webPageUrl;

    public void toBundle(Bundle fields) {
        fields.putString("webPageUrl", webPageUrl);
    }
}
