/*
 * Checks how the app turns device locations into Unity messages. The activity sends
 * "11000|longitude_latitude_address" once per resume, and "11002|address" for a coordinates
 * request. LocationModule, used on its own, sends "11000|longitude_latitude". Places stands in for
 * the geocoder through static fields that device() resets before each test, so every test sees an
 * enabled GPS and network provider, granted permissions and one full address. simulate delivers a
 * fix and drains the main looper, so the messages it causes are logged before the assertions.
 */
package com.BelsaLin.shisanshui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.BelsaLin.shisanshui.location.LocationModule;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.Places.class)
public class LocationTest {
    /**
     * The address line that every found address carries, and that the messages are expected to end
     * with.
     */
    private static final String PLACE = "广东省深圳市南山区科技路1号";
    private ShadowLocationManager locations;

    /** The device's geocoder: answers every look-up with the addresses a test sets, or fails. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static, because the shadow instance belongs to Robolectric; tests set these directly.
         */
        static List<Address> found;
        static IOException failure;
        /**
         * Not reset between tests; each test that reads it first causes a look-up.
         */
        static double[] asked;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
            // Stored as latitude then longitude, the geocoder's order, so a test can check that
            // the app swapped its longitude_latitude input.
            asked = new double[] {latitude, longitude};
            if (failure != null) {
                throw failure;
            }
            return found;
        }
    }

    static Address address(String province, String city, String district, String street, String number) {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
        address.setThoroughfare(street);
        address.setSubThoroughfare(number);
        address.setAddressLine(0, PLACE);
        return address;
    }

    /**
     * Takes longitude before latitude, matching the order in the app's messages.
     */
    private void simulate(String provider, double longitude, double latitude) {
        Location location = new Location(provider);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        locations.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void device() {
        // The location permissions are granted so that the app may request updates at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // By default a look-up finds one address with all five parts filled.
        Places.found = List.of(address("广东省", "深圳市", "南山区", "科技路", "1号"));
        Places.failure = null;
    }

    private ActivityController<UnityPlayerActivity> launch() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Clears what the launch itself sent, so only messages caused by the test remain.
        Unity.clear();
        return controller;
    }

    @Test
    public void resumeSendsOneFixWithItsAddress() {
        launch();
        simulate(LocationManager.GPS_PROVIDER, 113.9, 22.5);
        simulate(LocationManager.GPS_PROVIDER, 114.0, 22.6);
        // The second fix adds nothing: after one message, a resume sends no more until the next
        // resume.
        assertEquals(List.of("11000|113.9_22.5_" + PLACE), Unity.messages());
    }

    @Test
    public void aFailedFixResendsThePreviousOneAndFewerThanFivePartsAreUnknown() {
        ActivityController<UnityPlayerActivity> controller = launch();
        simulate(LocationManager.GPS_PROVIDER, 113.9, 22.5);
        // Pausing and resuming starts a new request, so the next fix counts again.
        controller.pause().resume();
        Places.failure = new IOException("offline");
        // The look-up for this fix fails, so the previous message "113.9_22.5_" + PLACE is sent
        // again rather than 100_20.
        simulate(LocationManager.GPS_PROVIDER, 100, 20);
        controller.pause().resume();
        Places.failure = null;
        // A district of "Unknown" leaves fewer than five usable parts, so the address is sent as
        // 未知 while the coordinates are kept.
        Places.found = List.of(address("广东省", "深圳市", "Unknown", "科技路", "1号"));
        simulate(LocationManager.GPS_PROVIDER, 114.0, 22.6);
        assertEquals(List.of("11000|113.9_22.5_" + PLACE, "11000|113.9_22.5_" + PLACE, "11000|114.0_22.6_未知"), Unity.messages());
    }

    @Test
    public void pauseStopsTheRequestAndAwakeResendsTheLastFix() {
        ActivityController<UnityPlayerActivity> controller = launch();
        simulate(LocationManager.NETWORK_PROVIDER, 113.9, 22.5);
        controller.pause();
        // Pausing removes every location listener.
        assertEquals(List.of(), locations.getLocationUpdateListeners());
        controller.get().WXSDKCall(Constants.Awake, "");
        // Awake resends the last fix, unchanged, even while updates are stopped.
        assertEquals(List.of("11000|113.9_22.5_" + PLACE, "11000|113.9_22.5_" + PLACE), Unity.messages());
    }

    @Test
    public void noEnabledProviderSendsNothing() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        launch();
        // The module is driven directly, with the location manager handed in, bypassing the
        // activity.
        LocationModule.getInstance().InjectData((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        LocationModule.getInstance().Execute("Locate", "", null);
        assertEquals(List.of(), locations.getLocationUpdateListeners());
        assertEquals(List.of(), Unity.messages());
    }

    @Test
    public void coordinatesTurnIntoAnAddress() {
        UnityPlayerActivity activity = launch().get();
        activity.WXSDKCall(Constants.EVENT_COORDINATES_TO_ADDRESS_Request, "113.9_22.5");
        // "113.9_22.5" is read as longitude 113.9 and latitude 22.5, so the geocoder is asked for
        // 22.5, 113.9; a delta of 0 requires exact values.
        assertArrayEquals(new double[] {22.5, 113.9}, Places.asked, 0);
        // From here on, a look-up finds no address.
        Places.found = List.of();
        activity.WXSDKCall(Constants.EVENT_COORDINATES_TO_ADDRESS_Request, "113.9_22.5");
        activity.WXSDKCall(Constants.EVENT_COORDINATES_TO_ADDRESS_Request, "east_north");
        activity.WXSDKCall(Constants.EVENT_COORDINATES_TO_ADDRESS_Request, "1_2_3");
        // No address found gives 未知. Non-numeric parts, or three parts instead of two, send
        // nothing at all.
        assertEquals(List.of("11002|" + PLACE, "11002|未知"), Unity.messages());
    }

    @Test
    public void locationModuleSendsEachFixAndStopsThatProvider() {
        LocationModule module = LocationModule.getInstance();
        module.InjectData((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        module.Execute("Locate", "", null);
        simulate(LocationManager.GPS_PROVIDER, 113.9, 22.5);
        // The module alone sends only the coordinates, with no address part.
        assertEquals(List.of("11000|113.9_22.5"), Unity.messages());
        assertEquals(List.of(), locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER));
        // Only the provider that delivered a fix is stopped; the network listener is still
        // registered.
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        module.Execute("UnLocate", "", null);
        // UnLocate removes the listeners of every provider.
        assertEquals(List.of(), locations.getLocationUpdateListeners());
    }
}
