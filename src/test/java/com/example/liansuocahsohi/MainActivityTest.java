package com.example.liansuocahsohi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.liansuocahsohi.ui.Person_shezhi;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

public class MainActivityTest extends AppTestCase {
    private static final String SCAN = "com.google.zxing.client.android.SCAN";

    /** The device's geocoder: every position lies in 杭州市. */
    @Implements(Geocoder.class)
    public static class HangzhouGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("杭州市");
            return Collections.singletonList(address);
        }
    }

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
        idleUntil(() -> shops.getAdapter().getItemCount() > 0);

        main.findViewById(R.id.tv_tab_fujin).performClick();
        idleUntil(() -> main.findViewById(R.id.relat_juli) != null);
        assertNull(main.findViewById(R.id.relat_serch));
        main.findViewById(R.id.tv_tab_person).performClick();
        idleUntil(() -> main.findViewById(R.id.relat_wdqb) != null);
        assertNull(main.findViewById(R.id.relat_juli));
        assertEquals("请登录", text(main.getWindow().getDecorView(), R.id.tv_phone));
        main.findViewById(R.id.tv_tab_home).performClick();
        idleUntil(() -> main.findViewById(R.id.relat_serch) != null);
        assertNotSame(search, main.findViewById(R.id.relat_serch));

        main.findViewById(R.id.tv_tab_fujin).performClick();
        idleUntil(() -> main.findViewById(R.id.relat_juli) != null);
        main.findViewById(R.id.relat_juli).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView options = popup.getContentView().findViewById(R.id.recy_all);
        assertEquals(2, options.getAdapter().getItemCount());
    }

    @Test
    public void scanEntryOpensPayForTheScannedShop() throws Exception {
        login("13800000002", "123456");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tv_tab_saoma).performClick();
        assertEquals("未找到扫码应用,请先安装扫码软件", toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ComponentName scanner = new ComponentName("com.example.scanner", "com.example.scanner.Scan");
        ShadowPackageManager packages = shadowOf(context().getPackageManager());
        packages.addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter(SCAN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(scanner, filter);
        main.findViewById(R.id.tv_tab_saoma).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SCAN, scan.getAction());
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "2"));
        Saoma_pay pay = follow(main, Saoma_pay.class);
        idleUntil(() -> "西湖醋鱼坊".equals(text(pay.getWindow().getDecorView(), R.id.tv_name)));
    }

    @Test
    @Config(shadows = HangzhouGeocoder.class)
    public void locationFillsAppAndTheHomeListIsNearby() {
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
        assertEquals("330100", App.Shi_code);
        assertEquals("杭州市", text(main.getWindow().getDecorView(), R.id.tv_city));
        RecyclerView shops = main.findViewById(R.id.recy_all);
        idleUntil(() -> shops.getAdapter().getItemCount() > 0);
        // the seed's seven Hangzhou shops, each a few km away
        assertEquals(7, shops.getAdapter().getItemCount());
        for (int i = 0; i < 7; i++) {
            String distance = ((TextView) shops.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.tv_juli)).getText().toString();
            assertTrue(distance, Double.parseDouble(distance.replaceAll("[^0-9.]", "")) < 10);
        }
    }

    @Test
    public void logoutFromSettingsClosesMain() throws Exception {
        login("13800000002", "123456");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tv_tab_person).performClick();
        idleUntil(() -> main.findViewById(R.id.tv_phone) != null
                && "138****0002".equals(text(main.getWindow().getDecorView(), R.id.tv_phone)));
        main.findViewById(R.id.img_shezhi).performClick();
        Person_shezhi settings = follow(main, Person_shezhi.class);
        settings.findViewById(R.id.relat_tcdl).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录", text(confirm.getWindow().getDecorView(), R.id.tv_title));
        confirm.findViewById(R.id.btn_sure).performClick();
        assertTrue(main.isFinishing());
        assertEquals("", stored().getString("token", ""));
        assertEquals(logion_mian.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredLoginEndsAtTheLoginScreen() {
        stored().edit().putString("uid", "1").putString("token", "stale").commit();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tv_tab_person).performClick();
        idleUntil(() -> main.findViewById(R.id.relat_wdqb) != null);
        main.findViewById(R.id.relat_wdqb).performClick();
        Activity_Wdqb wallet = follow(main, Activity_Wdqb.class);
        idleUntil(() -> "登录已失效,请重新登录".equals(toast()));
        assertNull(stored().getString("uid", null));
        assertNull(stored().getString("token", null));
        assertEquals(logion_mian.class.getName(),
                shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    private static SharedPreferences stored() {
        return context().getSharedPreferences("isloading", Context.MODE_PRIVATE);
    }
}
