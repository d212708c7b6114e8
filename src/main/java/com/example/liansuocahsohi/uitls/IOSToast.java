/*
 * Centered toasts with an icon and text. Both public methods delegate to show, which builds a
 * standard short Toast and swaps in the ios_toast layout. That layout is filled with the message,
 * the icon and an accessibility description, and the toast is centered on screen.
 */
package com.example.liansuocahsohi.uitls;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.liansuocahsohi.R;

/**
 * 仿 iOS 的居中提示：图标 + 文字。showFail 红色图标，showWarn 橙色图标。
 */
public class IOSToast {

    public static void showFail(Context context, String msg) {
        show(context, msg, R.drawable.ios_toast_fail, "失败");
    }

    public static void showWarn(Context context, String msg) {
        show(context, msg, R.drawable.ios_toast_warn, "提示");
    }

    private static void show(Context context, String msg, int icon, String iconDescription) {
        // The application context keeps the toast from holding on to an activity that may close
        // while the toast is still on screen.
        Context app = context.getApplicationContext();
        // makeText 再换成自己的视图：文字仍记在 Toast 上
        Toast toast = Toast.makeText(app, msg, Toast.LENGTH_SHORT);
        View view = LayoutInflater.from(app).inflate(R.layout.ios_toast, null);
        ImageView img = view.findViewById(R.id.img_ios_toast);
        img.setImageResource(icon);
        img.setContentDescription(iconDescription);
        TextView tv = view.findViewById(R.id.tv_ios_toast);
        tv.setText(msg);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
