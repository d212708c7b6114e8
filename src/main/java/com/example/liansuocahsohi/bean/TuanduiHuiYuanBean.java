/*
 * Holds a list of agent members, each with four string fields: nickname, phone, add_time and pic;
 * nothing here is numeric or editable.
 */
package com.example.liansuocahsohi.bean;

import java.util.List;

/**
 * User/agentMember：data [{nickname,phone,add_time,pic}]
 */
public class TuanduiHuiYuanBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String nickname;
        private String phone;
        private String add_time;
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

        public String getPic() {
            return pic;
        }
    }
}
