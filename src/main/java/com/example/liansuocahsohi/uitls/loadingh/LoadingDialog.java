/*
 * Title-less spinner dialog on a transparent, undimmed window that ignores outside taps but still
 * closes on back.
 */
package com.example.liansuocahsohi.uitls.loadingh;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.example.liansuocahsohi.R;

/**
 * 请求中的转圈对话框：new LoadingDialog(context).show() / dismiss()
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0f);
        }
        setCanceledOnTouchOutside(false);
    }
}
