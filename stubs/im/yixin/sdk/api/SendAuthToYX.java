/*
 * Stand-in for the YiXin SDK, which no registry serves (see YXAPIFactory). A login request.
 */
package im.yixin.sdk.api;

import android.os.Bundle;

public class SendAuthToYX {
    public static class Req extends BaseReq {
        public String state;

        void toBundle(Bundle fields) {
            fields.putString("state", state);
        }
    }
}
