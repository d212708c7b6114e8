/*
 * Checks the person tab logged out and logged in. Logged out, every entry and the name row lead to
 * logion_mian. Logged in, each entry opens its own screen, and the agent row shows only for an
 * agent account. ENTRIES and SCREENS are parallel arrays, so index i of one matches index i of the
 * other.
 */
package com.example.liansuocahsohi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.example.liansuocahsohi.ui.Person_shezhi;
import com.example.liansuocahsohi.ui.logion.logion_mian;
import com.example.liansuocahsohi.ui.person.Accity_dlzx;
import com.example.liansuocahsohi.ui.person.Activity_Wdqb;
import com.example.liansuocahsohi.ui.person.Activity_wdmj;
import com.example.liansuocahsohi.ui.person.Acvity_dkxx;
import com.example.liansuocahsohi.ui.person.Acvity_wdtd;
import com.example.liansuocahsohi.ui.person.Person_mima;
import com.example.liansuocahsohi.ui.person.Person_tousu;

import org.junit.Test;

/** The person tab, logged out and logged in. */
public class PersonTabTest extends AppTestCase {
    /**
     * Kept in the same order as SCREENS; a new entry needs its screen at the same index.
     */
    private static final int[] ENTRIES = {R.id.relat_wdqb, R.id.relat_dkxx, R.id.relat_mima, R.id.relat_tousu,
            R.id.tv_wdmj, R.id.relat_wdtd, R.id.img_shezhi};
    private static final Class<?>[] SCREENS = {Activity_Wdqb.class, Acvity_dkxx.class, Person_mima.class,
            Person_tousu.class, Activity_wdmj.class, Acvity_wdtd.class, Person_shezhi.class};

    @Test
    public void loggedOutEveryEntryOpensTheLoginScreen() {
        MainActivity main = personTab();
        // Waiting for 请登录 shows the logged-out state has loaded before any click.
        idleUntil(() -> "请登录".equals(text(main.getWindow().getDecorView(), R.id.tv_phone)));
        for (int id : ENTRIES) {
            assertOpens(main, id, logion_mian.class);
        }
        // relat_dltd is not in ENTRIES, so it is checked on its own; logged out, it also opens the
        // login screen.
        assertOpens(main, R.id.relat_dltd, logion_mian.class);
        // the stand-in's code "2" for the empty login makes the name a login link
        idleUntil(() -> main.findViewById(R.id.tv_phone).hasOnClickListeners());
        assertOpens(main, R.id.tv_phone, logion_mian.class);
    }

    @Test
    public void loggedInShowsTheUserAndTheAgentRowOnlyForAnAgent() throws Exception {
        login("13800000002", "123456");
        MainActivity main = personTab();
        View tab = main.getWindow().getDecorView();
        // no nickname: the phone with its middle four digits masked
        idleUntil(() -> "138****0002".equals(text(tab, R.id.tv_phone)));
        // The balance is shown with two decimals.
        assertEquals("188.00", text(tab, R.id.tv_mijin));
        assertEquals(View.GONE, main.findViewById(R.id.relat_dltd).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.relat_no).getVisibility());
        ImageView avatar = main.findViewById(R.id.img_tx);
        // The avatar loads later, so the check waits until the drawable is no longer the default
        // touxiang mipmap.
        idleUntil(() -> avatar.getDrawable() != null
                && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.mipmap.touxiang);
        for (int i = 0; i < ENTRIES.length; i++) {
            assertOpens(main, ENTRIES[i], SCREENS[i]);
        }

        // Logging in again switches to the agent account; a fresh MainActivity then shows the
        // agent's nickname instead of a masked phone.
        login("13800000001", "123456");
        MainActivity agent = personTab();
        idleUntil(() -> "王代理".equals(text(agent.getWindow().getDecorView(), R.id.tv_phone)));
        assertEquals(View.VISIBLE, agent.findViewById(R.id.relat_dltd).getVisibility());
        assertEquals(View.GONE, agent.findViewById(R.id.relat_no).getVisibility());
        assertOpens(agent, R.id.relat_dltd, Accity_dlzx.class);
    }

    private MainActivity personTab() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tv_tab_person).performClick();
        idleUntil(() -> main.findViewById(R.id.tv_phone) != null);
        return main;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only what this click
     * started.
     */
    private static void assertOpens(Activity main, int id, Class<?> screen) {
        main.findViewById(id).performClick();
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
