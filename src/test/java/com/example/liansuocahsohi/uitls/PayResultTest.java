package com.example.liansuocahsohi.uitls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PayResultTest {

    @Test
    public void parsesStatusResultAndMemo() {
        PayResult r = new PayResult("resultStatus={9000};memo={处理成功};result={{\"a\":\"x;y\",\"b\":{}}}");
        assertEquals("9000", r.getResultStatus());
        assertEquals("{\"a\":\"x;y\",\"b\":{}}", r.getResult());
        assertEquals("处理成功", r.getMemo());
    }

    @Test
    public void otherOrderAndEmptyValues() {
        PayResult r = new PayResult("resultStatus={6001};result={};memo={用户中途取消}");
        assertEquals("6001", r.getResultStatus());
        assertEquals("", r.getResult());
        assertEquals("用户中途取消", r.getMemo());
    }

    @Test
    public void nullOrUnknownTextGivesNoStatus() {
        assertNull(new PayResult(null).getResultStatus());
        assertNull(new PayResult("garbage").getResultStatus());
    }
}
