/*
 * Stand-in for the Tencent location SDK. The served SDK can't run off a device (its native library
 * is built for Android and its addresses come from Tencent's servers), so this one hands on to
 * Android's LocationManager for the fixes and to Android's Geocoder for the address parts.
 * requestLocationUpdates returns 0 once registered with an enabled GPS or network provider and 1
 * when neither can be used; each fix reaches the listener with error 0, or 1 when the geocoder
 * fails.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {
    private static TencentLocationManager instance;
    private final Context context;
    private final LocationManager locationManager;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new TencentLocationManager(application);
        }
        return instance;
    }

    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        LocationListener fixes = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                deliver(location, listener);
            }
        };
        boolean registered = false;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, request.interval, 0, fixes);
                    registered = true;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // this provider can't be used
            }
        }
        if (!registered) {
            return 1;
        }
        listeners.put(listener, fixes);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener fixes = listeners.remove(listener);
        if (fixes != null) {
            locationManager.removeUpdates(fixes);
        }
    }

    private void deliver(Location location, TencentLocationListener listener) {
        Address address = null;
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                address = found.get(0);
            }
        } catch (IOException e) {
            listener.onLocationChanged(new Fix(location, null), 1, e.getMessage());
            return;
        }
        listener.onLocationChanged(new Fix(location, address), 0, "OK");
    }

    private static class Fix implements TencentLocation {
        private final Location location;
        private final Address address;

        Fix(Location location, Address address) {
            this.location = location;
            this.address = address;
        }

        public double getLongitude() { return location.getLongitude(); }

        public double getLatitude() { return location.getLatitude(); }

        public float getAccuracy() { return location.getAccuracy(); }

        public String getProvider() { return location.getProvider(); }

        public String getAddress() { return address == null ? null : address.getAddressLine(0); }

        public String getProvince() { return address == null ? null : address.getAdminArea(); }

        public String getCity() { return address == null ? null : address.getLocality(); }

        public String getDistrict() { return address == null ? null : address.getSubLocality(); }

        /**
         * Town and village are always null in this stub, whereas the Tencent SDK fills them from
         * its own address lookup.
         */
        public String getTown() { return null; }

        public String getVillage() { return null; }

        public String getStreet() { return address == null ? null : address.getThoroughfare(); }

        public String getStreetNo() { return address == null ? null : address.getSubThoroughfare(); }
    }
}
