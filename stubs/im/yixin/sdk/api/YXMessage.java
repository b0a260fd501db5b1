/*
 * Stand-in for the YiXin SDK, which no registry serves (see YXAPIFactory). A shared message.
 */
package im.yixin.sdk.api;

import android.os.Bundle;

public class YXMessage {
    public interface YXMessageData {
        void toBundle(Bundle fields);
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public YXMessageData messageData;

    public YXMessage() {
    }

    public YXMessage(YXMessageData messageData) {
        this.messageData = messageData;
    }
}
