/*
 * Stand-in for the YiXin SDK, which no registry serves (see YXAPIFactory). A request to the YiXin app.
 */
package im.yixin.sdk.api;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    abstract void toBundle(Bundle fields);
}
