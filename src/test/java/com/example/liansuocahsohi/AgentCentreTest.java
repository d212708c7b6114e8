/*
 * Drives the agent centre screen end to end through MainActivity's person tab against the backend
 * that AppTestCase starts. Each test logs in first, then opens the centre through openCentre. The
 * first test reads the team member tab, switches to the recharge tab and narrows it with the two
 * date pickers. The second test adds members and recharges, then checks on each tab that a failed
 * load-more is repeated rather than skipped.
 */
package com.example.liansuocahsohi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.liansuocahsohi.ui.person.Accity_dlzx;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AgentCentreTest extends AppTestCase {

    @Test
    public void teamMembersAndTheirRechargesFilteredByDate() throws Exception {
        // Opens the centre logged in as 13800000001, whose team and recharges these counts
        // describe.
        Accity_dlzx centre = openCentre();
        // Fragment 0 backs the first tab (团队会员) and fragment 1 the second. Each has its own
        // recy_all list.
        View members = centre.getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView memberList = members.findViewById(R.id.recy_all);
        idleUntil(() -> memberList.getAdapter().getItemCount() == 5);
        String shown = screenText(members);
        // screenText joins the visible texts with '|'. This checks that two neighbouring rows
        // appear in order, with the 2024-05-16 entry ahead of the 2024-04-02 one.
        assertTrue(shown, shown.contains("13800000007|2024-05-16 16:40:00|赵六|13800000006|2024-04-02 11:00:00|王五|"));

        TabLayout tabs = centre.findViewById(R.id.tab_goods);
        assertEquals("团队会员", tabs.getTabAt(0).getText());
        tabs.getTabAt(1).view.performClick();
        assertEquals(1, tabs.getSelectedTabPosition());
        View recharges = centre.getSupportFragmentManager().getFragments().get(1).getView();
        RecyclerView rechargeList = recharges.findViewById(R.id.recy_all);
        idleUntil(() -> rechargeList.getAdapter().getItemCount() == 7);
        // tv_price follows the date filter. It reads 1030.00 over all 7 rows, 880.00 from
        // 2024-03-02 on, and 800.00 for 2024-03-02 to 2024-04-10, where 3 rows remain.
        assertEquals("1030.00", text(recharges, R.id.tv_price));

        // Months count from 0, so (2024, 2, 2) is 2024-03-02 and (2024, 3, 10) is 2024-04-10.
        pickDate(recharges, R.id.relat_time_start, 2024, 2, 2);
        assertEquals("2024-03-02", text(recharges, R.id.tv_time_start));
        idleUntil(() -> text(recharges, R.id.tv_price).equals("880.00"));
        pickDate(recharges, R.id.relat_time_end, 2024, 3, 10);
        assertEquals("2024-04-10", text(recharges, R.id.tv_time_end));
        idleUntil(() -> text(recharges, R.id.tv_price).equals("800.00"));
        assertEquals(3, rechargeList.getAdapter().getItemCount());
        shown = screenText(recharges);
        // The row dated 2024-04-10 08:30:00 is still listed, so the end date takes in its whole
        // day.
        assertTrue(shown, shown.contains("赵六|13800000006|¥100.00|2024-04-10 08:30:00|王五|13800000005|¥500.00|"));
    }

    /** Rule: a load-more that failed is asked for again by the next one, on both tabs. */
    @Test
    public void loadMoreAfterAFailedOneGetsTheSamePage() throws Exception {
        // The 5 existing members plus these 8 registrations with invite code A10001 make 13.
        // Phones are 13900000000 to 13900000007, each registered with a type 1 SMS code.
        for (int i = 0; i < 8; i++) { // 13 team members and 11 paid recharges: two pages of each
            String phone = "1390000000" + i;
            post("Logreg/sendCode", "phone", phone, "type", "1");
            post("Logreg/register", "phone", phone, "code", backend.smsCode(phone, 1), "password", "1",
                    "invite_code", "A10001");
        }
        // The 7 existing recharges plus 4 more make 11.
        for (int i = 0; i < 4; i++) {
            backend.paidRecharge("13800000003", "10.00");
        }
        Accity_dlzx centre = openCentre();
        // With 10 rows a page, 13 members load as 10, then 3.
        loadMoreAfterAFailure(centre, 0, 13);
        ((TabLayout) centre.findViewById(R.id.tab_goods)).getTabAt(1).view.performClick();
        // 11 recharges load as 10, then 1.
        loadMoreAfterAFailure(centre, 1, 11);
    }

    private Accity_dlzx openCentre() throws Exception {
        login("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tv_tab_person).performClick();
        // The dltd entry is only waited for once the person tab has laid it out and made it
        // visible.
        idleUntil(() -> main.findViewById(R.id.relat_dltd) != null
                && main.findViewById(R.id.relat_dltd).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.relat_dltd).performClick();
        return follow(main, Accity_dlzx.class);
    }

    /** The tab's first 10 rows; a load-more that fails; the next brings the rest, all rows. */
    private void loadMoreAfterAFailure(Accity_dlzx centre, int tab, int all) {
        View page = centre.getSupportFragmentManager().getFragments().get(tab).getView();
        RecyclerView list = page.findViewById(R.id.recy_all);
        SmartRefreshLayout refresh = page.findViewById(R.id.smart_refren);
        // The first page has arrived, 10 rows.
        idleUntil(() -> list.getAdapter().getItemCount() == 10);
        // The load-more runs while requests fail, and returns once the 网络加载失败 toast shows.
        offline(refresh::autoLoadMore);
        // Waits for the refresh layout to be idle before asking again.
        idleUntil(() -> refresh.getState() == RefreshState.None);
        refresh.autoLoadMore();
        // Reaching all, for example 10 + 3 = 13, needs the retried load to fetch page 2. Had the
        // failure moved the app on to page 3, the list would have stayed at 10.
        idleUntil(() -> list.getAdapter().getItemCount() == all);
    }

    /** Taps the date row and confirms the given day (month from 0) in the picker it shows. */
    private static void pickDate(View root, int row, int year, int month, int day) {
        root.findViewById(row).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the picker's callback and the reload it starts time to run on the main looper.
        idleFor(10);
    }
}
