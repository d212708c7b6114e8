/*
 * Holds the home reply's categories and banners in nested classes. Apart from CateBean's
 * constructor and its check setter there are only getters, so values arrive either through that
 * constructor or by filling the private fields by name, and the field names, bannber included,
 * follow the reply's keys.
 */
package com.example.liansuocahsohi.bean;

import java.util.List;

/**
 * Index/index：data {cate:[{id,name,sort}], bannber:[{pic,type,val,content}]}
 */
public class BannerBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CateBean> cate;
        private List<BannberBean> bannber;

        public List<CateBean> getCate() {
            return cate;
        }

        public List<BannberBean> getBannber() {
            return bannber;
        }

        /** 分类；check 只在本地用（选中的分类） */
        public static class CateBean {
            private int id;
            private String name;
            private int sort;
            private boolean check;

            /**
             * Lets a category be built in code with its selection already set, next to those from
             * the reply.
             */
            public CateBean(int id, String name, int sort, boolean check) {
                this.id = id;
                this.name = name;
                this.sort = sort;
                this.check = check;
            }

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public boolean isCheck() {
                return check;
            }

            public void setCheck(boolean check) {
                this.check = check;
            }
        }

        /** 轮播：type 0 无动作，1 打开商家（val 为商家 id），2 打开 content 网页 */
        public static class BannberBean {
            private String pic;
            /**
             * Checked as an int against 0, 1 and 2; a value outside these matches no listed
             * action.
             */
            private int type;
            private int val;
            private String content;

            public String getPic() {
                return pic;
            }

            public int getType() {
                return type;
            }

            public int getVal() {
                return val;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
