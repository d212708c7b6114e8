/*
 * Each test starts a logged-out MainActivity and reaches logion_mian by tapping the wallet entry
 * on its person tab. From there, submit fills in the form and taps confirm, and resetWith drives
 * the forgot-password screen. Success is read from the screen finishing, failure from the latest
 * toast, so the order of submits matters. The reset test relies on the password change persisting
 * in the backend, so the later login must use the new password.
 */
package com.example.liansuocahsohi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.liansuocahsohi.ui.logion.Loging_wjmm;
import com.example.liansuocahsohi.ui.logion.logion_mian;
import com.example.liansuocahsohi.ui.person.Activity_Wdqb;

import org.junit.Test;

/** Login and forgot password, from the person tab of a logged-out MainActivity. */
public class LoginTest extends AppTestCase {
    /**
     * The backend accepts this account with password 123456, and the person tab shows it masked as
     * 138****0002.
     */
    private static final String PHONE = "13800000002";

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneShowsTheUserOnThePersonTab() {
        MainActivity main = start(MainActivity.class);
        logion_mian login = openLogin(main);

        submit(login, PHONE, "654321");
        idleUntil(() -> "密码错误".equals(toast()));
        // A refused login keeps the login screen open.
        assertFalse(login.isFinishing());

        submit(login, PHONE, "123456");
        idleUntil(login::isFinishing);
        // MainActivity is singleTask: the running one comes back to the front, its person tab shown
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        idleUntil(() -> "138****0002".equals(text(main.getWindow().getDecorView(), R.id.tv_phone)));
        // tv_mijin shows this account's balance once the person tab reloads after login.
        assertEquals("188.00", text(main.getWindow().getDecorView(), R.id.tv_mijin));
        // the "立即登陆" event turned the entries from the login screen to their own screens
        main.findViewById(R.id.relat_wdqb).performClick();
        follow(main, Activity_Wdqb.class);
        // and the name is no login link any more
        main.findViewById(R.id.tv_phone).performClick();
        // Once logged in, tapping the phone text starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordNeedsTheSmsCodeAndTwoMatchingPasswordsThenLoginTakesTheNewOne() {
        MainActivity main = start(MainActivity.class);
        logion_mian login = openLogin(main);
        login.findViewById(R.id.tv_wjmm).performClick();
        Loging_wjmm reset = follow(login, Loging_wjmm.class);

        type(reset, R.id.edit_phone, PHONE);
        reset.findViewById(R.id.btn_hqyzm).performClick();
        // The code is polled from the backend: type 2 is the reset code, where registration uses
        // type 1.
        idleUntil(() -> backend.smsCode(PHONE, 2) != null);
        String code = backend.smsCode(PHONE, 2);

        // The chosen code always differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        resetWith(reset, code.equals("000000") ? "111111" : "000000", "abc123", "abc123");
        idleUntil(() -> "验证码错误".equals(toast()));
        resetWith(reset, code, "abc123", "abc124");
        idleUntil(() -> "两次密码不一致".equals(toast()));
        assertFalse(reset.isFinishing());
        // An attempt while offline only shows the network toast. The retry with the same code then
        // succeeds, so the failure neither closed the screen nor used up the code.
        offline(() -> resetWith(reset, code, "abc123", "abc123"));
        resetWith(reset, code, "abc123", "abc123");
        idleUntil(reset::isFinishing);
        assertEquals("密码已重置", toast());

        // The old password is now refused on the login screen still open behind the reset screen.
        submit(login, PHONE, "123456");
        idleUntil(() -> "密码错误".equals(toast()));
        submit(login, PHONE, "abc123");
        idleUntil(login::isFinishing);
        idleUntil(() -> "138****0002".equals(text(main.getWindow().getDecorView(), R.id.tv_phone)));
    }

    private logion_mian openLogin(MainActivity main) {
        main.findViewById(R.id.tv_tab_person).performClick();
        // 请登录 in tv_phone marks the logged-out state, in which the wallet entry leads to login.
        idleUntil(() -> main.findViewById(R.id.relat_wdqb) != null
                && "请登录".equals(text(main.getWindow().getDecorView(), R.id.tv_phone)));
        main.findViewById(R.id.relat_wdqb).performClick();
        return follow(main, logion_mian.class);
    }

    private static void submit(logion_mian login, String phone, String password) {
        type(login, R.id.edit_phone, phone);
        type(login, R.id.edit_mima, password);
        ((CheckBox) login.findViewById(R.id.check_box)).setChecked(true);
        login.findViewById(R.id.btn_sure).performClick();
    }

    private static void resetWith(Loging_wjmm reset, String code, String password, String again) {
        type(reset, R.id.edit_yzm, code);
        type(reset, R.id.edit_mima, password);
        type(reset, R.id.edit_mima_sure, again);
        reset.findViewById(R.id.btn_sure).performClick();
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}
