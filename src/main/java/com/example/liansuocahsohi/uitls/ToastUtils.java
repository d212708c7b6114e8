/*
 * Short system toast shown through the application context, so any Context can be passed in.
 */
package com.example.liansuocahsohi.uitls;

import android.content.Context;
import android.widget.Toast;

/**
 * 普通短 Toast
 */
public class ToastUtils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
