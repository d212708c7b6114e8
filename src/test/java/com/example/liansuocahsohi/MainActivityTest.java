/*
 * Exercises MainActivity's bottom tabs, its scan entry, the location lookup at startup and an
 * expired login, driving the UI with performClick on top of AppTestCase helpers. A Geocoder shadow
 * is applied only to the test configured with it and reports every position as 杭州市. The @After
 * hook puts back the App static fields that the location test fills, so later tests start from 全国
 * and zero coordinates. Tests wait on conditions before asserting because lists and tab views
 * appear only after asynchronous work.
 */
package com.example.liansuocahsohi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.liansuocahsohi.ui.logion.logion_mian;
import com.example.liansuocahsohi.ui.person.Activity_Wdqb;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class MainActivityTest extends AppTestCase {

    /** The device's geocoder: every position lies in 杭州市. */
    @Implements(Geocoder.class)
    public static class HangzhouGeocoder {
        /**
         * Replaces Geocoder.getFromLocation whatever the coordinates or max count: it always
         * returns one Address whose locality is 杭州市, so the city name comes only from this shadow.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("杭州市");
            return Collections.singletonList(address);
        }
    }

    /**
     * App's static fields outlive an activity, so without this reset a located city or code from
     * one test would carry into the next test run in the same JVM.
     */
    @After
    public void resetApp() {
        App.cityName = "全国";
        App.lat = 0;
        App.lon = 0;
        App.Shi_code = "";
    }

    @Test
    public void tabsRecreateTheirViewsAndNearbyKeepsTwoDistanceOptions() {
        MainActivity main = start(MainActivity.class);
        View search = main.findViewById(R.id.relat_serch);
        RecyclerView shops = main.findViewById(R.id.recy_all);
        // The shop list fills asynchronously; waiting for a first row shows the home tab finished
        // loading before the test switches away.
        idleUntil(() -> shops.getAdapter().getItemCount() > 0);

        main.findViewById(R.id.tv_tab_fujin).performClick();
        idleUntil(() -> main.findViewById(R.id.relat_juli) != null);
        // The search bar's id is no longer found after the switch, so the home view was removed,
        // not just hidden.
        assertNull(main.findViewById(R.id.relat_serch));
        main.findViewById(R.id.tv_tab_person).performClick();
        idleUntil(() -> main.findViewById(R.id.relat_wdqb) != null);
        assertNull(main.findViewById(R.id.relat_juli));
        assertEquals("请登录", text(main.getWindow().getDecorView(), R.id.tv_phone));
        main.findViewById(R.id.tv_tab_home).performClick();
        idleUntil(() -> main.findViewById(R.id.relat_serch) != null);
        // Back on 首页 the search bar is a different View instance: the tab rebuilt its view instead
        // of reusing the first one.
        assertNotSame(search, main.findViewById(R.id.relat_serch));

        main.findViewById(R.id.tv_tab_fujin).performClick();
        idleUntil(() -> main.findViewById(R.id.relat_juli) != null);
        main.findViewById(R.id.relat_juli).performClick();
        // The distance chooser opens a PopupWindow; Robolectric's application shadow returns the
        // latest one, whose list holds the options.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView options = popup.getContentView().findViewById(R.id.recy_all);
        assertEquals(2, options.getAdapter().getItemCount());
    }

    @Test
    public void scanEntryWithoutAScannerSaysSo() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tv_tab_saoma).performClick();
        assertEquals("未找到扫码应用,请先安装扫码软件", toast());
        // No activity was started, so a missing scanner is reported by the toast alone.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    @Config(shadows = HangzhouGeocoder.class)
    public void locationFillsAppAndTheHomeListIsNearby() {
        // Permission and a last known GPS fix are set before the activity starts, because the
        // activity reads the location while starting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.16);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainActivity main = start(MainActivity.class);
        assertEquals(30.25, App.lat, 1e-9);
        assertEquals(120.16, App.lon, 1e-9);
        assertEquals("杭州市", App.cityName);
        // Only the locality name comes from the shadow; this code is the value the app pairs with
        // 杭州市.
        assertEquals("330100", App.Shi_code);
        assertEquals("杭州市", text(main.getWindow().getDecorView(), R.id.tv_city));
        RecyclerView shops = main.findViewById(R.id.recy_all);
        idleUntil(() -> shops.getAdapter().getItemCount() > 0);
        // the seed's seven Hangzhou shops, each a few km away
        assertEquals(7, shops.getAdapter().getItemCount());
        // Reads tv_juli of each row; every holder must already be laid out, or
        // findViewHolderForAdapterPosition returns null.
        for (int i = 0; i < 7; i++) {
            String distance = ((TextView) shops.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.tv_juli)).getText().toString();
            // Strips every character except digits and dots, so a distance with a unit such as km
            // becomes a bare number; the raw text serves as the failure message.
            assertTrue(distance, Double.parseDouble(distance.replaceAll("[^0-9.]", "")) < 10);
        }
    }

    @Test
    public void expiredLoginEndsAtTheLoginScreen() {
        // A uid and a token in the isloading preferences make the app treat the user as logged in,
        // and this token makes the wallet's request come back as an expired login.
        stored().edit().putString("uid", "1").putString("token", "stale").commit();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tv_tab_person).performClick();
        idleUntil(() -> main.findViewById(R.id.relat_wdqb) != null);
        main.findViewById(R.id.relat_wdqb).performClick();
        Activity_Wdqb wallet = follow(main, Activity_Wdqb.class);
        idleUntil(() -> "登录已失效,请重新登录".equals(toast()));
        // Both login keys are removed once the expired login is detected.
        assertNull(stored().getString("uid", null));
        assertNull(stored().getString("token", null));
        // The wallet screen, not MainActivity, starts the login screen.
        assertEquals(logion_mian.class.getName(),
                shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The same preferences file the app keeps its login in, used here both to seed it and to check
     * it.
     */
    private static SharedPreferences stored() {
        return context().getSharedPreferences("isloading", Context.MODE_PRIVATE);
    }
}
