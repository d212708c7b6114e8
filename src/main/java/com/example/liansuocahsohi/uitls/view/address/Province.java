/*
 * Holds one province's code, its name and the City list under it. With City and County it forms a
 * province, city and district tree; nothing is computed, and every field is null until set.
 */
package com.example.liansuocahsohi.uitls.view.address;

import java.util.List;

/**
 * A province from assets/area.json with its cities.
 */
public class Province {
    private String provincer_code;
    private String provincer_name;
    /**
     * The setter keeps and the getter returns the caller's list reference, so changes through
     * either affect this province's cities.
     */
    private List<City> cities;

    public String getProvincer_code() {
        return provincer_code;
    }

    public void setProvincer_code(String provincer_code) {
        this.provincer_code = provincer_code;
    }

    public String getProvincer_name() {
        return provincer_name;
    }

    public void setProvincer_name(String provincer_name) {
        this.provincer_name = provincer_name;
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }
}
