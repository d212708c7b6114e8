/*
 * Drives recharge payments end to end. WeChat requests are captured by shadowing WXAPIFactory with
 * a proxy around the real IWXAPI. The Alipay reply is held in the main message queue and rewritten
 * before the recharge screen reads it. The first test goes from the person tab through the mijin
 * records to the recharge screen, pays by WeChat and then by Alipay, and expects the screen to
 * close and the records to reload. The second feeds WeChat pay results to WXPayEntryActivity
 * through the SDK's channel. The sent list is static and also used by ScanPayTest, so each test
 * clears it first.
 */
package com.example.liansuocahsohi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import androidx.recyclerview.widget.RecyclerView;

import com.example.liansuocahsohi.ui.Acvity_chongzhi;
import com.example.liansuocahsohi.ui.person.Activity_wdmj;
import com.example.liansuocahsohi.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

@Config(shadows = RechargeTest.SentWeChat.class)
public class RechargeTest extends AppTestCase {

    /** Keeps the requests the app hands to WeChat's API, which then runs as it is (no WeChat here). */
    @Implements(value = WXAPIFactory.class, isInAndroidSdk = false)
    public static class SentWeChat {
        /**
         * Static so the proxy created inside the app and the test see one list;
         * CopyOnWriteArrayList keeps appends and reads from different threads from interfering.
         */
        static final List<PayReq> sent = new CopyOnWriteArrayList<>();

        @Implementation
        protected static IWXAPI createWXAPI(Context context, String appId, boolean check, int mode) {
            // Through the reflector, @Direct calls the unshadowed factory method, so the app still
            // gets a working IWXAPI instead of recursing into this shadow.
            IWXAPI real = reflector(Factory.class).createWXAPI(context, appId, check, mode);
            return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, a) -> {
                // Only sendReq is recorded, with its argument kept as a PayReq; every call,
                // recorded or not, then goes on to the real object.
                if (m.getName().equals("sendReq")) {
                    sent.add((PayReq) a[0]);
                }
                return m.invoke(real, a);
            });
        }
    }

    @ForType(WXAPIFactory.class)
    interface Factory {
        @Static
        @Direct
        IWXAPI createWXAPI(Context context, String appId, boolean check, int mode);
    }

    @Before
    public void clear() {
        SentWeChat.sent.clear();
    }

    @Test
    public void rechargeByWeChatThenAlipayClosesAndReloadsMijin() throws Exception {
        login("13800000002", "123456");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tv_tab_person).performClick();
        // Waits for the person tab to show a balance of 188.00, so the mijin entry belongs to the
        // logged-in account.
        idleUntil(() -> main.findViewById(R.id.tv_mijin) != null && text(main.getWindow().getDecorView(), R.id.tv_mijin).equals("188.00"));
        main.findViewById(R.id.tv_wdmj).performClick();
        Activity_wdmj mijin = follow(main, Activity_wdmj.class);
        RecyclerView records = mijin.findViewById(R.id.recy_all);
        // The account has four mijin records; the observer is registered after that first load, so
        // onChanged counts only later full reloads.
        idleUntil(() -> records.getAdapter().getItemCount() == 4);
        AtomicInteger reloads = new AtomicInteger();
        records.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloads.incrementAndGet();
            }
        });
        mijin.findViewById(R.id.tv_total_number).performClick();

        Acvity_chongzhi recharge = follow(mijin, Acvity_chongzhi.class);
        RecyclerView options = recharge.findViewById(R.id.recy_all);
        idleUntil(() -> options.getAdapter().getItemCount() == 5);
        String shown = screenText(recharge.getWindow().getDecorView());
        // The expected text is the screen's labels in order, separated by '|': five options, each
        // a price with its mijin credit, e.g. 200.00元 gives 210.
        assertTrue(shown, shown.contains("充值米金|选择充值金额|30.00元|米金：30|50.00元|米金：50|100.00元|米金：100|200.00元|米金：210|500.00元|米金：550|"));
        // Position 3 is the 200.00元 option, the amount the Alipay order later carries.
        options.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.linenr_next).performClick();

        recharge.findViewById(R.id.ck_chose_wechar).performClick();
        recharge.findViewById(R.id.tv_pay).performClick();
        // A single sendReq means the WeChat order was created and handed to the SDK.
        idleUntil(() -> SentWeChat.sent.size() == 1);
        PayReq req = SentWeChat.sent.get(0);
        assertEquals("wx0000000000000000", req.appId);
        assertEquals("1900000109", req.partnerId);
        assertEquals("Sign=WXPay", req.packageValue);
        // The prepay id, timestamp, nonce and sign are checked by format only, since they differ
        // for each order.
        assertTrue(req.prepayId, req.prepayId.matches("wx[0-9a-f]{30}"));
        assertTrue(req.timeStamp.matches("\\d{10}") && !req.nonceStr.isEmpty() && req.sign.matches("[0-9A-F]{64}"));

        // Alipay: the real SDK answers unpaid here; the test turns that answer into "9000" on its
        // way to the screen (PayTask itself can't be shadowed: Robolectric fails to instrument it).
        // When the screen logs the order it hands to PayTask, a sync barrier holds the main queue,
        // so PayTask's answer waits there until the test has replaced it.
        List<String> orders = new CopyOnWriteArrayList<>();
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // An array so both the lambda and the anonymous stream can write the barrier token; -1
        // means no barrier has been posted yet.
        int[] barrier = {-1};
        // Robolectric copies Log output to ShadowLog.stream; this stream discards every line and
        // only looks for the screen's 支付=== line that carries a "response" field.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                // The barrier[0] < 0 check makes only the first matching line post a barrier and
                // record an order.
                if (line.contains("支付===") && line.contains("\"response\"") && barrier[0] < 0) {
                    // postSyncBarrier stops synchronous messages behind it on the main queue, so
                    // PayTask's reply, queued later, can't reach the screen's handler yet.
                    barrier[0] = queue.postSyncBarrier();
                    // Keeps the JSON from the first '{' to the end of the logged line.
                    orders.add(line.substring(line.indexOf('{')));
                }
            }
        };
        try {
            recharge.findViewById(R.id.ck_chose_zfb).performClick();
            recharge.findViewById(R.id.tv_pay).performClick();
            idleUntil(() -> barrier[0] >= 0);
        } finally {
            // Reset in finally, so a failure here doesn't leave the interceptor in place for later
            // tests.
            ShadowLog.stream = null;
        }
        // The order string is URL-encoded under data.response; decoding it exposes the JSON fields
        // and the query-style method and sign parameters.
        String order = URLDecoder.decode(new JSONObject(orders.get(0)).getJSONObject("data").getString("response"),
                StandardCharsets.UTF_8.name());
        assertTrue(order, order.contains("\"out_trade_no\":\"CZ") && order.contains("\"total_amount\":\"200.00\"")
                && order.contains("method=alipay.trade.app.pay") && order.contains("&sign="));
        Message answer = null;
        // PayTask answers from its own thread, so the queue is checked every 25 ms, up to 400
        // times, about 10 seconds in all.
        for (int i = 0; i < 400 && answer == null; i++) {
            Thread.sleep(25);
            answer = alipayAnswer();
        }
        assertNotNull("no answer from PayTask", answer);
        // The reply is overwritten in place before the handler reads it; the test's own comments
        // treat "9000" as paid.
        answer.obj = "resultStatus={9000};result={};memo={}";
        // Removing the barrier lets the rewritten message and everything queued behind it run.
        queue.removeSyncBarrier(barrier[0]);
        // The count is still one, so the Alipay payment sent nothing through the WeChat API.
        assertEquals(1, SentWeChat.sent.size());

        // "9000": the recharge screen closes, the mijin list reloads
        idleUntil(recharge::isFinishing);
        idleUntil(() -> reloads.get() > 0);
    }

    @Test
    public void weChatsAnswerClosesTheRechargeScreenOnlyWhenPaid() throws Exception {
        login("13800000002", "123456");
        Acvity_chongzhi recharge = start(Acvity_chongzhi.class);
        // WXPayEntryActivity must be exported for WeChat, a separate app, to be able to start it.
        assertTrue(context().getPackageManager().getActivityInfo(new ComponentName(context(), WXPayEntryActivity.class), 0).exported);
        // A cancelled payment shows a toast and finishes only the entry activity; the recharge
        // screen stays open.
        WXPayEntryActivity answer = weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("支付已取消", toast());
        assertTrue(answer.isFinishing());
        assertFalse(recharge.isFinishing());
        // ERR_OK also finishes the recharge screen.
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        assertTrue(recharge.isFinishing());
    }

    /** WeChat's part: it hands a pay result to the app's WXPayEntryActivity through the SDK's channel. */
    private WXPayEntryActivity weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The token marks the bundle as a WeChat message; the send below must return true.
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        args.targetPkgName = context().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        assertTrue(MMessageActV2.send(context(), args));
        // MMessageActV2.send starts an activity on the application; the test takes that intent and
        // starts WXPayEntryActivity from it.
        return start(WXPayEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** PayTask's answer, waiting in the main queue (behind the barrier) for the screen's handler. */
    private static Message alipayAnswer() throws ReflectiveOperationException {
        // Message.next and MessageQueue.mMessages are private framework fields; reading them walks
        // the pending messages without dispatching any.
        Field next = Message.class.getDeclaredField("next");
        next.setAccessible(true);
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        head.setAccessible(true);
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // Holds the queue's monitor, the lock MessageQueue itself uses, so the list doesn't change
        // during the walk.
        synchronized (queue) {
            for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                // The reply is recognised by a String obj that starts with resultStatus=, the same
                // form the test writes back.
                if (m.obj instanceof String && ((String) m.obj).startsWith("resultStatus=")) {
                    return m;
                }
            }
        }
        // null means the reply isn't queued yet, and the caller keeps polling.
        return null;
    }
}
