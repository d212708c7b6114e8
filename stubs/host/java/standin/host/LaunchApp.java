package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.example.liansuocahsohi.MainActivity;
import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.WellCome;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.backend.StandInBackend;

/**
 * The host's part, in place of a phone: starts the backend's stand-in on this machine, launches
 * WellCome as a launcher would, agrees to the consent dialog, grants the permissions, follows on to
 * MainActivity, waits for the home tab's shops, prints the texts on screen and writes
 * target/start-screen.png. Run: mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StandInBackend backend = StandInBackend.start(0);
        System.setProperty("app.api.base", backend.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        WellCome splash = Robolectric.buildActivity(WellCome.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // the first-time user agrees on the consent dialog, then allows every permission asked for
        android.app.Dialog consent = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.btn_sure).performClick();
        String[] asked = {Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(app).grantPermissions(asked);
        // A phone passes back the request code the app gave requestPermissions; here it is always
        // 0, and every result is 0, PackageManager.PERMISSION_GRANTED.
        splash.onRequestPermissionsResult(0, asked, new int[asked.length]);
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(10);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // On a phone the system would start MainActivity itself; here the splash's Intent is only
        // recorded, so the host builds the activity from it.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View shops = main.findViewById(R.id.recy_all);
        for (int i = 0; i < 1000 && ((ViewGroup) shops).getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        View root = main.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("On screen: " + String.join(" | ", texts));
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        backend.stop();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
