/*
 * Runs the main screen: three tab fragments share one container, a scan button passes a scanned
 * shop id on to Saoma_pay, and the device's last known position is written once into App's static
 * fields. onCreate registers on EventBus, fills the location, wires the labels and then shows the
 * saved or first tab. showTab adds each fragment once under its tag and afterwards only attaches
 * or detaches it, so one instance per tab survives switches and recreation. The activity closes
 * itself when the logout event arrives.
 */
package com.example.liansuocahsohi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.liansuocahsohi.bean.EventLoging;
import com.example.liansuocahsohi.fragment.Fujin_Fragment;
import com.example.liansuocahsohi.fragment.Home_Fragment;
import com.example.liansuocahsohi.fragment.Person_Fragment;
import com.example.liansuocahsohi.uitls.GetJsonDataUtil;
import com.example.liansuocahsohi.uitls.LogUtil;
import com.example.liansuocahsohi.uitls.ToastUtils;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main screen: the home, nearby and person tabs, the scan-to-pay entry, the device's location
 * into App, and the logout notice.
 */
public class MainActivity extends AppCompatActivity {
    // Request code of the scanner's answer.
    private static final int REQUEST_SCAN = 100;
    /**
     * Tags by tab index; the order must match newFragment and the tabs array, since showTab uses
     * one index for all three. Tagged fragments come back after recreation, so findFragmentByTag
     * finds them and nothing is added twice.
     */
    private static final String[] TAGS = {"home", "fujin", "person"};

    private TextView tv_tab_home, tv_tab_fujin, tv_tab_saoma, tv_tab_person;
    private TextView[] tabs;
    /**
     * Shown tab, 0 to 2; saved under "tab" so a rotation returns to it.
     */
    private int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // EventBus throws when one subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The location is filled before the first tab is shown, because the tabs read App's
        // fields when they build their requests.
        initLocation();
        findId();
        btn();
        // A bundle means recreation: the fragments already exist, so showTab attaches the saved
        // tab rather than adding a new one.
        if (savedInstanceState != null) {
            current = savedInstanceState.getInt("tab", 0);
        }
        showTab(current);
    }

    private void findId() {
        tv_tab_home = findViewById(R.id.tv_tab_home);
        tv_tab_fujin = findViewById(R.id.tv_tab_fujin);
        tv_tab_saoma = findViewById(R.id.tv_tab_saoma);
        tv_tab_person = findViewById(R.id.tv_tab_person);
        // Same order as TAGS so tabs[i] labels fragment i; the scan label is not a tab and is
        // never recolored.
        tabs = new TextView[]{tv_tab_home, tv_tab_fujin, tv_tab_person};
    }

    private void btn() {
        tv_tab_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(0);
            }
        });
        tv_tab_fujin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1);
            }
        });
        tv_tab_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(2);
            }
        });
        tv_tab_saoma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
    }

    /**
     * Shows a tab: its fragment is added the first time and attached later, the others are
     * detached, so a tab's view is created again each time it is shown.
     */
    private void showTab(int index) {
        current = index;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Example: showTab(1) from home adds Fujin_Fragment on its first visit and detaches
        // Home_Fragment; the person fragment, never created, is null and skipped, and already
        // detached ones are not detached again.
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = fm.findFragmentByTag(TAGS[i]);
            if (i == index) {
                if (fragment == null) {
                    ft.add(R.id.frame_main, newFragment(i), TAGS[i]);
                } else {
                    ft.attach(fragment);
                }
            } else if (fragment != null && !fragment.isDetached()) {
                ft.detach(fragment);
            }
        }
        ft.commit();
        // E.g. index 2 gives the person label the selected color and the home and fujin labels the
        // normal one.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(ContextCompat.getColor(this,
                    i == index ? R.color.app_main_tab_selected : R.color.app_main_tab_normal));
        }
    }

    private Fragment newFragment(int index) {
        if (index == 1) {
            return new Fujin_Fragment();
        } else if (index == 2) {
            return new Person_Fragment();
        }
        return new Home_Fragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", current);
    }

    /**
     * Asks the phone's scanner for the shop's code through the standard scan intent.
     */
    private void scan() {
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        // resolveActivity is null when no installed app handles the action; starting it anyway
        // would throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtils.showToast(this, "未找到扫码应用,请先安装扫码软件");
            return;
        }
        startActivityForResult(intent, REQUEST_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or one without data does nothing; other request codes are left to the
        // superclass call above.
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            // The scanned text is the shop's id; Saoma_pay reads it from the "shop_id" file.
            String shop_id = data.getStringExtra("SCAN_RESULT");
            // Empty results are dropped so no blank id is stored.
            if (shop_id == null || shop_id.equals("")) {
                return;
            }
            SharedPreferences.Editor editor = getSharedPreferences("shop_id", Context.MODE_PRIVATE).edit();
            editor.putString("shop_id", shop_id);
            editor.commit();
            startActivity(new Intent(this, Saoma_pay.class));
        }
    }

    /**
     * Fills App's lat/lon from the last known location, cityName from the Geocoder's locality and
     * Shi_code from area.json. Without a location the defaults stay.
     */
    private void initLocation() {
        boolean fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Fine permission allows GPS and network, coarse only network; with neither, nothing is
        // requested here and App keeps its defaults.
        if (!fine && !coarse) {
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        Location location = null;
        try {
            // GPS needs the fine permission; the network provider is the fallback when GPS was not
            // tried or has no fix.
            if (fine) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // A permission revoked since the check or a provider the device lacks ends up here
            // with location still null.
            LogUtil.e("AAA", "location: " + e);
        }
        // No cached fix, e.g. right after boot, leaves every App default in place.
        if (location == null) {
            return;
        }
        // Set before geocoding, so if the Geocoder fails the coordinates are real while cityName
        // stays "全国" and Shi_code stays "".
        App.lat = location.getLatitude();
        App.lon = location.getLongitude();
        try {
            // Asks for at most one address, with place names in the Locale.CHINA locale; the call
            // is synchronous.
            List<Address> addresses = new Geocoder(this, Locale.CHINA).getFromLocation(App.lat, App.lon, 1);
            if (addresses != null && addresses.size() > 0 && addresses.get(0).getLocality() != null) {
                String locality = addresses.get(0).getLocality();
                App.cityName = locality;
                // cityName is set even when cityCode finds no match, so the title can name the
                // city while requests go out with "" for all cities.
                App.Shi_code = cityCode(locality);
            }
        } catch (Exception e) {
            LogUtil.e("AAA", "geocoder: " + e);
        }
    }

    /**
     * The city_code in assets/area.json whose city_name is the given name, or "" (all cities).
     */
    private String cityCode(String name) {
        // Parses the whole file on every call, walking data[] of provinces and each province's
        // city[].
        try {
            JSONArray provinces = new JSONObject(GetJsonDataUtil.getJson(this, "area.json")).getJSONArray("data");
            for (int i = 0; i < provinces.length(); i++) {
                JSONArray cities = provinces.getJSONObject(i).getJSONArray("city");
                for (int j = 0; j < cities.length(); j++) {
                    JSONObject city = cities.getJSONObject(j);
                    // Exact match: a name differing by one character finds nothing, and if names
                    // repeat the first in file order wins.
                    if (name.equals(city.getString("city_name"))) {
                        return city.getString("city_code");
                    }
                }
            }
        } catch (Exception e) {
            // A missing file or key is only logged and the result falls back to "".
            LogUtil.e("AAA", "area.json: " + e);
        }
        return "";
    }

    /**
     * Person_shezhi posts "退出登登录" after opening the login screen; this screen then closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoging(EventLoging event) {
        // Other event types are ignored; the text must match the poster's exactly.
        if ("退出登登录".equals(event.getType())) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so a finished activity gets no more events.
        EventBus.getDefault().unregister(this);
    }
}
