/*
 * Stand-in for the Tencent location SDK (see TencentLocationManager): the settings of a request.
 * The stand-in always looks up the full address and reads no direction sensor, so only the
 * interval is used.
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    long interval;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    /**
     * Ignored here, whereas the Tencent SDK limits a fix's detail to this level.
     */
    public TencentLocationRequest setRequestLevel(int requestLevel) {
        return this;
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setAllowDirection(boolean allowDirection) {
        return this;
    }
}
