/*
 * Checks the status and result that PayResult pulls out of Alipay answers of the form
 * resultStatus={…};memo={…};result={…}, including inputs that have no such fields.
 */
package com.example.liansuocahsohi.uitls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PayResultTest {

    /** The recharge screen reads Alipay's answer through resultStatus: 9000 paid, 8000 pending. */
    @Test
    public void statusAndResultOfTheSdksAnswer() {
        // The result contains a ";" and nested braces, which must not cut the value short.
        PayResult paid = new PayResult("resultStatus={9000};memo={处理成功};result={{\"a\":\"x;y\",\"b\":{}}}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("{\"a\":\"x;y\",\"b\":{}}", paid.getResult());
        PayResult cancelled = new PayResult("resultStatus={6001};result={};memo={用户中途取消}");
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("", cancelled.getResult());
        // Both null and an unformatted string leave the status null.
        assertNull(new PayResult(null).getResultStatus());
        assertNull(new PayResult("garbage").getResultStatus());
    }
}
