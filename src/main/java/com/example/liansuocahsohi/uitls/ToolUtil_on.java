/*
 * Builds a title-less loading dialog with the given text on a transparent window but does not show
 * it. The caller shows and dismisses it.
 */
package com.example.liansuocahsohi.uitls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.liansuocahsohi.R;

/**
 * 带文字的加载对话框
 */
public class ToolUtil_on {

    public static Dialog createLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tool_loading, null);
        TextView tv = view.findViewById(R.id.tv_tool_loading);
        tv.setText(msg);
        Dialog loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(view);
        Window window = loadingDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back press cannot close it, so the caller must dismiss it when the work ends, including
        // on failure.
        loadingDialog.setCancelable(false);
        return loadingDialog;
    }
}
