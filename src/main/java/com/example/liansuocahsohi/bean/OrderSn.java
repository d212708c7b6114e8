/*
 * Wraps the single order number, sn, returned when a recharge or order is created.
 */
package com.example.liansuocahsohi.bean;

/**
 * User/recharge、Shop/createOrder：data {sn}
 */
public class OrderSn {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String sn;

        public String getSn() {
            return sn;
        }
    }
}
