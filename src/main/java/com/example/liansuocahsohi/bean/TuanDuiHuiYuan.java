/*
 * Holds member recharge records with a separate total. Adapte_cycz binds each DataBean: nickname,
 * phone, avatar pic, money with a ¥ prefix and add_time as received.
 */
package com.example.liansuocahsohi.bean;

import java.util.List;

/**
 * User/agentRecharge：data [{nickname,phone,pic,money,add_time}]（团队成员的充值记录），
 * other {total_money}（所有符合条件记录的合计）
 */
public class TuanDuiHuiYuan {
    private List<DataBean> data;
    /**
     * other sits beside data, not inside an entry, so the total comes once per reply.
     */
    private OtherBean other;

    public List<DataBean> getData() {
        return data;
    }

    public OtherBean getOther() {
        return other;
    }

    public static class DataBean {
        private String nickname;
        private String phone;
        private String pic;
        /**
         * money is a string, shown unchanged after the sign.
         */
        private String money;
        private String add_time;

        public String getNickname() {
            return nickname;
        }

        public String getPhone() {
            return phone;
        }

        public String getPic() {
            return pic;
        }

        public String getMoney() {
            return money;
        }

        public String getAdd_time() {
            return add_time;
        }
    }

    public static class OtherBean {
        private String total_money;

        public String getTotal_money() {
            return total_money;
        }
    }
}
