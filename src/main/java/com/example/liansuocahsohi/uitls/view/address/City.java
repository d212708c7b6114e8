/*
 * Holds one city's code, its name and the County list under it, with plain getters and setters;
 * every field stays null until its setter is called.
 */
package com.example.liansuocahsohi.uitls.view.address;

import java.util.List;

/**
 * A city from assets/area.json with its districts.
 */
public class City {
    private String city_code;
    private String city_name;
    /**
     * The setter keeps and the getter returns this same list reference, so edits made through
     * either change this city's districts.
     */
    private List<County> counties;

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public List<County> getCounties() {
        return counties;
    }

    public void setCounties(List<County> counties) {
        this.counties = counties;
    }
}
