/*
 * Holds wallet entries plus the balance. Each entry has an int type and a string money; the
 * balance comes once in other.money, apart from the list, so it is read on its own rather than
 * from any entry.
 */
package com.example.liansuocahsohi.bean;

import java.util.List;

/**
 * User/myWallet：data [{explain,add_time,type,money}]，other {money}（该账户余额）
 */
public class WdmjBean {
    private List<DataBean> data;
    private OtherBean other;

    public List<DataBean> getData() {
        return data;
    }

    public OtherBean getOther() {
        return other;
    }

    public static class DataBean {
        private String explain;
        private String add_time;
        private int type;
        private String money;

        public String getExplain() {
            return explain;
        }

        public String getAdd_time() {
            return add_time;
        }

        public int getType() {
            return type;
        }

        public String getMoney() {
            return money;
        }
    }

    public static class OtherBean {
        private String money;

        public String getMoney() {
            return money;
        }
    }
}
