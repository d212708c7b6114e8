package com.example.liansuocahsohi.uitls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataCleanManagerUtilsTest {

    @Test
    public void sizeText() {
        assertEquals("0.0Byte", DataCleanManagerUtils.getFormatSize(0));
        assertEquals("512.0Byte", DataCleanManagerUtils.getFormatSize(512));
        assertEquals("12.34KB", DataCleanManagerUtils.getFormatSize(12.34 * 1024));
        assertEquals("1.2MB", DataCleanManagerUtils.getFormatSize(1.2 * 1024 * 1024));
        assertEquals("2.0MB", DataCleanManagerUtils.getFormatSize(2 * 1024 * 1024));
    }

    @Test
    public void sizesAndClearsBothCacheDirs() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        DataCleanManagerUtils.clearAllCache(context);
        assertEquals("0.0Byte", DataCleanManagerUtils.getTotalCacheSize(context));

        write(new File(context.getCacheDir(), "a.bin"), 1024);
        File sub = new File(context.getCacheDir(), "sub");
        sub.mkdirs();
        write(new File(sub, "b.bin"), 1024);
        write(new File(context.getExternalCacheDir(), "c.bin"), 1024);
        assertEquals("3.0KB", DataCleanManagerUtils.getTotalCacheSize(context));

        DataCleanManagerUtils.clearAllCache(context);
        assertEquals("0.0Byte", DataCleanManagerUtils.getTotalCacheSize(context));
        assertTrue(context.getCacheDir().isDirectory());
    }

    private static void write(File file, int bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }
}
