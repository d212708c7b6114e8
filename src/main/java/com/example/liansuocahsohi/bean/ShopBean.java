/*
 * Holds one page of the shop list reply; id is numeric while deduction and distance stay strings,
 * kept exactly as the server sends them.
 */
package com.example.liansuocahsohi.bean;

import java.util.List;

/**
 * Index/shop：data [{id,name,deduction,distance,pic}]
 */
public class ShopBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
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
