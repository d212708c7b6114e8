/*
 * One sort option: name and type are fixed by the constructor, and check is the only field that
 * changes, through setCheck.
 */
package com.example.liansuocahsohi.bean;

/**
 * 排序选项：显示名、发给接口的 order 值、是否选中。
 */
public class HomeBean {
    private String name;
    private String type;
    private boolean check;

    public HomeBean(String name, String type, boolean check) {
        this.name = name;
        this.type = type;
        this.check = check;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
