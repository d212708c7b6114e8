/*
 * Template for screens: onCreate sets the subclass layout, picks up the optional title, back and
 * cancel views by id, routes both click targets to titleBackPress, and calls initView last so
 * subclasses find a ready content view and tvTitle already set.
 */
package com.example.liansuocahsohi.uitls;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.example.liansuocahsohi.R;

/**
 * 基类：设置布局 getResourceId()，取标题 tv_title，返回键 relat_back（有则）调 titleBackPress()，
 * 最后调 initView()。
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** 布局里的 tv_title，没有时为 null */
    protected TextView tvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, or they search an empty window and every
        // lookup returns null.
        setContentView(getResourceId());
        View title = findViewById(R.id.tv_title);
        // instanceof is also false for null, so a layout without tv_title leaves tvTitle null.
        if (title instanceof TextView) {
            tvTitle = (TextView) title;
        }
        View back = findViewById(R.id.relat_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    titleBackPress();
                }
            });
        }
        // 搜索页的“取消”
        View cancel = findViewById(R.id.tv_quxiao);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    titleBackPress();
                }
            });
        }
        initView();
    }

    protected abstract int getResourceId();

    protected abstract void initView();

    /** 标题栏返回，默认关闭页面 */
    protected void titleBackPress() {
        finish();
    }
}
