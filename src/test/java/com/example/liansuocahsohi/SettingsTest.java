/*
 * Checks the settings screen Person_shezhi, reached from MainActivity's person tab after a login.
 * The first test writes a 4 MiB file into the cache directory before launch, then checks that the
 * cache label reads 4.0MB and that clearing deletes the file. It goes on to the version-update
 * dialog with its download intent, and to the privacy, user-agreement and personal-info entries.
 * The second test confirms logout: the "isloading" preferences are emptied, logion_mian opens, and
 * both screens finish. openSettings is the shared path: switch to the person tab, wait for the
 * logged-in user's masked phone, then tap the gear icon.
 */
package com.example.liansuocahsohi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.example.liansuocahsohi.ui.Person_shezhi;
import com.example.liansuocahsohi.ui.logion.logion_mian;
import com.example.liansuocahsohi.ui.person.Person_fwxy;
import com.example.liansuocahsohi.ui.person.Person_grzx;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen, opened from the person tab of a logged-in user. */
public class SettingsTest extends AppTestCase {

    @Test
    public void cacheIsShownAndClearedNewerVersionOffersTheUpdateEntriesOpenTheirScreens() throws Exception {
        // 4 * 1024 * 1024 = 4194304 bytes, which the screen formats as "4.0MB"; setLength gives
        // the new file that length without writing any data.
        File junk = new File(context().getCacheDir(), "junk.bin");
        try (RandomAccessFile file = new RandomAccessFile(junk, "rw")) {
            file.setLength(4 * 1024 * 1024);
        }
        // The login comes before MainActivity starts, so the person tab opens for this user.
        login("13800000002", "123456");
        Person_shezhi settings = openSettings(start(MainActivity.class));
        assertEquals("4.0MB", text(settings.getWindow().getDecorView(), R.id.tv_hc));
        settings.findViewById(R.id.relat_qchc).performClick();
        // With the cache emptied, the size 0 shows as "0.0Byte".
        assertEquals("0.0Byte", text(settings.getWindow().getDecorView(), R.id.tv_hc));
        assertFalse(junk.exists());

        // the stand-in's release 2.0 is newer than the installed 1.0
        assertEquals("V1.0", text(settings.getWindow().getDecorView(), R.id.tv_banbenhao));
        settings.findViewById(R.id.relat_bbgx).performClick();
        // The update check answers asynchronously, so the test waits until the dialog is actually
        // showing.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("立即前往更新", text(update.getWindow().getDecorView(), R.id.tv_title));
        update.findViewById(R.id.btn_sure).performClick();
        Intent download = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download link is the backend's base URL plus the path of the newer release, opened
        // with an ACTION_VIEW intent.
        assertEquals(backend.baseUrl() + "/download/app-2.0.apk", download.getDataString());

        settings.findViewById(R.id.relat_yszc).performClick();
        // The privacy entry's intent is only inspected for its "mark" extra, not followed.
        assertEquals("privacyAgreement", shadowOf(settings).getNextStartedActivity().getStringExtra("mark"));
        settings.findViewById(R.id.relat_yhxy).performClick();
        Person_fwxy agreement = follow(settings, Person_fwxy.class);
        assertEquals("用户协议", text(agreement.getWindow().getDecorView(), R.id.tv_title));
        settings.findViewById(R.id.relat_up_person).performClick();
        follow(settings, Person_grzx.class);
    }

    @Test
    public void logoutEndsTheStoredLoginAndOpensTheLoginScreen() throws Exception {
        login("13800000002", "123456");
        MainActivity main = start(MainActivity.class);
        Person_shezhi settings = openSettings(main);
        // relat_tcdl only opens a confirm dialog; nothing is cleared until btn_sure is tapped.
        settings.findViewById(R.id.relat_tcdl).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录", text(confirm.getWindow().getDecorView(), R.id.tv_title));
        confirm.findViewById(R.id.btn_sure).performClick();
        // The whole "isloading" preferences file must be empty, not just one key.
        assertTrue(context().getSharedPreferences("isloading", Context.MODE_PRIVATE).getAll().isEmpty());
        follow(settings, logion_mian.class);
        assertTrue(settings.isFinishing());
        // The main screen that opened settings is finished as well as the settings screen.
        assertTrue(main.isFinishing());
    }

    private Person_shezhi openSettings(MainActivity main) {
        main.findViewById(R.id.tv_tab_person).performClick();
        // The phone 13800000002 is shown masked as 138****0002. Waiting for it, and for tv_phone
        // to exist at all, makes sure the tab has loaded the user before the gear icon is tapped.
        idleUntil(() -> main.findViewById(R.id.tv_phone) != null
                && "138****0002".equals(text(main.getWindow().getDecorView(), R.id.tv_phone)));
        main.findViewById(R.id.img_shezhi).performClick();
        return follow(main, Person_shezhi.class);
    }
}
