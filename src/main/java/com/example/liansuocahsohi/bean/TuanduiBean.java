/*
 * Holds the team list; each member has the same fields as TuanduiHuiYuanBean plus total_money, a
 * string per member.
 */
package com.example.liansuocahsohi.bean;

import java.util.List;

/**
 * User/myTeam：data [{nickname,phone,add_time,total_money,pic}]
 */
public class TuanduiBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String nickname;
        private String phone;
        private String add_time;
        /**
         * A per-member string, unlike TuanDuiHuiYuan's single total in other.
         */
        private String total_money;
        private String pic;

        public String getNickname() {
            return nickname;
        }

        public String getPhone() {
            return phone;
        }

        public String getAdd_time() {
            return add_time;
        }

        public String getTotal_money() {
            return total_money;
        }

        public String getPic() {
            return pic;
        }
    }
}
