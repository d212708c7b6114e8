/*
 * Holds the recharge specs of a reply; price and number stay strings as received, and check starts
 * false on each entry until setCheck changes it.
 */
package com.example.liansuocahsohi.bean;

import java.util.List;

/**
 * User/rechargeSpecs：data [{id,price,number}]；check 只在本地用（选中的规格）
 */
public class ChongzghiBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String price;
        private String number;
        private boolean check;

        public int getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public String getNumber() {
            return number;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
