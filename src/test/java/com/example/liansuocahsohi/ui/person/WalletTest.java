/*
 * Drives the person tab's wallet and mijin screens through their UI and checks their record lists,
 * balances and a withdrawal. Each test goes through open(), which logs in, starts MainActivity and
 * follows the tapped entry to its screen. Loading is asynchronous, so every check first waits with
 * idleUntil on the adapter's item count or the refresh state. row() reads the amount text of one
 * laid-out row.
 */
package com.example.liansuocahsohi.ui.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.liansuocahsohi.AppTestCase;
import com.example.liansuocahsohi.MainActivity;
import com.example.liansuocahsohi.R;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Wallet and mijin records of the plain user (13800000002), and a withdrawal. */
public class WalletTest extends AppTestCase {

    @Test
    public void walletRecordsByTypeWithPaging() throws Exception {
        Activity wallet = open(R.id.relat_wdqb, Activity_Wdqb.class);
        RecyclerView list = wallet.findViewById(R.id.recy_all);
        // The first page has ten rows; load-more below brings the count to 12, so page 2 holds two
        // records.
        idleUntil(() -> list.getAdapter().getItemCount() == 10);
        // The balance before any withdrawal; the withdrawal test expects 500.00 after taking 20.50
        // from it.
        assertEquals("520.50", text(wallet.getWindow().getDecorView(), R.id.tv_yue));
        // The screen opens on the income tab, whose amounts start with "+".
        assertTrue(row(list, 0).startsWith("+"));

        SmartRefreshLayout refresh = wallet.findViewById(R.id.refreshLayout);
        offline(refresh::autoLoadMore); // a failed load-more: the next one asks for page 2 again
        // The failed load must settle back to None before the retry, so that the retry starts a
        // load of its own.
        idleUntil(() -> refresh.getState() == RefreshState.None);
        refresh.autoLoadMore();
        idleUntil(() -> list.getAdapter().getItemCount() == 12);
        idleUntil(() -> refresh.getState() == RefreshState.None);
        // A refresh reloads page 1 and replaces the list rather than appending to it: 12 rows go
        // back to 10.
        refresh.autoRefresh();
        idleUntil(() -> list.getAdapter().getItemCount() == 10);

        // rbWman switches to the expense records: three rows, with amounts starting with "-".
        wallet.findViewById(R.id.rbWman).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(row(list, 0).startsWith("-"));
    }

    @Test
    public void mijinRecordsByType() throws Exception {
        Activity mijin = open(R.id.tv_wdmj, Activity_wdmj.class);
        RecyclerView list = mijin.findViewById(R.id.recy_all);
        // Four rows, fewer than a full page, so the load-more below finds nothing more.
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        View root = mijin.getWindow().getDecorView();
        assertEquals("188.00", text(root, R.id.tv_yue));
        assertEquals("我的米金", text(root, R.id.tv_title));

        SmartRefreshLayout refresh = mijin.findViewById(R.id.smart_refren);
        refresh.autoLoadMore(); // page 2 is empty: nothing is added
        // Waiting on the latest dialog as well as the state relies on the screen having shown a
        // dialog during the load, because getLatestDialog() gives null when none was shown.
        idleUntil(() -> refresh.getState() == RefreshState.None && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, list.getAdapter().getItemCount());
        // The refresh replaces the four rows rather than adding to them, so the count stays 4.
        refresh.autoRefresh();
        idleUntil(() -> refresh.getState() == RefreshState.None && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, list.getAdapter().getItemCount());

        mijin.findViewById(R.id.rbWman).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(row(list, 0).startsWith("-"));
    }

    @Test
    public void withdrawalRefusedAboveBalanceThenListed() throws Exception {
        Activity wallet = open(R.id.relat_wdqb, Activity_Wdqb.class);
        RecyclerView list = wallet.findViewById(R.id.recy_all);
        // Switching to the expense tab first means the new withdrawal record shows up there: three
        // rows become four at the wait further down.
        wallet.findViewById(R.id.rbWman).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        wallet.findViewById(R.id.tv_total_number).performClick();

        Activity tixian = follow(wallet, Acvity_Tixian.class);
        TextView price = tixian.findViewById(R.id.edit_price);
        // 600 is more than the 520.50 balance, so the withdrawal is refused with a toast and the
        // screen stays open.
        price.setText("600");
        tixian.findViewById(R.id.tv_tixian).performClick();
        idleUntil(() -> "余额不足".equals(toast()));
        // 20.5 fits within the balance; the screen finishes once the request succeeds.
        price.setText("20.5");
        tixian.findViewById(R.id.tv_tixian).performClick();
        idleUntil(tixian::isFinishing);

        // Back on the wallet, the expense list has reloaded with the withdrawal, and the balance
        // is 520.50 − 20.50 = 500.00.
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("500.00", text(wallet.getWindow().getDecorView(), R.id.tv_yue));
        // The newest record sorts first; its title names WeChat as the destination, and its amount
        // has two decimals and a minus sign.
        assertEquals("提现到微信", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_title)).getText().toString());
        assertEquals("-20.50", row(list, 0));
    }

    /** Taps an entry of the person tab, logged in as the plain user, and follows it. */
    private <T extends Activity> T open(int entry, Class<T> type) throws Exception {
        // Logging in before MainActivity starts lets the person tab load this user's data.
        login("13800000002", "123456");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tv_tab_person).performClick();
        // Runs the work posted by the tab switch.
        idleFor(0);
        View tab = main.getWindow().getDecorView();
        // The masked phone appears only once user info has loaded, and the entries are tapped only
        // after that.
        idleUntil(() -> text(tab, R.id.tv_phone).equals("138****0002"));
        tab.findViewById(entry).performClick();
        return follow(main, type);
    }

    /** The amount a row of the records list shows. */
    private static String row(RecyclerView list, int i) {
        // Lets the list lay out first: findViewHolderForAdapterPosition gives null for a row that
        // has not been laid out.
        idleFor(0);
        return text(list.findViewHolderForAdapterPosition(i).itemView, R.id.tv_price);
    }
}
