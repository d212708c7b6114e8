/*
 * Holds one district's code and name as strings, each with a plain getter and setter; both stay
 * null until set.
 */
package com.example.liansuocahsohi.uitls.view.address;

/**
 * A district from assets/area.json.
 */
public class County {
    private String area_code;
    private String area_name;

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }
}
