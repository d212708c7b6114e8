package com.example.liansuocahsohi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.example.liansuocahsohi.ui.logion.logion_mian;
import com.example.liansuocahsohi.uitls.ToastUtils;

/**
 * The application. Holds the device's position and city, which MainActivity fills on start and
 * the shop lists send with every request.
 */
public class App extends Application {
    // Shown in the title of the home and nearby tabs; stays "全国" when no location is known.
    public static String cityName = "全国";
    // Sent as lon/lat with every shop request; 0 until MainActivity finds a last known location.
    public static double lon = 0;
    public static double lat = 0;
    // The located city's code from assets/area.json, sent as city_id; "" means all cities.
    public static String Shi_code = "";

    /**
     * Called on replies with code "2"/"3": the stored login is ended, a toast says so and the
     * login screen opens.
     */
    public static void Loging_Fail(Activity activity) {
        activity.getSharedPreferences("isloading", Context.MODE_PRIVATE).edit().clear().commit();
        ToastUtils.showToast(activity, "登录已失效,请重新登录");
        Intent intent = new Intent(activity, logion_mian.class);
        activity.startActivity(intent);
    }
}
