/*
 * Holds the user's profile reply. The two flags differ in type: is_agent is an int to compare
 * numerically, while alipay_is_auth is a string and must be compared with equals.
 */
package com.example.liansuocahsohi.bean;

/**
 * User/info：data {nickname,phone,pic,mijin,is_agent,alipay_is_auth}
 */
public class UserBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String nickname;
        private String phone;
        private String pic;
        /**
         * mijin stays a string as received.
         */
        private String mijin;
        private int is_agent;
        private String alipay_is_auth;

        public String getNickname() {
            return nickname;
        }

        public String getPhone() {
            return phone;
        }

        public String getPic() {
            return pic;
        }

        public String getMijin() {
            return mijin;
        }

        public int getIs_agent() {
            return is_agent;
        }

        public String getAlipay_is_auth() {
            return alipay_is_auth;
        }
    }
}
