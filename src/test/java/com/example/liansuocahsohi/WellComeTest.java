/*
 * Tests the WellCome splash screen. On a first run, when the "isFirstRun" flag in the "isFist"
 * preferences is not false, it shows an agreement dialog whose clickable spans open Person_fwxy
 * pages. btn_sure there stores the flag as false, asks for any permissions still missing, and then
 * starts MainActivity. btn_zbsy finishes the splash without starting anything. On a later run
 * there is no dialog, and MainActivity starts after a one-second timer. awaitStarted polls for
 * that start, because the timer runs on a real thread.
 */
package com.example.liansuocahsohi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.liansuocahsohi.ui.person.Person_fwxy;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class WellComeTest extends AppTestCase {

    @Test
    public void firstRunLinksOpenAgreementsAndAgreeLeadsToMain() throws Exception {
        WellCome splash = start(WellCome.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView links = dialog.findViewById(R.id.tv_dialog);
        // Each row holds the link text, the expected page title and a phrase expected in the page
        // body.
        String[][] agreements = {{"《服务协议》", "用户协议", "欢迎使用本应用"}, {"《隐私政策》", "隐私协议", "我们仅收集"}};
        for (String[] a : agreements) {
            Spanned text = (Spanned) links.getText();
            // The +1 puts the index inside the link, so getSpans finds the span covering it rather
            // than one that ends just before it.
            int at = text.toString().indexOf(a[0]) + 1;
            // The span's onClick is called directly in place of a tap on the link.
            text.getSpans(at, at, ClickableSpan.class)[0].onClick(links);
            Person_fwxy page = follow(splash, Person_fwxy.class);
            assertEquals(a[1], text(page.getWindow().getDecorView(), R.id.tv_title));
            WebView web = page.findViewById(R.id.web_introduction);
            idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(a[2]));
        }

        dialog.findViewById(R.id.btn_sure).performClick();
        assertFalse(dialog.isShowing());
        // getBoolean defaults to true, so the assertion fails if the flag was never written.
        assertFalse(context().getSharedPreferences("isFist", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Robolectric records a permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // the host answers the permission request
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Every requested permission is answered with PERMISSION_GRANTED, one result per name, in
        // the same order.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertEquals(MainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void declineClosesAndTheDialogReturns() throws Exception {
        WellCome splash = start(WellCome.class);
        // Declining finishes the splash, and no intent is queued.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_zbsy).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The dialog shows again on a new start, so declining left the first-run flag unchanged.
        splash = start(WellCome.class);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertEquals("服务协议和隐私政策", text(again.getWindow().getDecorView(), R.id.tv_title));
        // with every permission already granted, 同意 asks for none and still goes on to MainActivity
        shadowOf(splash.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        again.findViewById(R.id.btn_sure).performClick();
        // No permission request is made when all of these are already granted.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertEquals(MainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
    }

    @Test
    public void laterRunOpensMainAfterOneSecond() throws Exception {
        // commit writes synchronously, so the flag is stored before the splash starts.
        context().getSharedPreferences("isFist", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        long begin = System.nanoTime();
        WellCome splash = start(WellCome.class);
        assertNull(ShadowDialog.getLatestDialog());
        Intent next = awaitStarted(splash);
        // The elapsed nanoseconds divided by 1,000,000 give milliseconds, which must be at least
        // the timer's 1000.
        assertTrue((System.nanoTime() - begin) / 1_000_000 >= 1000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** WellCome's Timer is a real thread: waits for the intent it starts. */
    private static Intent awaitStarted(Activity from) throws InterruptedException {
        // Up to 100 tries, each running posted tasks with idleFor and then sleeping 50 ms of real
        // time so the timer thread can queue its start.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            idleFor(50);
            Thread.sleep(50);
        }
        // fail throws an AssertionError, so the return below is never reached.
        fail("nothing started from " + from.getClass().getSimpleName());
        return null;
    }
}
