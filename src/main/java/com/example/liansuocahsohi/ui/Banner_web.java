/*
 * Shows an HTML fragment passed in by the caller, in a WebView under a title. initView reads
 * "title" and "cotent" from the intent extras, and findID then sets up the toolbar and WebView and
 * loads the fragment. Before loading, getHtmlData wraps the fragment in a full document and
 * CSS_STYLE is placed in front of it.
 */
package com.example.liansuocahsohi.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.uitls.BaseActivity;
import com.leaf.library.StatusBarUtil;

public class Banner_web extends BaseActivity{

    private WebView web_introduction;
    /**
     * title is the header text and cotent is the body HTML, both read from the intent extras.
     */
    private String cotent,title,type;
    private Toolbar toolbar;
    RelativeLayout relat_back;
    private String mark;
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
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // The caller must pass extras, because getExtras returns null without them and the next
        // line would then fail.
        Bundle extras = getIntent().getExtras();
        title = extras.getString("title");
        cotent=extras.getString("cotent");

        findID();
    }

    private void findID() {
        toolbar=findViewById(R.id.toolbar) ;
        // Applies the status bar styling to the toolbar before the rest of the view is set up.
        StatusBarUtil.setGradientColor(this, toolbar);
        web_introduction=findViewById(R.id.web_introduction) ;
        relat_back=findViewById(R.id.relat_back) ;
        WebSettings webSettings = web_introduction.getSettings();
        //设置字体大小
        webSettings.setTextZoom(100);
        //支持自定页面放大缩放功能
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);//隐藏放大缩小按钮
        webSettings.setLoadWithOverviewMode(true);
        tv_title=findViewById(R.id.tv_title) ;
        tv_title.setText(title);



        // A transparent background lets the layout background show behind the page.
        web_introduction.setBackgroundColor(Color.TRANSPARENT);
        String data = getHtmlData(cotent);
        // A null base URL loads the markup with no origin for relative links. CSS_STYLE sets every
        // element to 15px text with 20px lines, and paragraphs to black.
        web_introduction.loadDataWithBaseURL(null, CSS_STYLE + data, "text/html", "utf-8", null);
    }

    private String getHtmlData(String bodyHTML) {
        // The viewport meta fits the page to the device width. The img rule shrinks images wider
        // than the screen while keeping their aspect ratio.
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style>" + "</head><body>";
        String end = "</body></html>";
        return head + bodyHTML + end;
    }

    // 使用CSS控制字体大小
    public static final String CSS_STYLE = "<style>* {font-size:15px;line-height:20px;}p {color:#000;}</style>";

}
