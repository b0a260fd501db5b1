/*
 * Stand-in for the YiXin SDK, which no registry serves (see YXAPIFactory). A text to share.
 */
package im.yixin.sdk.api;

import android.os.Bundle;

public class YXTextMessageData implements YXMessage.YXMessageData {
    public String text;

    public void toBundle(Bundle fields) {
        fields.putString("text", text);
    }
}
