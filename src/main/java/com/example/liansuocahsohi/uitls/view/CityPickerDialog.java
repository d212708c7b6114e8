/*
 * Bottom dialog with province, city and district lists that cascade. selectProvince fills the city
 * list and calls selectCity, which fills the district list and calls selectCounty, so a pick at
 * one level resets every level below it. The three select fields hold the entries the lists mark
 * as checked, and the confirm button reports them. onCreate starts the chain with the
 * constructor's preselection, matched by identity or code, and falls back to the first entry at
 * each level.
 */
package com.example.liansuocahsohi.uitls.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.uitls.view.address.City;
import com.example.liansuocahsohi.uitls.view.address.County;
import com.example.liansuocahsohi.uitls.view.address.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * Area picker with three linked lists: choosing a province refills the cities, choosing a city
 * refills the districts. Confirm hands the three chosen to the listener and closes.
 */
public class CityPickerDialog extends Dialog {

    public interface onCityPickedListener {
        void onPicked(Province selectProvince, City selectCity, County selectCounty);
    }

    private List<Province> provinces;
    private onCityPickedListener listener;
    private Province selectProvince;
    private City selectCity;
    private County selectCounty;

    private ListView lv_province, lv_city, lv_county;
    private ArrayAdapter<String> provinceAdapter, cityAdapter, countyAdapter;

    public CityPickerDialog(Context context, List<Province> provinces, Province province, City city,
                            County county, onCityPickedListener listener) {
        super(context);
        // A null list becomes empty. The lists then show nothing and confirm reports three nulls.
        this.provinces = provinces != null ? provinces : new ArrayList<Province>();
        this.selectProvince = province;
        this.selectCity = city;
        this.selectCounty = county;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_city_picker);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
        // findId must run first, because btn and the fill code below use the list views and
        // adapters it creates.
        findId();
        btn();

        List<String> names = new ArrayList<>();
        for (Province p : provinces) {
            names.add(p.getProvincer_name());
        }
        // Names are added in list order, so a row position is also an index into provinces.
        provinceAdapter.addAll(names);
        // The given province is preselected, or the first one.
        int index = indexOfProvince(selectProvince);
        // The preset city and district are passed down so each level can restore its own
        // preselection while the chain refills the lists.
        selectProvince(index, selectCity, selectCounty);
    }

    private void findId() {
        lv_province = findViewById(R.id.lv_picker_province);
        lv_city = findViewById(R.id.lv_picker_city);
        lv_county = findViewById(R.id.lv_picker_county);
        provinceAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        cityAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        countyAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        lv_province.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_city.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_county.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_province.setAdapter(provinceAdapter);
        lv_city.setAdapter(cityAdapter);
        lv_county.setAdapter(countyAdapter);
    }

    private void btn() {
        lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap passes no preset city or district, so both lower lists start again at
                // their first entry.
                selectProvince(position, null, null);
            }
        });
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCity(position, null);
            }
        });
        lv_county.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCounty(position);
            }
        });
        TextView btn_sure = findViewById(R.id.btn_picker_sure);
        TextView btn_cancel = findViewById(R.id.btn_picker_cancel);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the fields as they are. Any of them can be null when a level has no
                // entries.
                if (listener != null) {
                    listener.onPicked(selectProvince, selectCity, selectCounty);
                }
                dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Selects a province and refills the cities, preselecting the given city or the first.
     */
    private void selectProvince(int position, City city, County county) {
        // An out-of-range position leaves no province, and the rest of the chain then empties the
        // city and district lists.
        selectProvince = position >= 0 && position < provinces.size() ? provinces.get(position) : null;
        check(lv_province, position);
        List<String> names = new ArrayList<>();
        int index = 0;
        if (selectProvince != null && selectProvince.getCities() != null) {
            List<City> cities = selectProvince.getCities();
            for (int i = 0; i < cities.size(); i++) {
                names.add(cities.get(i).getCity_name());
                // If no city matches, index stays 0 and the first city is selected. If several
                // match, the last one wins.
                if (city != null && (cities.get(i) == city || same(cities.get(i).getCity_code(), city.getCity_code()))) {
                    index = i;
                }
            }
        }
        // The adapter is refilled before selectCity checks a row, because check tests the position
        // against the new item count.
        cityAdapter.clear();
        cityAdapter.addAll(names);
        selectCity(index, county);
    }

    /**
     * Selects a city of the chosen province and refills the districts, preselecting the given
     * district or the first.
     */
    private void selectCity(int position, County county) {
        List<City> cities = selectProvince != null ? selectProvince.getCities() : null;
        // Reads cities from the current selectProvince, which is why selectProvince sets that
        // field before calling here.
        selectCity = cities != null && position >= 0 && position < cities.size() ? cities.get(position) : null;
        check(lv_city, position);
        List<String> names = new ArrayList<>();
        int index = 0;
        if (selectCity != null && selectCity.getCounties() != null) {
            List<County> counties = selectCity.getCounties();
            for (int i = 0; i < counties.size(); i++) {
                names.add(counties.get(i).getArea_name());
                // Matching by district code lets a County from another list instance, such as one
                // kept from an earlier pick, still find its row.
                if (county != null && (counties.get(i) == county || same(counties.get(i).getArea_code(), county.getArea_code()))) {
                    index = i;
                }
            }
        }
        countyAdapter.clear();
        countyAdapter.addAll(names);
        // Example: a city with districts A, B and C and a preset whose code matches B gives index
        // 1, so B is checked and stored. With no preset, A is.
        selectCounty(index);
    }

    private void selectCounty(int position) {
        List<County> counties = selectCity != null ? selectCity.getCounties() : null;
        // As at the levels above, a position outside the list stores null and clears the list's
        // check.
        selectCounty = counties != null && position >= 0 && position < counties.size() ? counties.get(position) : null;
        check(lv_county, position);
    }

    private void check(ListView listView, int position) {
        if (position >= 0 && position < listView.getCount()) {
            listView.setItemChecked(position, true);
            // setSelection also scrolls the list so the checked row is visible.
            listView.setSelection(position);
        } else {
            listView.clearChoices();
        }
    }

    private int indexOfProvince(Province province) {
        if (province != null) {
            for (int i = 0; i < provinces.size(); i++) {
                // Identity is tried first, then the province code; a null code never matches.
                if (provinces.get(i) == province || same(provinces.get(i).getProvincer_code(), province.getProvincer_code())) {
                    return i;
                }
            }
        }
        // No match, or a null argument, falls back to the first province.
        return 0;
    }

    private static boolean same(String a, String b) {
        // Null-safe equality that treats two null codes as different.
        return a != null && a.equals(b);
    }
}
