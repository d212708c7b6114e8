/*
 * Exercises the screens behind the person tab while logged in as the agent 13800000001: the
 * agreement, personal info, password change, complaint, payment codes and team. Native graphics
 * mode makes bitmaps decode to real pixels, so pictures are compared by the colour of their centre
 * pixel. open logs in and starts MainActivity on its first call in a test, keeping them in the
 * main and tab fields; later calls only tap another entry. pick answers the image picker a screen
 * starts with a PNG fetched from the backend. bytes, colour and centre turn URLs, PNG data and
 * image views into comparable colours.
 */
package com.example.liansuocahsohi.ui.person;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.liansuocahsohi.AppTestCase;
import com.example.liansuocahsohi.MainActivity;
import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.ui.Person_shezhi;
import com.google.android.material.tabs.TabLayout;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The screens the person tab and the settings open, logged in as the agent. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonScreensTest extends AppTestCase {
    /**
     * Null until the first open call in a test; JUnit makes a new instance for each test, so each
     * test logs in and starts afresh.
     */
    private MainActivity main;
    /**
     * The main screen's decor view, under which the person tab's views are looked up.
     */
    private View tab;

    @Test
    public void agreementShowsTheStandInsText() throws Exception {
        Activity settings = open(R.id.img_shezhi, Person_shezhi.class);
        settings.findViewById(R.id.relat_yszc).performClick();
        Activity page = follow(settings, Person_fwxy.class);
        WebView web = page.findViewById(R.id.web_introduction);
        idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("隐私协议", text(page.getWindow().getDecorView(), R.id.tv_title));
        // The body must contain a phrase of the privacy text, not only the right title.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("我们不会向第三方出售您的个人信息"));
    }

    @Test
    public void personalInfoSavesAvatarAndNicknameShownOnTheTab() throws Exception {
        Activity settings = open(R.id.img_shezhi, Person_shezhi.class);
        settings.findViewById(R.id.relat_up_person).performClick();
        Activity info = follow(settings, Person_grzx.class);
        EditText nickname = info.findViewById(R.id.edit_nickname);
        // The nickname is filled in asynchronously from the server, so the test waits for the
        // agent's name.
        idleUntil(() -> nickname.getText().toString().equals("王代理"));

        info.findViewById(R.id.img_tx).performClick();
        // img_tx started the image picker; pick answers it and returns the centre colour of the
        // chosen picture.
        int picked = pick(info, "new_avatar");
        ImageView avatar = tab.findViewById(R.id.img_tx);
        // The avatar on the main screen's tab changing too shows that the picture was saved, not
        // only shown locally.
        idleUntil(() -> centre(avatar) == picked);
        assertEquals(picked, centre(info.findViewById(R.id.img_tx)));

        nickname.setText("小王");
        info.findViewById(R.id.tv_save).performClick();
        // After saving, the tab shows the nickname in tv_phone.
        idleUntil(() -> text(tab, R.id.tv_phone).equals("小王"));
        assertEquals("修改成功", toast());
    }

    @Test
    public void changePasswordRefusesThenChanges() throws Exception {
        Activity screen = open(R.id.relat_mima, Person_mima.class);
        // An empty form is refused with a toast before anything is sent.
        screen.findViewById(R.id.tv_sure).performClick();
        assertEquals("请输入原密码", toast());
        ((TextView) screen.findViewById(R.id.edit_old_password)).setText("000000");
        ((TextView) screen.findViewById(R.id.edit_password)).setText("654321");
        ((TextView) screen.findViewById(R.id.edit_password_two)).setText("654321");
        screen.findViewById(R.id.tv_sure).performClick();
        // The wrong old password is only rejected by the server's answer, so the test waits for
        // that toast.
        idleUntil(() -> "原密码错误".equals(toast()));

        ((TextView) screen.findViewById(R.id.edit_old_password)).setText("123456");
        screen.findViewById(R.id.tv_sure).performClick();
        idleUntil(screen::isFinishing);
        assertEquals("修改成功", toast());
        login("13800000001", "654321"); // throws unless the stand-in takes the new password
    }

    @Test
    public void complaintSendsTextAndUploadedPictures() throws Exception {
        Activity screen = open(R.id.relat_tousu, Person_tousu.class);
        screen.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入投诉内容", toast());

        GridView grid = screen.findViewById(R.id.grid_pic);
        // Cell 0 is tapped to add each picture; the child count then grows to 2 and then 3, one
        // cell per upload.
        for (int n = 2; n <= 3; n++) {
            grid.getChildAt(0).findViewById(R.id.riv_pic).performClick();
            pick(screen, "shot" + n);
            int count = n;
            idleUntil(() -> grid.getChildCount() == count);
        }
        // ib_del in cell 1 removes that picture, leaving two cells.
        grid.getChildAt(1).findViewById(R.id.ib_del).performClick();
        idleUntil(() -> grid.getChildCount() == 2);
        // the picture left is the second one, as the stand-in serves it back
        String url = (String) grid.getAdapter().getItem(1);
        // The kept picture's URL must serve the same bytes as shot3.png, the second picture
        // uploaded.
        assertArrayEquals(bytes(backend.baseUrl() + "/img/shot3.png"), bytes(url));

        ((TextView) screen.findViewById(R.id.edit_content)).setText("服务态度差");
        screen.findViewById(R.id.tv_submit).performClick();
        idleUntil(screen::isFinishing);
        assertEquals("提交成功", toast());
    }

    @Test
    public void paymentInfoShowsAndReplacesACode() throws Exception {
        Activity screen = open(R.id.relat_dkxx, Acvity_dkxx.class);
        ImageView alipay = screen.findViewById(R.id.img_zfb), weixin = screen.findViewById(R.id.img_weichar);
        // The expected colours come from the two codes the backend serves at first.
        int alipayCode = colour(bytes(backend.baseUrl() + "/img/alipay_qr1.png"));
        int weixinCode = colour(bytes(backend.baseUrl() + "/img/weixin_qr1.png"));
        idleUntil(() -> centre(alipay) == alipayCode && centre(weixin) == weixinCode);

        weixin.performClick();
        int picked = pick(screen, "new_code");
        // Saving the new Weixin code shows 保存成功, and the image view switches to the picked
        // picture.
        idleUntil(() -> "保存成功".equals(toast()) && centre(weixin) == picked);

        // opened again, the screen shows what the stand-in kept
        Activity again = open(R.id.relat_dkxx, Acvity_dkxx.class);
        // The reopened screen must show the new Weixin code and the unchanged Alipay code.
        idleUntil(() -> centre(again.findViewById(R.id.img_weichar)) == picked
                && centre(again.findViewById(R.id.img_zfb)) == alipayCode);
    }

    @Test
    public void myTeamCountsAndPagedLists() throws Exception {
        for (int i = 0; i < 8; i++) { // eight more members invited by the agent: 11 direct, 13 in all
            // The phones run from 13900000000 to 13900000007.
            String phone = "1390000000" + i;
            post("Logreg/sendCode", "phone", phone, "type", "1");
            // The SMS code is read from the backend for type 1, and invite_code A10001 ties each
            // new member to the agent.
            post("Logreg/register", "phone", phone, "code", backend.smsCode(phone, 1), "password", "1",
                    "invite_code", "A10001");
        }
        Activity team = open(R.id.relat_wdtd, Acvity_wdtd.class);
        idleUntil(() -> text(team.getWindow().getDecorView(), R.id.tv_team_number).equals("13"));
        assertEquals("11", text(team.getWindow().getDecorView(), R.id.tv_push_number));
        team.findViewById(R.id.linner_team).performClick();

        Activity next = follow(team, Acvity_wdtd_next.class);
        TabLayout tabs = next.findViewById(R.id.tab_goods);
        // Each tab title carries its count: 11 direct members and 13 in the whole team.
        assertEquals("直推会员（11）", tabs.getTabAt(0).getText().toString());
        assertEquals("团队（13）", tabs.getTabAt(1).getText().toString());
        SmartRefreshLayout refresh = next.findViewById(R.id.smart_refren);
        RecyclerView direct = next.findViewById(R.id.recy_all), whole = next.findViewById(R.id.recy_all_tow);
        // The first page shows 10 of the 11 direct members.
        idleUntil(() -> direct.getAdapter().getItemCount() == 10);
        offline(refresh::autoLoadMore); // a failed load-more: the next one asks for page 2 again
        idleUntil(() -> refresh.getState() == RefreshState.None);
        refresh.autoLoadMore(); // the first tab loads more from the start
        idleUntil(() -> direct.getAdapter().getItemCount() == 11 && refresh.getState() == RefreshState.None);

        // The second tab shows its own list, which also loads 10 rows first.
        tabs.getTabAt(1).view.performClick();
        idleUntil(() -> whole.getAdapter().getItemCount() == 10 && whole.getVisibility() == View.VISIBLE);
        // Loading more brings the team list up to all 13.
        refresh.autoLoadMore();
        idleUntil(() -> whole.getAdapter().getItemCount() == 13);
        // Going back to the first tab reloads its first page, so it shows 10 rows again and loads
        // the last one with the next load-more.
        tabs.getTabAt(0).view.performClick();
        idleUntil(() -> direct.getAdapter().getItemCount() == 10 && direct.getVisibility() == View.VISIBLE
                && refresh.getState() == RefreshState.None);
        refresh.autoLoadMore();
        idleUntil(() -> direct.getAdapter().getItemCount() == 11);
        // A direct member's row shows the name and phone, each followed by a "|" mark.
        assertTrue(screenText(direct).contains("张三|13800000003|"));
    }

    /** Taps an entry of the person tab (logging in as the agent first) and follows it. */
    private <T extends Activity> T open(int entry, Class<T> type) throws Exception {
        // Log in and open the person tab only once per test; later calls reuse main and tab.
        if (main == null) {
            login("13800000001", "123456");
            main = start(MainActivity.class);
            main.findViewById(R.id.tv_tab_person).performClick();
            // idleFor(0) runs the tasks posted by the tab switch before the decor view is read.
            idleFor(0);
            tab = main.getWindow().getDecorView();
            idleUntil(() -> text(tab, R.id.tv_phone).equals("王代理"));
        }
        tab.findViewById(entry).performClick();
        return follow(main, type);
    }

    /** Answers the image picker the screen started with a PNG written to the cache dir; its colour. */
    private int pick(Activity screen, String name) throws Exception {
        // The screen must have started the picker with startActivityForResult using
        // ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        File png = new File(screen.getCacheDir(), name + ".png");
        Files.write(png.toPath(), bytes(backend.baseUrl() + "/img/" + name + ".png"));
        // receiveResult delivers RESULT_OK with the file's Uri to the screen's onActivityResult,
        // as the real picker would.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The colour is read back from the written file, the same bytes the screen was given.
        return colour(Files.readAllBytes(png.toPath()));
    }

    /**
     * Reads the whole response body of the URL; try-with-resources closes the stream.
     */
    private static byte[] bytes(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Decodes the PNG and takes the pixel at the integer centre, e.g. (50, 30) for a 100×60
     * picture.
     */
    private static int colour(byte[] png) {
        Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The colour at the centre of the picture an image view shows (0 if it shows none). */
    private static int centre(ImageView view) {
        Drawable d = view.getDrawable();
        // Only a BitmapDrawable or the RoundedDrawable of a rounded image view yields a bitmap;
        // any other drawable, or none, gives 0.
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap()
                : d instanceof RoundedDrawable ? ((RoundedDrawable) d).getSourceBitmap() : null;
        return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
