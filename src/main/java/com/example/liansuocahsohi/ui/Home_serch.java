/*
 * Runs the search screen. Past keywords are kept as one comma-joined string under
 * KEY_SEARCH_HISTORY_KEYWORD in the "test" preferences, loaded into mHistoryKeywords and shown as
 * labels in the LineBreakLayout. Pressing Enter with text saves the keyword to the front of that
 * history, opens Home_serc_next with the keyword in the "Sercch" extra and finishes; tapping a
 * label opens the same screen without saving. The delete icon wipes the preferences and rebuilds
 * the screen from a fresh layout, so findId depends on mPref and mEditor being set first in
 * initView.
 */
package com.example.liansuocahsohi.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.uitls.BaseActivity;
import com.example.liansuocahsohi.uitls.LineBreakLayout;
import com.leaf.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class Home_serch extends BaseActivity {


    private ImageView img_delat;
    private EditText et_search_content;
    private Toolbar toolbar;
    private TextView tv_quxiao;
    /**
     * Set at construction so the anonymous listeners below can build Toasts and Intents without
     * qualifying the outer class.
     */
    private Context mContext = this;
    /**
     * The stored value has each keyword followed by a comma, newest first, e.g. "c,b,a,".
     */
    public static final String KEY_SEARCH_HISTORY_KEYWORD = "key_search_history_keyword";
    /**
     * Read only by onNewIntent, which uses it to prefill the search box.
     */
    public static final String EXTRA_KEY_KEYWORD = "extra_key_keyword";
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mPref;
    LineBreakLayout lineBreakLayout;
    /**
     * In-memory copy of the history in display order; save inserts at index 0 and cleanHistory
     * empties it.
     */
    private List<String> mHistoryKeywords = new ArrayList<>();

    @Override
    protected void titleBackPress() {
        finish();
    }

    @Override
    protected void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //全屏布局，状态栏使用深色图标
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Must come before findId, which reads the history through mPref; mEditor is shared by
        // save and cleanHistory.
        mPref = getSharedPreferences("test", MODE_PRIVATE);
        mEditor = mPref.edit();
        findId();

    }

    private void findId() {

        img_delat = findViewById(R.id.img_delat);
        et_search_content = findViewById(R.id.et_search_content);
        lineBreakLayout = findViewById(R.id.lineBreakLayout);
        // The default "" means no stored history, so the list stays empty.
        String keywords = mPref.getString(KEY_SEARCH_HISTORY_KEYWORD, "");
        if (!TextUtils.isEmpty(keywords)) {
            List<String> list = new ArrayList<>();
            // "c,b,a," splits to [c, b, a] because String.split drops trailing empty strings.
            String[] split = keywords.split(",");
            for (String str : split) {
                list.add(str);
            }
            // Replaces the field outright, so a rebuild after clearing starts from what the
            // preferences now hold.
            mHistoryKeywords = list;
        }
        lineBreakLayout.setLables(mHistoryKeywords, true);
        et_search_content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking ACTION_DOWN makes one press of Enter, which also sends an up event,
                // trigger one search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 关闭软键盘
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    //判断输入框内容
                    if (et_search_content.getText().toString().equals("")) {
                        Toast.makeText(mContext, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
                    } else {
                        // Runs before the intent is built; save reads the same text from the box
                        // and skips it if it is already stored.
                        save();
                        Intent intent = new Intent(mContext, Home_serc_next.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("Sercch", et_search_content.getText().toString());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        mPref = getSharedPreferences("test", MODE_PRIVATE);
                        mEditor = mPref.edit();
                        finish();
                    }

                }
                // Returning false leaves the key event to the EditText's default handling as well.
                return false;
            }
        });

        // Labels already come from the stored history, so this path opens the result screen
        // without calling save.
        lineBreakLayout.setCallBackListener(new LineBreakLayout.CallBackListener() {
            @Override
            public void Xz(String content) {
                Intent intent = new Intent(mContext, Home_serc_next.class);
                Bundle bundle = new Bundle();
                bundle.putString("Sercch", content);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
        img_delat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the preferences and the list before the layout is replaced, so findId
                // reloads an empty history.
                cleanHistory();
                // Re-inflating the layout leaves an empty history view. findId wires the new search
                // box and history again; the toolbar and the cancel button are set up below.
                setContentView(R.layout.acvity_hom_serch);
                findId();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //全屏布局，状态栏使用深色图标
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                toolbar = findViewById(R.id.toolbar);
                tv_quxiao = findViewById(R.id.tv_quxiao);
                StatusBarUtil.setGradientColor(Home_serch.this, toolbar);
                tv_quxiao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

            }
        });
    }


    /**
     * 再次启动该Activity时把传入的关键字填入搜索框
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this intent instead of the one that first started the
        // activity.
        this.setIntent(intent);
        String keyword = intent.getStringExtra(EXTRA_KEY_KEYWORD);
        // A missing or empty keyword leaves the box's current text alone.
        if (!TextUtils.isEmpty(keyword)) {
            et_search_content.setText(keyword);
        }
    }

    /**
     * 触屏事件监听
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 保存搜索记录
     */
    public void save() {
        String text = et_search_content.getText().toString();
        String his = mPref.getString(KEY_SEARCH_HISTORY_KEYWORD, "");
        System.out.println("zlw=======" + his);
        // A keyword is skipped when it is already one of the stored keywords, each ended by a
        // comma. It goes in front, so "c" added to "b,a," gives "c,b,a,".
        if (!TextUtils.isEmpty(text) && !("," + his).contains("," + text + ",")) {
            // With "a" already stored as "b,a,", the check tests ",b,a," for ",a,", finds it, and
            // nothing is written.
            mEditor.putString(KEY_SEARCH_HISTORY_KEYWORD, text + "," + his);
            mEditor.commit();
            // Keeps the displayed list in the same newest-first order as the stored string.
            mHistoryKeywords.add(0, text);
        }
    }

    /**
     * 清除搜索记录
     */
    public void cleanHistory() {
        // clear() drops every key in the "test" file, not just the history, and commit writes it
        // synchronously.
        mEditor.clear().commit();
        mHistoryKeywords.clear();
        Toast.makeText(this, "清除搜索历史记录成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int getResourceId() {
        // The same layout the delete handler inflates again when it rebuilds the screen.
        return R.layout.acvity_hom_serch;
    }
}
