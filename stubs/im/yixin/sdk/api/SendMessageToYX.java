/*
 * Stand-in for the YiXin SDK, which no registry serves (see YXAPIFactory). A share request.
 */
package im.yixin.sdk.api;

import android.os.Bundle;

public class SendMessageToYX {
    public static class Req extends BaseReq {
        public YXMessage message;
        public int scene;

        void toBundle(Bundle fields) {
            fields.putInt("scene", scene);
            fields.putString("title", message.title);
            fields.putString("description", message.description);
            fields.putByteArray("thumbData", message.thumbData);
            message.messageData.toBundle(fields);
        }
    }
}
