package com.example.liansuocahsohi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.liansuocahsohi.uitls.OkHttpUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandInBackend;

/**
 * Runs each test against a fresh backend stand-in on this machine, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StandInBackend backend;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void startBackend() {
        backend = StandInBackend.start(0);
        System.setProperty(OkHttpUtils.BASE_PROPERTY, backend.baseUrl());
    }

    @After
    public void stopBackend() {
        // destroyed activities leave EventBus, so later tests' events reach only their own screens
        for (ActivityController<? extends Activity> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        backend.stop();
        System.clearProperty(OkHttpUtils.BASE_PROPERTY);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, with its clock moving, until cond holds (10 s of real time at most). */
    protected static void idleUntil(BooleanSupplier cond) {
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", cond.getAsBoolean());
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts an activity the way the app does, keeping it for clean-up. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context(), type));
    }

    /** Follows the intent that from started last: it must be for type. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** Logs in at the stand-in as the app's login does, storing uid and token in "isloading". */
    protected void login(String phone, String password) throws Exception {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(backend.baseUrl() + "/api.php/Logreg/login")
                .post(new FormBody.Builder().add("phone", phone).add("password", password).build()).build();
        try (Response response = client.newCall(request).execute()) {
            JSONObject data = new JSONObject(response.body().string()).getJSONObject("data");
            context().getSharedPreferences("isloading", Context.MODE_PRIVATE).edit()
                    .putString("uid", data.getString("uid")).putString("token", data.getString("token")).commit();
        }
    }

    /** Posts a form to the stand-in as the app would. */
    protected void post(String action, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl() + "/api.php/" + action)
                .post(form.build()).build()).execute().close();
    }

    /** Does action with the network down: its requests fail until the app shows the failure. */
    protected void offline(Runnable action) {
        int shown = ShadowToast.shownToastCount();
        System.setProperty(OkHttpUtils.BASE_PROPERTY, "http://127.0.0.1:1");
        action.run();
        idleUntil(() -> ShadowToast.shownToastCount() > shown && toast().startsWith("网络加载失败"));
        System.setProperty(OkHttpUtils.BASE_PROPERTY, backend.baseUrl());
    }

    /** Waits until the shop list's rows read expected (each row's tv_name). */
    protected static void expectRows(RecyclerView list, String... expected) {
        try {
            idleUntil(() -> asList(expected).equals(rows(list)));
        } catch (AssertionError e) {
            assertEquals(asList(expected), rows(list));
        }
    }

    protected static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            rows.add(row == null ? null : text(row.itemView, R.id.tv_name));
        }
        return rows;
    }

    /** Taps a filter header; the menu it drops down. */
    protected static View popup(View header) {
        header.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Opens the filter, taps its option at position and confirms. A menu opened before the
     * screen's categories arrived stays empty, as on a phone: it is closed and opened again.
     */
    protected static void choose(View header, int position) {
        View menu = popup(header);
        for (int i = 0; i < 100 && option(menu, position) == null; i++) {
            idleFor(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (option(menu, position) == null) {
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
                menu = popup(header);
            }
        }
        option(menu, position).performClick();
        menu.findViewById(R.id.tv_sure).performClick();
    }

    private static View option(View menu, int position) {
        RecyclerView.ViewHolder row = ((RecyclerView) menu.findViewById(R.id.recy_all)).findViewHolderForAdapterPosition(position);
        return row == null ? null : row.itemView;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every visible text under root, in order. */
    protected static String screenText(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
