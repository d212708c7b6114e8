/*
 * Loads one agreement's HTML from the server and renders it in a WebView under a title taken from
 * the launching Intent. initView must read both extras before anything else: findID puts title
 * into the title bar, and Agreement sends mark as the only request parameter. A reply with code
 * "1" has its content wrapped in a full HTML page, with a style block in front, and is then
 * loaded. Every other code only shows msg. This screen has no branch for login failure.
 */
package com.example.liansuocahsohi.ui.person;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.uitls.BaseActivity;
import com.example.liansuocahsohi.uitls.IOSToast;
import com.example.liansuocahsohi.uitls.LogUtil;
import com.example.liansuocahsohi.uitls.OkHttpUtils;
import com.example.liansuocahsohi.uitls.loadingh.LoadingDialog;
import com.leaf.library.StatusBarUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户协议 / 隐私协议: the "title" extra is shown in the title bar, the "mark" extra
 * (userAgreement or privacyAgreement) picks the agreement loaded from Public/agreement, and its
 * HTML is shown in the WebView the same way Banner_web shows its content.
 */
public class Person_fwxy extends BaseActivity {

    private WebView web_introduction;
    private String title, mark;
    private Toolbar toolbar;
    private TextView tv_title;

    @Override
    protected int getResourceId() {
        return R.layout.person_fwxy;
    }

    @Override
    protected void titleBackPress() {
        finish();
    }

    @Override
    protected void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Both callers (WellCome and Person_shezhi) always put the two extras.
        Bundle extras = getIntent().getExtras();
        title = extras.getString("title");
        mark = extras.getString("mark");

        // Must come after title is read, because findID copies it into tv_title.
        findID();
        Agreement(this);
    }

    private void findID() {
        toolbar = findViewById(R.id.toolbar);
        // Applies the library's gradient status-bar styling to the toolbar.
        StatusBarUtil.setGradientColor(this, toolbar);
        web_introduction = findViewById(R.id.web_introduction);
        WebSettings webSettings = web_introduction.getSettings();
        //设置字体大小
        webSettings.setTextZoom(100);
        //支持自定页面放大缩放功能
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);//隐藏放大缩小按钮
        // Together with the viewport meta tag in getHtmlData, the page is laid out at screen
        // width. Overview mode then fits any wider content on screen instead of showing it
        // cropped.
        webSettings.setLoadWithOverviewMode(true);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);
        // A transparent background lets the layout's own background show behind the text.
        web_introduction.setBackgroundColor(Color.TRANSPARENT);
    }

    //协议内容
    public void Agreement(final Activity activity) {
        final LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("mark", mark);
        LogUtil.e("AAA", "params==" + params);
        OkHttpUtils.sendRequest("https://api.example/api.php/Public/agreement", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        IOSToast.showFail(activity, "网络加载失败,请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        LogUtil.e("AAA", "协议======" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (code.equals("1")) {
                                // If content is missing or data is not an object, a JSONException
                                // is thrown and caught below, and the WebView stays empty.
                                String content = jsonObject.getJSONObject("data").getString("content");
                                String data = getHtmlData(content);
                                // CSS_STYLE is placed in front of the <html> tag; WebView still
                                // applies it. The base URL is null, so relative image paths in the
                                // content have no server to resolve against, and only absolute
                                // URLs load.
                                web_introduction.loadDataWithBaseURL(null, CSS_STYLE + data, "text/html", "utf-8", null);
                            } else {
                                IOSToast.showWarn(activity, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private String getHtmlData(String bodyHTML) {
        // The viewport locks the width to the device and turns off user scaling. The img rule caps
        // pictures at the page width, so a 1200px-wide image on a 360px-wide page is drawn 360px
        // wide with its height scaled to match.
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style>" + "</head><body>";
        String end = "</body></html>";
        return head + bodyHTML + end;
    }

    // 使用CSS控制字体大小
    public static final String CSS_STYLE = "<style>* {font-size:15px;line-height:20px;}p {color:#000;}</style>";

}
