/*
 * Opens the first shop of the main list into detail_main and checks its page: the title and
 * summary, the HTML introduction, the three-picture banner and the recommended shops. It then
 * checks the toolbar, whose background alpha follows the scroll position, followed by the call
 * dialog and the map chooser popup. The call and chooseMap helpers each tap an entry, act on the
 * dialog or popup it opens, and return its message or toast. A second detail_main, opened from a
 * recommended row, covers the case where the number is dialled.
 */
package com.example.liansuocahsohi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.liansuocahsohi.ui.detail_main;
import com.example.liansuocahsohi.uitls.ObservableScrollView;
import com.youth.banner.Banner;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ShopPageTest extends AppTestCase {

    @Test
    public void shopPageShowsTheShopAndOffersCallMapAndScrollingHeader() {
        MainActivity main = start(MainActivity.class);
        RecyclerView shops = main.findViewById(R.id.recy_all);
        // The item at position 0 must have a bound view holder as well, since its itemView is
        // clicked next.
        idleUntil(() -> shops.getAdapter().getItemCount() == 10 && shops.findViewHolderForAdapterPosition(0) != null);
        shops.findViewHolderForAdapterPosition(0).itemView.performClick();
        detail_main shop = follow(main, detail_main.class);
        View root = shop.getWindow().getDecorView();
        // The shop details load asynchronously, so the test waits on the title before reading the
        // other fields.
        idleUntil(() -> text(root, R.id.tv_title).equals("湖滨小馆"));
        assertEquals("杭帮家常菜，临湖而坐。", text(root, R.id.tv_jianjie));
        WebView details = shop.findViewById(R.id.web_introduction);
        // The introduction is loaded as HTML data through loadDataWithBaseURL, so the shadow's
        // last call holds the markup.
        assertTrue(shadowOf(details).getLastLoadDataWithBaseURL().data.contains("<p>地址：杭州市上城区湖滨路23号</p>"));
        // The banner's first child is its ViewPager, whose adapter is expected to hold one page
        // for each of three pictures.
        ViewPager pictures = (ViewPager) ((Banner) shop.findViewById(R.id.bunner)).getChildAt(0);
        assertEquals(3, pictures.getAdapter().getCount());
        // recommended: the other 美食 shops, nearest first (the user is at lon/lat 0)
        RecyclerView recommended = shop.findViewById(R.id.recy_all);
        expectRows(recommended, "黄龙面馆", "西湖醋鱼坊", "徐家汇本帮菜", "南京路小笼包");

        // the header: the toolbar's background fades in over head_height - title_height of scroll
        float travel = shop.getResources().getDimension(R.dimen.head_height)
                - shop.getResources().getDimension(R.dimen.title_height);
        ObservableScrollView scroll = shop.findViewById(R.id.scrollView);
        View toolbar = shop.findViewById(R.id.relat_tool);
        // Half the travel gives 255 / 2 = 127 alpha; the tolerance of 1 absorbs rounding from the
        // int cast of travel.
        scroll.scrollTo(0, (int) (travel / 2));
        assertEquals(127, toolbar.getBackground().getAlpha(), 1); // half way: half opaque
        // Scrolling 20 px past the travel clamps the alpha at 255. getScrollY is checked to prove
        // the content was tall enough to scroll that far.
        scroll.scrollTo(0, (int) travel + 20);
        assertEquals((int) travel + 20, scroll.getScrollY());
        assertEquals(255, toolbar.getBackground().getAlpha());
        // Back at the top, the toolbar background is fully transparent again.
        scroll.scrollTo(0, 0);
        assertEquals(0, toolbar.getBackground().getAlpha());

        // "0571-8888 1234" is not all digits: the call is refused
        assertEquals("拨打0571-8888 1234", call(shop));
        assertEquals("该号码隐藏显示，无法拨打", toast());
        assertNull(shadowOf(shop).getNextStartedActivity());

        // a recommended shop opens its own page; its number is all digits and is dialled
        recommended.findViewHolderForAdapterPosition(1).itemView.performClick();
        detail_main other = follow(shop, detail_main.class);
        idleUntil(() -> text(other.getWindow().getDecorView(), R.id.tv_title).equals("西湖醋鱼坊"));
        // The confirm dialog's message is "拨打" followed by the number as stored.
        assertEquals("拨打13905710002", call(other));
        Intent dial = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13905710002", dial.getDataString());

        // map chooser with no map app installed: each choice says so and the window is undimmed
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("您尚未安装百度地图", chooseMap(other, R.id.relat_pz));
        assertEquals("您尚未安装高德地图", chooseMap(other, R.id.relat_tp));
    }

    /** Opens the map chooser, checks it, taps the map app row; the toast shown. */
    private static String chooseMap(detail_main shop, int row) {
        shop.findViewById(R.id.relat_daohang).performClick();
        PopupWindow maps = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup lists both map apps, each text ended by the "|" that screenText adds.
        assertEquals("百度地图|高德地图|", screenText(maps.getContentView()));
        // While the popup shows, the window is dimmed to alpha 0.5; a zero tolerance works because
        // the value is set, not computed.
        assertEquals(0.5f, shop.getWindow().getAttributes().alpha, 0f);
        maps.getContentView().findViewById(row).performClick();
        assertFalse(maps.isShowing());
        assertEquals(1f, shop.getWindow().getAttributes().alpha, 0f);
        return toast();
    }

    /** Taps the call entry and confirms; the dialog's message. */
    private static String call(detail_main shop) {
        // relat_call opens the dialog, and tv_confirm both confirms and closes it.
        shop.findViewById(R.id.relat_call).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = text(dialog.getWindow().getDecorView(), R.id.tv_message);
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        return message;
    }
}
