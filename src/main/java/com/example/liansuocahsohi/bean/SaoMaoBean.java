/*
 * Holds the scanned shop's info: picture, name, deduction and the two payment flags. Here
 * deduction is a double, whereas ShopBean keeps it as a string, and the flags stay plain ints.
 */
package com.example.liansuocahsohi.bean;

/**
 * Shop/info：data {pic,name,deduction,is_ali_pay,is_wx_pay}
 */
public class SaoMaoBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String pic;
        private String name;
        private double deduction;
        private int is_ali_pay;
        private int is_wx_pay;

        public String getPic() {
            return pic;
        }

        public String getName() {
            return name;
        }

        public double getDeduction() {
            return deduction;
        }

        public int getIs_ali_pay() {
            return is_ali_pay;
        }

        public int getIs_wx_pay() {
            return is_wx_pay;
        }
    }
}
