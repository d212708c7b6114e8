package com.example.liansuocahsohi;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.liansuocahsohi.fragment.Home_Fragment;
import com.example.liansuocahsohi.ui.Banner_web;
import com.example.liansuocahsohi.ui.Home_serch;
import com.example.liansuocahsohi.ui.detail_main;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTabTest extends AppTestCase {
    private static final List<String> FIRST_PAGE = asList("湖滨小馆", "西湖醋鱼坊", "武林影城", "西溪美甲工作室",
            "钱江洗衣店", "黄龙面馆", "大关KTV", "南京路小笼包", "徐家汇本帮菜", "静安桌游馆");

    @Test
    public void homeTabShowsCategoriesBannerShopsAndFilters() {
        MainActivity main = start(MainActivity.class);
        RecyclerView cates = main.findViewById(R.id.recy_title);
        RecyclerView shops = main.findViewById(R.id.recy_all);
        idleUntil(() -> cates.getAdapter().getItemCount() == 5 && shops.getAdapter().getItemCount() == 10);
        assertEquals(asList("全部", "美食", "休闲娱乐", "丽人", "生活服务"), names(cates, R.id.tv_title));
        // the home tab asks for 10 a page: the first 10 of the stand-in's 12 shops
        assertEquals(FIRST_PAGE, names(shops, R.id.tv_name));

        // banner: type 0 opens nothing, type 1 the shop of its val (2), type 2 the html content
        Banner banner = main.findViewById(R.id.bunner);
        tapBanner(banner, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        tapBanner(banner, 1);
        detail_main shop = follow(main, detail_main.class);
        idleUntil(() -> text(shop.getWindow().getDecorView(), R.id.tv_title).equals("西湖醋鱼坊"));
        tapBanner(banner, 2);
        Banner_web web = follow(main, Banner_web.class);
        assertEquals("公告", text(web.getWindow().getDecorView(), R.id.tv_title));
        WebView page = web.findViewById(R.id.web_introduction);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("米金抵扣活动"));

        // a category shows only its shops; 全部 shows all again
        tapCategory(cates, 1);
        idleUntil(() -> shops.getAdapter().getItemCount() == 5);
        assertEquals(asList("湖滨小馆", "西湖醋鱼坊", "黄龙面馆", "南京路小笼包", "徐家汇本帮菜"), names(shops, R.id.tv_name));
        tapCategory(cates, 0);
        idleUntil(() -> shops.getAdapter().getItemCount() == 10);

        main.findViewById(R.id.relat_serch).performClick();
        follow(main, Home_serch.class);
    }

    /** Rule: page 1 replaces the list, later pages append to it. */
    @Test
    public void pageOneReplacesAndLaterPagesAppend() {
        MainActivity main = start(MainActivity.class);
        RecyclerView shops = main.findViewById(R.id.recy_all);
        SmartRefreshLayout refresh = main.findViewById(R.id.smart_refren);
        idleUntil(() -> shops.getAdapter().getItemCount() == 10 && refresh.getState() == RefreshState.None);

        refresh.autoLoadMore();
        idleUntil(() -> shops.getAdapter().getItemCount() == 12);
        List<String> all = new ArrayList<>(FIRST_PAGE);
        all.addAll(asList("陆家嘴美发", "中山公园修鞋铺"));
        assertEquals(all, names(shops, R.id.tv_name));

        // pull-to-refresh goes back to page 1 and replaces the 12 rows with 10
        idleUntil(() -> refresh.getState() == RefreshState.None);
        refresh.autoRefresh();
        idleUntil(() -> shops.getAdapter().getItemCount() == 10);
        idleUntil(() -> refresh.getState() == RefreshState.None);
        assertEquals(FIRST_PAGE, names(shops, R.id.tv_name));
        // and paging starts again at page 2
        refresh.autoLoadMore();
        idleUntil(() -> shops.getAdapter().getItemCount() == 12);
        assertEquals(all, names(shops, R.id.tv_name));

        // a category tap after paging is page 1 of that category: it replaces
        idleUntil(() -> refresh.getState() == RefreshState.None);
        tapCategory(main.findViewById(R.id.recy_title), 4);
        idleUntil(() -> shops.getAdapter().getItemCount() == 2);
        assertEquals(asList("钱江洗衣店", "中山公园修鞋铺"), names(shops, R.id.tv_name));
    }

    /** A pull-to-refresh whose requests fail leaves no category or banner page of the old lists to tap. */
    @Test
    public void failedRefreshLeavesNothingStaleToTap() {
        MainActivity main = start(MainActivity.class);
        RecyclerView cates = main.findViewById(R.id.recy_title);
        ViewPager pager = (ViewPager) ((Banner) main.findViewById(R.id.bunner)).getChildAt(0);
        SmartRefreshLayout refresh = main.findViewById(R.id.smart_refren);
        idleUntil(() -> cates.getChildCount() == 5 && pager.getAdapter() != null
                && pager.getAdapter().getCount() == 3 && refresh.getState() == RefreshState.None);

        offline(refresh::autoRefresh);
        idleFor(100);
        for (int i = 0; i < cates.getChildCount(); i++) {
            cates.getChildAt(i).findViewById(R.id.linner_next).performClick();
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        assertEquals(0, cates.getChildCount());
        assertEquals(0, pager.getAdapter().getCount());
    }

    /** Backing out while the home tab's first load is out: the shop request its reply makes must not crash. */
    @Test
    public void leavingWhileTheHomeTabLoadsDoesNotCrash() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            Home_Fragment home = (Home_Fragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.frame_main);
            SmartRefreshLayout refresh = controller.get().findViewById(R.id.smart_refren);
            // task by task, so that the index request is out and its reply not yet handled
            for (int i = 0; i < 10000 && refresh.getState() != RefreshState.Refreshing; i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            controller.pause().stop().destroy();
            idleUntil(() -> home.cateBeans.size() == 5); // the index reply has asked for shops
            Thread.sleep(500);
            idleFor(100);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
        assertEquals(emptyList(), crashes);
    }

    private static void tapCategory(RecyclerView cates, int position) {
        cates.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.linner_next).performClick();
    }

    /** Turns the banner to position and taps the page shown. */
    private static void tapBanner(Banner banner, int position) {
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(position, false);
        idleFor(50);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getWidth() > 0 && page.getLeft() == pager.getScrollX()) {
                page.performClick();
                return;
            }
        }
        throw new AssertionError("banner page " + position + " not shown");
    }

    /** The texts of textId in every row, once all rows are laid out. */
    private static List<String> names(RecyclerView list, int textId) {
        int count = list.getAdapter().getItemCount();
        idleUntil(() -> count == 0 || list.findViewHolderForAdapterPosition(count - 1) != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(text(list.findViewHolderForAdapterPosition(i).itemView, textId));
        }
        return names;
    }
}
