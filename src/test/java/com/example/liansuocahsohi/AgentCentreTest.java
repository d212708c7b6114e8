package com.example.liansuocahsohi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.liansuocahsohi.ui.person.Accity_dlzx;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AgentCentreTest extends AppTestCase {

    @Test
    public void teamMembersAndTheirRechargesFilteredByDate() throws Exception {
        login("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tv_tab_person).performClick();
        idleUntil(() -> main.findViewById(R.id.relat_dltd) != null
                && main.findViewById(R.id.relat_dltd).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.relat_dltd).performClick();
        Accity_dlzx centre = follow(main, Accity_dlzx.class);

        View members = centre.getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView memberList = members.findViewById(R.id.recy_all);
        idleUntil(() -> memberList.getAdapter().getItemCount() == 5);
        String shown = screenText(members);
        assertTrue(shown, shown.contains("13800000007|2024-05-16 16:40:00|赵六|13800000006|2024-04-02 11:00:00|王五|"));

        TabLayout tabs = centre.findViewById(R.id.tab_goods);
        assertEquals("团队会员", tabs.getTabAt(0).getText());
        tabs.getTabAt(1).view.performClick();
        assertEquals(1, tabs.getSelectedTabPosition());
        View recharges = centre.getSupportFragmentManager().getFragments().get(1).getView();
        RecyclerView rechargeList = recharges.findViewById(R.id.recy_all);
        idleUntil(() -> rechargeList.getAdapter().getItemCount() == 7);
        assertEquals("1030.00", text(recharges, R.id.tv_price));

        pickDate(recharges, R.id.relat_time_start, 2024, 2, 2);
        assertEquals("2024-03-02", text(recharges, R.id.tv_time_start));
        idleUntil(() -> text(recharges, R.id.tv_price).equals("880.00"));
        pickDate(recharges, R.id.relat_time_end, 2024, 3, 10);
        assertEquals("2024-04-10", text(recharges, R.id.tv_time_end));
        idleUntil(() -> text(recharges, R.id.tv_price).equals("800.00"));
        assertEquals(3, rechargeList.getAdapter().getItemCount());
        shown = screenText(recharges);
        assertTrue(shown, shown.contains("赵六|13800000006|¥100.00|2024-04-10 08:30:00|王五|13800000005|¥500.00|"));
    }

    /** Taps the date row and confirms the given day (month from 0) in the picker it shows. */
    private static void pickDate(View root, int row, int year, int month, int day) {
        root.findViewById(row).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
    }
}
