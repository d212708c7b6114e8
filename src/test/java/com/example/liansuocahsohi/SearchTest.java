/*
 * Drives the search flow through the Robolectric helpers of AppTestCase. The search entry on
 * MainActivity opens Home_serch. Pressing Enter there either toasts on an empty keyword, or starts
 * Home_serc_next and finishes the search screen. The next opening of Home_serch shows the stored
 * keywords as history labels. Within one test, every openSearch call reopens Home_serch from the
 * same MainActivity, so the history built by earlier searches is read back by later ones. The
 * helpers enter, history and results reach the screens' views by id.
 */
package com.example.liansuocahsohi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.liansuocahsohi.ui.Home_serc_next;
import com.example.liansuocahsohi.ui.Home_serch;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class SearchTest extends AppTestCase {

    @Test
    public void searchKeepsHistoryAndRefusesAnEmptyKeyword() {
        MainActivity main = start(MainActivity.class);
        Home_serch search = openSearch(main);
        // An empty keyword must give the toast and start nothing; a null next-started activity
        // shows that no intent was queued.
        enter(search, "");
        assertEquals("请输入搜索关键字", toast());
        assertNull(shadowOf(search).getNextStartedActivity());
        // A non-empty keyword finishes the search screen and starts the results screen, whose
        // intent follow picks up.
        enter(search, "西湖");
        assertTrue(search.isFinishing());
        expectRows(results(follow(search, Home_serc_next.class)), "西湖醋鱼坊");

        // the history is kept for the next opening; a tap on an entry searches it
        search = openSearch(main);
        assertEquals(asList("西湖"), history(search));
        ((ViewGroup) search.findViewById(R.id.lineBreakLayout)).getChildAt(0).performClick();
        Home_serc_next next = follow(search, Home_serc_next.class);
        assertEquals("西湖", text(next.getWindow().getDecorView(), R.id.et_search_content));
        expectRows(results(next), "西湖醋鱼坊");

        search = openSearch(main);
        // img_delat clears the history, and the label row on this same screen is empty at once.
        search.findViewById(R.id.img_delat).performClick();
        assertEquals("清除搜索历史记录成功", toast());
        assertEquals(asList(), history(search));
        enter(search, "黄龙"); // the cleared screen still searches
        assertTrue(search.isFinishing());
        // After the clear, only the keyword entered since then is stored.
        assertEquals(asList("黄龙"), history(openSearch(main)));
    }

    /** Rule: the newest keyword comes first; one already stored (even inside another) is not added again. */
    @Test
    public void historyIsNewestFirstAndHoldsEachKeywordOnce() {
        MainActivity main = start(MainActivity.class);
        // Traced: 黄龙 gives [黄龙]; 西湖 gives [西湖, 黄龙]; the second 黄龙 is neither added again nor
        // moved; 湖 gives [湖, 西湖, 黄龙].
        for (String keyword : asList("黄龙", "西湖", "黄龙", "湖")) {
            Home_serch search = openSearch(main);
            enter(search, keyword);
            // Every search, repeated or not, still starts the results screen with the keyword in
            // the "Sercch" extra.
            assertEquals(keyword, shadowOf(search).getNextStartedActivity().getStringExtra("Sercch"));
        }
        // 湖 is a keyword of its own, though 西湖 holds it
        assertEquals(asList("湖", "西湖", "黄龙"), history(openSearch(main)));
    }

    @Test
    public void searchResultsFilterAndPage() {
        Home_serch search = openSearch(start(MainActivity.class));
        // Three shops have 馆 in their names, and all three are listed before any filter is chosen.
        enter(search, "馆");
        Home_serc_next next = follow(search, Home_serc_next.class);
        View root = next.getWindow().getDecorView();
        RecyclerView shops = results(next);
        expectRows(shops, "湖滨小馆", "黄龙面馆", "静安桌游馆");

        choose(root.findViewById(R.id.relat_fenlei), 0); // 美食
        assertEquals("美食", text(root, R.id.tv_fujun));
        expectRows(shops, "湖滨小馆", "黄龙面馆");
        // Sorting by discount rate, largest first, reverses the two 美食 shops.
        choose(root.findViewById(R.id.relat_zhekou), 1); // 抵扣率 大-小
        expectRows(shops, "黄龙面馆", "湖滨小馆");
        // the distance order goes first (from lon/lat 0: 湖滨小馆 is the farther)
        choose(root.findViewById(R.id.relat_juli), 1); // 距离 远-近
        assertEquals("距离 远-近", text(root, R.id.tv_juli));
        expectRows(shops, "湖滨小馆", "黄龙面馆");
        // tv_cz in the category popup resets the category, so 静安桌游馆 comes back, at the head of the
        // list.
        popup(root.findViewById(R.id.relat_fenlei)).findViewById(R.id.tv_cz).performClick();
        expectRows(shops, "静安桌游馆", "湖滨小馆", "黄龙面馆");

        // an empty keyword here lists every shop, 10 a page
        enter(next, "");
        // The first page stops at 10 rows.
        idleUntil(() -> shops.getAdapter().getItemCount() == 10);
        ((SmartRefreshLayout) root.findViewById(R.id.smart_refren)).autoLoadMore();
        idleUntil(() -> shops.getAdapter().getItemCount() == 12);
        assertEquals(12, new HashSet<>(rows(shops)).size());
    }

    /**
     * Taps the search entry on the main screen and returns the Home_serch it started, so each call
     * gives a freshly opened screen.
     */
    private Home_serch openSearch(MainActivity main) {
        main.findViewById(R.id.relat_serch).performClick();
        return follow(main, Home_serch.class);
    }

    /** Types text into the search box and presses Enter. */
    private static void enter(android.app.Activity screen, String text) {
        EditText box = screen.findViewById(R.id.et_search_content);
        box.setText(text);
        box.requestFocus();
        // requestFocus alone does not set the activity's current focus under Robolectric, so the
        // shadow is told directly.
        shadowOf(screen).setCurrentFocus(box); // Robolectric keeps the activity's focus apart
        // Only a key-down Enter event is sent, so the search must fire on the down event alone.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Reads the history labels in display order. screenText marks the end of each text with "|"
     * (as "百度地图|高德地图|" shows in the map test), so the marks are stripped to leave the bare
     * keyword.
     */
    private static List<String> history(Home_serch search) {
        ViewGroup labels = search.findViewById(R.id.lineBreakLayout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < labels.getChildCount(); i++) {
            texts.add(screenText(labels.getChildAt(i)).replace("|", ""));
        }
        return texts;
    }

    /**
     * The shop list of the results screen, the RecyclerView with id recy_all.
     */
    private static RecyclerView results(Home_serc_next next) {
        return next.findViewById(R.id.recy_all);
    }
}
