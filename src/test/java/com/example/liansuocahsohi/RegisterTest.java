/*
 * Registers a new phone number from the login screen, reached through the person tab. The flow
 * requests an SMS code, picks a province, city and county, agrees to the terms, then submits a
 * wrong code and then the right one. The backend helper exposes the code it sent and the area
 * stored for the phone. The test checks that a wrong code stores nothing, and that success stores
 * three area codes and shows the new user on the running MainActivity.
 */
package com.example.liansuocahsohi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.example.liansuocahsohi.ui.logion.Loging_Zhuce;
import com.example.liansuocahsohi.ui.logion.logion_mian;
import com.example.liansuocahsohi.uitls.view.CityPickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Register with the SMS code and the area picker, from the login screen. */
public class RegisterTest extends AppTestCase {
    private static final String PHONE = "13900000009";

    @Test
    public void registerWithTheSmsCodeAndAPickedAreaLogsTheNewUserIn() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tv_tab_person).performClick();
        idleUntil(() -> main.findViewById(R.id.relat_wdqb) != null);
        main.findViewById(R.id.relat_wdqb).performClick();
        logion_mian login = follow(main, logion_mian.class);
        login.findViewById(R.id.tv_zhuce).performClick();
        Loging_Zhuce zhuce = follow(login, Loging_Zhuce.class);

        type(zhuce, R.id.edit_phone, PHONE);
        zhuce.findViewById(R.id.btn_hqyzm).performClick();
        // The code is read from the backend helper; once it exists, the SMS request has gone out.
        idleUntil(() -> backend.smsCode(PHONE, 1) != null);
        String code = backend.smsCode(PHONE, 1);

        // area picker: 浙江省 (3rd), its 宁波市 (2nd), that city's 鄞州区 (3rd)
        zhuce.findViewById(R.id.tv_diqu).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CityPickerDialog);
        Dialog picker = ShadowDialog.getLatestDialog();
        pick(picker, R.id.lv_picker_province, 2);
        pick(picker, R.id.lv_picker_city, 1);
        pick(picker, R.id.lv_picker_county, 2);
        picker.findViewById(R.id.btn_picker_sure).performClick();
        assertEquals("浙江省宁波市鄞州区", text(zhuce.getWindow().getDecorView(), R.id.tv_diqu));

        type(zhuce, R.id.edit_mima, "pass99");
        ((CheckBox) zhuce.findViewById(R.id.check_box)).setChecked(true);
        // Picks a code that differs from the real one: 111111 when the sent code is 000000,
        // otherwise 000000.
        type(zhuce, R.id.edit_yzm, code.equals("000000") ? "111111" : "000000");
        zhuce.findViewById(R.id.btn_sure).performClick();
        idleUntil(() -> "验证码错误".equals(toast()));
        // A rejected code leaves no area stored for the phone.
        assertEquals(null, backend.userArea(PHONE));

        type(zhuce, R.id.edit_yzm, code);
        zhuce.findViewById(R.id.btn_sure).performClick();
        idleUntil(() -> "注册成功".equals(toast()));
        // Three codes in picker order: province, city, county.
        assertArrayEquals(new String[]{"330000", "330200", "330212"}, backend.userArea(PHONE));
        // logged in at once: the running MainActivity (single task) shows the new user
        idleUntil(() -> "139****0009".equals(text(main.getWindow().getDecorView(), R.id.tv_phone)));
        // The registration screen itself starts MainActivity after success.
        assertEquals(MainActivity.class.getName(), shadowOf(zhuce).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * performItemClick needs a row view, so the adapter builds one for that position and the
     * list's click listener fires as it would for a tap.
     */
    private static void pick(Dialog dialog, int list, int position) {
        ListView view = dialog.findViewById(list);
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    /**
     * Sets text on a focused field; focusing both the view and the shadow activity leaves the same
     * state a tap on the field would.
     */
    private static void type(Activity activity, int id, String value) {
        EditText field = activity.findViewById(id);
        field.requestFocus(); // the user taps the field, and the keyboard comes up
        shadowOf(activity).setCurrentFocus(field); // Robolectric's activity keeps its focus apart
        field.setText(value);
    }
}
