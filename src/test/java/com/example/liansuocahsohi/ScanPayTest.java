/*
 * Covers the pay screen opened by scanning a shop's code while logged in as the agent. The scanner
 * is faked by registering an activity for the zxing SCAN action and answering with a shop id as
 * SCAN_RESULT. The tests check the minimum amount and the deduction preview, and the path to
 * Alipay: authorisation first, then a pay page in the browser. They also check the path to WeChat
 * through a captured PayReq, and the input filter shared by the scan-pay and withdrawal price
 * fields. The WeChat capture reuses RechargeTest's shadow and its static list, cleared before each
 * test.
 */
package com.example.liansuocahsohi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;

import com.example.liansuocahsohi.ui.person.Acvity_Tixian;
import com.tencent.mm.opensdk.modelpay.PayReq;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

@Config(shadows = RechargeTest.SentWeChat.class)
public class ScanPayTest extends AppTestCase {

    @Before
    public void clear() {
        RechargeTest.SentWeChat.sent.clear();
    }

    @Test
    public void scanShopAuthoriseAlipayThenPayByAlipayAndWeChat() throws Exception {
        Saoma_pay pay = scan(main(), "2");
        View root = pay.getWindow().getDecorView();
        idleUntil(() -> text(root, R.id.tv_name).equals("西湖醋鱼坊"));
        EditText price = pay.findViewById(R.id.edit_price);

        // 0.99 is below the minimum, so the pay click only shows a toast and starts nothing.
        typed(price, "0.99");
        pay.findViewById(R.id.tv_tixian).performClick();
        assertEquals("支付金额必须大于1块钱", toast());
        assertNull(shadowOf(pay).peekNextStartedActivity());

        typed(price, "12.34");
        // Shop 2 deducts 15%: 12.34 × 0.15 = 1.851, shown as 1.85, and 85% of 12.34 = 10.489,
        // shown as 10.49.
        assertEquals("米金 抵扣：1.85", text(root, R.id.tv_zhekou));
        assertEquals("实支付：10.49", text(root, R.id.tv_szf));

        // the agent hasn't authorised Alipay: its authorisation page opens, outside the app
        pay.findViewById(R.id.tv_tixian).performClick();
        Intent auth = started(pay);
        assertEquals(Intent.ACTION_VIEW, auth.getAction());
        // Without authorisation the first click opens a backend URL for uid 1; after it is
        // fetched, the next click goes on to the pay page.
        assertEquals(backend.baseUrl() + "/auth/alipay?uid=1", auth.getDataString());
        assertTrue(get(auth.getDataString()).contains("支付宝授权成功"));

        pay.findViewById(R.id.tv_tixian).performClick();
        Intent alipay = started(pay);
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        String page = get(alipay.getDataString());
        // (?s) lets .* span line breaks in the page; the order id is SP followed by digits.
        assertTrue(page, page.matches("(?s).*订单 SP\\d+，金额 12.34 元.*"));

        pay.findViewById(R.id.ck_chose_wechar).performClick();
        pay.findViewById(R.id.tv_tixian).performClick();
        idleUntil(() -> RechargeTest.SentWeChat.sent.size() == 1);
        PayReq req = RechargeTest.SentWeChat.sent.get(0);
        assertEquals("wx0000000000000000", req.appId);
        assertEquals("1900000109", req.partnerId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertTrue(req.prepayId.matches("wx[0-9a-f]{30}") && req.timeStamp.matches("\\d{10}")
                && !req.nonceStr.isEmpty() && req.sign.matches("[0-9A-F]{64}"));
    }

    @Test
    public void priceFieldsKeepTwoDecimalsAndNoLeadingZero() throws Exception {
        EditText scanPay = scan(main(), "2").findViewById(R.id.edit_price);
        EditText withdraw = start(Acvity_Tixian.class).findViewById(R.id.edit_price);
        for (EditText price : new EditText[]{scanPay, withdraw}) {
            // Each key passes the field's filter: a digit after a leading 0 is dropped ("01" stays
            // "0"), a third decimal is dropped ("1.234" becomes "1.23"), and a lone dot becomes
            // "0.".
            assertEquals("0", typed(price, "0"));
            assertEquals("0", typed(price, "01"));
            assertEquals("0.5", typed(price, "0.5"));
            assertEquals("0.", typed(price, "."));
            assertEquals("1.23", typed(price, "1.234"));
            assertEquals("10.5", typed(price, "10.5"));
        }
    }

    @Test
    public void deductionPreviewRoundsEachAmountHalfUp() throws Exception {
        MainActivity main = main();
        // shop id, its deduction %, amount typed, deduction shown, amount to pay shown
        String[][] cases = {{"2", "15", "10", "1.5", "8.5"}, {"3", "8", "99.99", "8.0", "91.99"},
                {"11", "25", "2.5", "0.63", "1.88"}, {"12", "3", "7.77", "0.23", "7.54"}};
        for (String[] c : cases) {
            Saoma_pay pay = scan(main, c[0]);
            View root = pay.getWindow().getDecorView();
            // The shop loads asynchronously; until its name is shown, its rate may be missing.
            idleUntil(() -> !text(root, R.id.tv_name).isEmpty());
            typed(pay.findViewById(R.id.edit_price), c[2]);
            assertEquals(c[1] + "% of " + c[2], "米金 抵扣：" + c[3], text(root, R.id.tv_zhekou));
            assertEquals(c[1] + "% of " + c[2], "实支付：" + c[4], text(root, R.id.tv_szf));
        }
    }

    /** Logged in as the agent, with a scanner app installed. */
    private MainActivity main() throws Exception {
        login("13800000001", "123456");
        // Any activity that handles the zxing SCAN action in the DEFAULT category counts as a
        // scanner; without one, the scan entry only shows a toast.
        ComponentName scanner = new ComponentName("com.example.scanner", "com.example.scanner.Scan");
        ShadowPackageManager pm = shadowOf(context().getPackageManager());
        pm.addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(scanner, filter);
        return start(MainActivity.class);
    }

    /** Taps the scan entry and has the scanner answer with the shop's id. */
    private Saoma_pay scan(MainActivity main, String shopId) {
        main.findViewById(R.id.tv_tab_saoma).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // receiveResult delivers RESULT_OK with the shop id to the activity's result callback, as
        // a real scanner would.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", shopId));
        return follow(main, Saoma_pay.class);
    }

    /** Clears the field and types keys one by one. */
    private static String typed(EditText field, String keys) {
        // Appending one key at a time runs the field's input filter on every keystroke, unlike a
        // single setText with the whole string.
        field.setText("");
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
        return field.getText().toString();
    }

    private static Intent started(Activity from) {
        // peek waits without consuming; get then removes the intent, so the next call waits for a
        // new one.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens a link as the phone's browser would. */
    private static String get(String url) throws Exception {
        // try-with-resources closes the response after its body is read as a string.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }
}
