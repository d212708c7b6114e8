package com.example.liansuocahsohi.uitls;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataCleanManagerUtilsTest {

    /** The settings screen shows the cache size in the unit that fits, with up to two decimals. */
    @Test
    public void sizeText() {
        assertEquals("0.0Byte", DataCleanManagerUtils.getFormatSize(0));
        assertEquals("512.0Byte", DataCleanManagerUtils.getFormatSize(512));
        assertEquals("12.34KB", DataCleanManagerUtils.getFormatSize(12.34 * 1024));
        assertEquals("1.2MB", DataCleanManagerUtils.getFormatSize(1.2 * 1024 * 1024));
        assertEquals("2.0MB", DataCleanManagerUtils.getFormatSize(2 * 1024 * 1024));
    }
}
