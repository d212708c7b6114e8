/*
 * Holds the payment-info reply's two collection-code pictures, one for Alipay and one for WeChat,
 * each as a string.
 */
package com.example.liansuocahsohi.bean;

/**
 * User/paymentInfo：data {alipay_pic,weixin_pic}
 */
public class DkxxBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String alipay_pic;
        private String weixin_pic;

        public String getAlipay_pic() {
            return alipay_pic;
        }

        public String getWeixin_pic() {
            return weixin_pic;
        }
    }
}
