/*
 * Feeds a ViewPager from two parallel collections: position i gives list.get(i) and titles[i], so
 * titles needs at least as many entries as list or getPageTitle throws.
 */
package com.example.liansuocahsohi.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面适配器：第 i 页为 list.get(i)，标题为 titles[i]（TabLayout 显示）。
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private List<Fragment> list;

    public MyFragmentAdapter(FragmentManager fm, String[] titles, List<Fragment> list) {
        // With this behavior only the page in view is resumed; the others stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
        this.list = list;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
