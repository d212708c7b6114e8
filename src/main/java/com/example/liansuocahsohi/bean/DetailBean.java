/*
 * Holds one shop's detail reply: text fields, position, a list of picture strings and a list of
 * recommended shops. Position comes as doubles here, while the recommended entries carry distance
 * and deduction as strings, like the shop list.
 */
package com.example.liansuocahsohi.bean;

import java.util.List;

/**
 * Index/shopDetails：data {name,introduction,details,tel,lat,lon,address,pics,recommend}
 */
public class DetailBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String introduction;
        private String details;
        /**
         * tel stays a string, so leading zeros or separators are kept.
         */
        private String tel;
        private double lat;
        private double lon;
        private String address;
        /**
         * pics holds plain strings, one per picture, in reply order.
         */
        private List<String> pics;
        private List<RecommendBean> recommend;

        public String getName() {
            return name;
        }

        public String getIntroduction() {
            return introduction;
        }

        public String getDetails() {
            return details;
        }

        public String getTel() {
            return tel;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public String getAddress() {
            return address;
        }

        public List<String> getPics() {
            return pics;
        }

        public List<RecommendBean> getRecommend() {
            return recommend;
        }

        /** 推荐商家 */
        public static class RecommendBean {
            /**
             * Same fields as ShopBean.DataBean, but a separate class, so a change to one reply's
             * shape does not affect the other.
             */
            private int id;
            private String name;
            private String deduction;
            private String distance;
            private String pic;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getDeduction() {
                return deduction;
            }

            public String getDistance() {
                return distance;
            }

            public String getPic() {
                return pic;
            }
        }
    }
}
