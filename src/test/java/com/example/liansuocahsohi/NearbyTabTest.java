package com.example.liansuocahsohi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NearbyTabTest extends AppTestCase {

    @After
    public void forgetLocation() {
        App.lon = 0;
        App.lat = 0;
    }

    @Test
    public void nearbyTabFiltersAndPages() {
        MainActivity main = start(MainActivity.class);
        RecyclerView shops = openNearby(main);
        View root = shops.getRootView();
        expectRows(shops, "湖滨小馆", "西湖醋鱼坊", "武林影城", "西溪美甲工作室", "钱江洗衣店", "黄龙面馆", "大关KTV",
                "南京路小笼包", "徐家汇本帮菜", "静安桌游馆");

        choose(root.findViewById(R.id.relat_fenlei), 2); // 丽人
        assertEquals("丽人", text(root, R.id.tv_fujun));
        expectRows(shops, "西溪美甲工作室", "陆家嘴美发");
        popup(root.findViewById(R.id.relat_fenlei)).findViewById(R.id.tv_cz).performClick();
        assertEquals("分类", text(root, R.id.tv_fujun));
        idleUntil(() -> shops.getAdapter().getItemCount() == 10);

        choose(root.findViewById(R.id.relat_zhekou), 1); // 抵扣率 大-小
        expectRows(shops, "陆家嘴美发", "西溪美甲工作室", "大关KTV", "西湖醋鱼坊", "静安桌游馆", "黄龙面馆", "湖滨小馆",
                "南京路小笼包", "武林影城", "徐家汇本帮菜");
        // load-more: page 2 (10 a page) appends the last two in the same order
        ((SmartRefreshLayout) root.findViewById(R.id.smart_refren)).autoLoadMore();
        expectRows(shops, "陆家嘴美发", "西溪美甲工作室", "大关KTV", "西湖醋鱼坊", "静安桌游馆", "黄龙面馆", "湖滨小馆",
                "南京路小笼包", "武林影城", "徐家汇本帮菜", "钱江洗衣店", "中山公园修鞋铺");
        // a filter chosen after paging starts again from page 1: the list is replaced
        choose(root.findViewById(R.id.relat_fenlei), 2); // 丽人
        expectRows(shops, "陆家嘴美发", "西溪美甲工作室");
        // a view created again (首页 and back) loads page 1 for what its headers show: no category
        RecyclerView again = comeBack(main);
        assertEquals("分类", text(again.getRootView(), R.id.tv_fujun));
        idleUntil(() -> again.getAdapter().getItemCount() == 10);
        ((SmartRefreshLayout) again.getRootView().findViewById(R.id.smart_refren)).autoLoadMore();
        idleUntil(() -> again.getAdapter().getItemCount() == 12);
        RecyclerView third = comeBack(main);
        idleUntil(() -> third.getAdapter().getItemCount() == 10);
    }

    /**
     * Rule: with a distance and a deduction order chosen (in either sequence) both are sent, the
     * distance first ("distance asc,deduction desc"). The user stands where 湖滨小馆 (deduction 10)
     * and 西湖醋鱼坊 (15) are equally far (0.89 km), so only the deduction clause orders those two.
     */
    @Test
    public void orderClauseJoinsDistanceThenDeduction() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(120.1566);
        here.setLatitude(30.2559);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        RecyclerView shops = openNearby(start(MainActivity.class));
        View root = shops.getRootView();
        List<String> farther = asList("武林影城", "黄龙面馆", "大关KTV", "钱江洗衣店", "西溪美甲工作室", "徐家汇本帮菜",
                "中山公园修鞋铺", "静安桌游馆");

        idleUntil(() -> shops.getAdapter().getItemCount() == 10);
        // each choice waits for its list, so an earlier reply can't land after a later one
        choose(root.findViewById(R.id.relat_zhekou), 1); // 抵扣率 大-小
        expectRows(shops, "陆家嘴美发", "西溪美甲工作室", "大关KTV", "西湖醋鱼坊", "静安桌游馆", "黄龙面馆", "湖滨小馆",
                "南京路小笼包", "武林影城", "徐家汇本帮菜");
        choose(root.findViewById(R.id.relat_juli), 0); // 距离 近-远
        expectRows(shops, join(asList("西湖醋鱼坊", "湖滨小馆"), farther));
        choose(root.findViewById(R.id.relat_zhekou), 0); // 抵扣率 小-大: distance stays first
        expectRows(shops, join(asList("湖滨小馆", "西湖醋鱼坊"), farther));
        // resetting the distance leaves the deduction order alone
        popup(root.findViewById(R.id.relat_juli)).findViewById(R.id.tv_cz).performClick();
        expectRows(shops, "中山公园修鞋铺", "钱江洗衣店", "徐家汇本帮菜", "武林影城", "湖滨小馆", "南京路小笼包", "黄龙面馆",
                "西湖醋鱼坊", "静安桌游馆", "大关KTV");
    }

    private static RecyclerView openNearby(MainActivity main) {
        main.findViewById(R.id.tv_tab_fujin).performClick();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fujin") != null
                && main.getSupportFragmentManager().findFragmentByTag("fujin").getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag("fujin").getView().findViewById(R.id.recy_all);
    }

    /** Goes to 首页 and back: the nearby tab's view is created again. */
    private static RecyclerView comeBack(MainActivity main) {
        main.findViewById(R.id.tv_tab_home).performClick();
        idleFor(0);
        return openNearby(main);
    }

    private static String[] join(List<String> a, List<String> b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all.toArray(new String[0]);
    }
}
