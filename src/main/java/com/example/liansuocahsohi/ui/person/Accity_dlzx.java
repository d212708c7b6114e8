/*
 * A two-tab screen: a TabLayout is bound to a ViewPager whose adapter pages Fragment_tdhy and
 * Fragment_chengYuanChongZhi, and the back area closes the activity. onCreate finds the views
 * before calling initFragment, which needs vp and tab to be set.
 */
package com.example.liansuocahsohi.ui.person;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.adapter.MyFragmentAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 代理中心
 */
public class Accity_dlzx extends AppCompatActivity {

    private TabLayout tab;
    private ViewPager vp;
    private List<Fragment> list = new ArrayList<>();
    /**
     * Labels pair by index with list, so the first title belongs to the first fragment added in
     * initFragment.
     */
    private String[] title = {"团队会员", "成员充值"};
    private RelativeLayout relat_back;
    private MyFragmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvity_dlzx);
        tab = findViewById(R.id.tab_goods);
        vp = findViewById(R.id.vp_goods);
        relat_back = findViewById(R.id.relat_back);
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initFragment();
    }

    /**
     * Runs once per onCreate; a second call would add both fragments to list again.
     */
    private void initFragment() {
        Fragment_tdhy fragment_tdhy = new Fragment_tdhy();
        Fragment_chengYuanChongZhi fragment_chengYuanChongZhi = new Fragment_chengYuanChongZhi();
        list.add(fragment_tdhy);
        list.add(fragment_chengYuanChongZhi);
        adapter = new MyFragmentAdapter(getSupportFragmentManager(), title, list);
        vp.setAdapter(adapter);
        // With two pages, a limit of 1 keeps the other tab's fragment alive while one is shown.
        vp.setOffscreenPageLimit(1);
        tab.setupWithViewPager(vp);
    }
}
