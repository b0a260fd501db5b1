/*
 * Stand-in for the Tencent location SDK (see TencentLocationManager): one location fix with the
 * address parts that Android's Geocoder found for it.
 */
package com.tencent.map.geolocation;

public interface TencentLocation {
    double getLongitude();

    double getLatitude();

    float getAccuracy();

    String getProvider();

    String getAddress();

    String getProvince();

    String getCity();

    String getDistrict();

    String getTown();

    String getVillage();

    String getStreet();

    String getStreetNo();
}
