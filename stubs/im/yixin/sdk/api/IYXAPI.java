/*
 * Stand-in for the YiXin SDK, which no registry serves (see YXAPIFactory).
 */
package im.yixin.sdk.api;

public interface IYXAPI {
    boolean registerApp();

    boolean isYXAppInstalled();

    boolean sendRequest(BaseReq req);
}
