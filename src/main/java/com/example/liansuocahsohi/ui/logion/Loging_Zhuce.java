/*
 * A registration screen. It collects a phone number, an SMS code, a password, an optional invite
 * code and a province, city and district picked from a bundled area list, then registers and at
 * once logs in with the same phone and password. Every edit in the three required fields runs
 * afterTextChanged, which decides whether the submit button is enabled. The SMS button starts a
 * 60-second TimeCount and sends the code request, and both are reset if the request fails or the
 * server's code is not "1". A successful register reply calls Loging, which saves token and uid,
 * opens MainActivity and posts an EventLoging.
 */
package com.example.liansuocahsohi.ui.logion;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.liansuocahsohi.MainActivity;
import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.bean.EventLoging;
import com.example.liansuocahsohi.uitls.GetJsonDataUtil;
import com.example.liansuocahsohi.uitls.IOSToast;
import com.example.liansuocahsohi.uitls.LogUtil;
import com.example.liansuocahsohi.uitls.OkHttpUtils;
import com.example.liansuocahsohi.uitls.ToastUtils;
import com.example.liansuocahsohi.uitls.ToolUtil_on;
import com.example.liansuocahsohi.uitls.loadingh.LoadingDialog;
import com.example.liansuocahsohi.uitls.view.CityPickerDialog;
import com.example.liansuocahsohi.uitls.view.address.City;
import com.example.liansuocahsohi.uitls.view.address.County;
import com.example.liansuocahsohi.uitls.view.address.Province;
import com.gyf.immersionbar.ImmersionBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own TextWatcher for the phone, code and password fields, so one callback
 * judges all three fields together.
 */
public class Loging_Zhuce extends AppCompatActivity implements TextWatcher {

    private EditText edit_yaoqingma;
    private TextView tv_diqu;
    private CheckBox check_box;
    private EditText edit_phone,edit_yzm,edit_mima;
    private Button btn_sure,btn_hqyzm;
    /**
     * Null until the first code request. Each request replaces it with a new timer, and onDestroy
     * cancels whichever one is current.
     */
    private TimeCount time;
    private RelativeLayout relat_back;
    /**
     * InitAreaTask fills this list on a background thread and the picker reads it on the main
     * thread. Once it holds entries, the area file is not parsed again.
     */
    private List<Province> provinces = new ArrayList<>();
    /**
     * The names and codes below stay null until the picker's callback sets them. Zhuce sends the
     * three codes as pro_id, city_id and area_id.
     */
    private String pro_name;
    private String city_name;
    private String area_name;
    private String pro_code;
    private String city_code;
    private String area_code;
    private SharedPreferences sharedPreferences;



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loging_zhuce);
        ImmersionBar.with(this).statusBarColor(R.color.bj).init();
        // Token, uid and isFirstRun are stored in this file after login.
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        // findId must run before btn, because btn attaches listeners to the views that findId
        // looks up.
        findId();
        btn();

    }

    private void findId() {
        edit_yaoqingma = findViewById( R.id.edit_yaoqingma);
        tv_diqu = findViewById(R.id.tv_diqu);
        check_box = findViewById(R.id.check_box);
        relat_back = findViewById(R.id.relat_back);
        edit_phone = findViewById(R.id.edit_phone);
        edit_yzm = findViewById(R.id.edit_yzm);
        edit_mima = findViewById(R.id.edit_mima);
        btn_sure = findViewById(R.id.btn_sure);
        btn_hqyzm = findViewById(R.id.btn_hqyzm);

        // All three required fields share this activity as their watcher, so an edit in any one of
        // them re-checks every field.
        edit_phone.addTextChangedListener(this);
        edit_yzm.addTextChangedListener(this);
        edit_mima.addTextChangedListener(this);
    }

    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Loging_Zhuce.this.finish();
            }
        });


        btn_hqyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty phone field is rejected here. The number's format is not checked
                // before the request is sent.
                if (edit_phone.getText().toString().equals("")){
                    IOSToast.showFail(Loging_Zhuce.this, "请输入手机号");
                }else {
                    // The timer runs 60000 ms with 1000 ms ticks, so the button counts down in
                    // whole seconds, and onFinish re-enables it after a minute.
                    time = new TimeCount(60000, 1000);//构造CountDownTimer对象
                    time.start();
                    // The button is disabled before the request goes out, so a second tap cannot
                    // start another timer and request while the countdown runs.
                    btn_hqyzm.setEnabled(false);
                    btn_hqyzm.setClickable(false);
                    Yzm();
                }
            }
        });

        tv_diqu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //强制隐藏键盘
                 if (isSHowKeyboard(Loging_Zhuce.this, v)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
                // The picker opens whether or not the keyboard was showing. On first use the area
                // list is loaded first, then the picker opens.
                selectWhereArea();
            }
        });
    }

    //region
    private void Yzm() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone",edit_phone.getText().toString());
        params.put("type",1);
        // Both callbacks post their view work through runOnUiThread before touching the button or
        // the fields.
        OkHttpUtils.sendRequest("https://api.example/api.php/Logreg/sendCode", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(final IOException e) {
                Loging_Zhuce.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        IOSToast.showFail(Loging_Zhuce.this, "获取验证码失败,请检查网络");
                        // Cancelling the timer and restoring the label and enabled state lets the
                        // user ask again at once, instead of waiting out the minute.
                        time.cancel();
                        btn_hqyzm.setText("获取验证码");
                        btn_hqyzm.setEnabled(true);
                        btn_hqyzm.setClickable(true);
                        // The phone field is made focusable again so the number can be corrected
                        // before the next try.
                        edit_phone.setFocusable(true);
                        edit_phone.setFocusableInTouchMode(true);
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                Loging_Zhuce.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response);
                            Log.e("AAA","response: "+response);
                            String code = json.getString("code");
                            // msg is read only so that a reply without it throws; any missing key
                            // or non-JSON body lands in the catch, which fails like a lost
                            // request: message shown, countdown stopped.
                            json.getString("msg");
                            // Only code "1" counts as sent; getString also turns a numeric 1 into
                            // "1". Any other value, such as "0", resets the button at once.
                            if (!code.equals("1")){
                                // 发送失败时重置倒计时按钮
                                Loging_Zhuce.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        time.cancel();
                                        btn_hqyzm.setText("获取验证码");
                                        btn_hqyzm.setEnabled(true);
                                        btn_hqyzm.setClickable(true);

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(new IOException(e));
                        }
                    }
                });
            }
        });
    }

    /**
     * Drives the countdown shown on the SMS button. It writes to btn_hqyzm directly, so it relies
     * on being an inner class of this activity.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 45500 ms left shows "45S".
            btn_hqyzm.setText(millisUntilFinished / 1000 + "S");//显示倒计时
        }
        @Override
        public void onFinish() {//计时完毕时触发
            // At the end the button gets back its starting label and accepts taps again.
            btn_hqyzm.setText("获取验证码");
            btn_hqyzm.setEnabled(true);
            btn_hqyzm.setClickable(true);
        }
    }
    //endregion

    private void Zhuce() {
        // This dialog is dismissed in both callbacks, whether the reply succeeds, reports a server
        // error or fails to parse.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone",edit_phone.getText().toString());
        params.put("code",edit_yzm.getText().toString());
        params.put("password",edit_mima.getText().toString());
        // The area codes are still null if no area was picked, and they go into the map as they
        // are.
        params.put("pro_id",pro_code);
        params.put("city_id",city_code);
        params.put("area_id",area_code);
        params.put("invite_code",edit_yaoqingma.getText().toString());
        // 日志中不输出密码
        HashMap<String, Object> logParams = new HashMap<>(params);
        logParams.remove("password");
        LogUtil.e("AAA","params===="+logParams);
        OkHttpUtils.sendRequest("https://api.example/api.php/Logreg/register", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(final IOException e) {
                // The isFinishing check skips the UI work if the screen is already closing when
                // the callback arrives.
                if (Loging_Zhuce.this != null && !Loging_Zhuce.this.isFinishing()){
                    Loging_Zhuce.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IOSToast.showWarn(Loging_Zhuce.this,"网络加载失败");
                            dialog.dismiss();
                        }
                    });
                }

            }

            @Override
            public void onResponse(final String response) {
                if (Loging_Zhuce.this != null && !Loging_Zhuce.this.isFinishing()) {
                    Loging_Zhuce.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Log.e("AAA","response: "+response);
                            JSONObject json = null;
                            try {
                                json = new JSONObject(response);
                                String code = json.getString("code");
                                String msg = json.getString("msg");
                                // The server's msg is shown for every reply that parses, whether
                                // it reports success or not.
                                ToastUtils.showToast(Loging_Zhuce.this, msg);
                                if (code.equals("1")){
                                    // Registration stores no session itself. A successful reply
                                    // starts a separate login that sends the same phone and
                                    // password again.
                                    Loging();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that is not JSON, or lacks code or msg, ends in the
                                // network failure warning. onFailure checks isFinishing again
                                // before showing it.
                                onFailure(new IOException(e));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the phone and password as they stand in the fields. Only on code "1" does it save the
     * session and move on to the main screen.
     */
    private void Loging() {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone",edit_phone.getText().toString());
        params.put("password",edit_mima.getText().toString());
        OkHttpUtils.sendRequest("https://api.example/api.php/Logreg/login", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(final IOException e) {
                Loging_Zhuce.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Loging_Zhuce.this, "网络加载失败,请检查网络");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                Loging_Zhuce.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // 响应中含有token，不输出到日志
                        LogUtil.e("AAA","登录response");
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response);
                            String code = json.getString("code");
                            String msg = json.getString("msg");
                            // Any other code shows the server's msg as a failure toast, and
                            // nothing is stored.
                            if (code.equals("1")){
                                String data = json.getString("data");
                                // getString returns the nested object as text, which is parsed
                                // again to read token and uid; a missing key throws, nothing is
                                // stored and the failure message shows.
                                JSONObject dataJsonObject = new JSONObject(data);
                                String token = dataJsonObject.getString("token");
                                String uid = dataJsonObject.getString("uid");
                                // The three values are written in a single synchronous commit, so
                                // token, uid and isFirstRun are saved together before MainActivity
                                // starts.
                                SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
                                editor.putString("token", token);
                                editor.putString("uid", uid);
                                editor.putBoolean("isFirstRun", false);
                                editor.commit();//提交修改

                                Intent intent = new Intent(Loging_Zhuce.this, MainActivity.class);
                                startActivity(intent);
                                // The event is posted after MainActivity has been started. This
                                // screen does not call finish here.
                                EventBus.getDefault().post(new EventLoging("立即登陆"));
                            }else {
                                IOSToast.showFail(Loging_Zhuce.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(new IOException(e));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after every edit in any of the three watched fields. The button is enabled only while
     * phone, code and password are all non-empty; the invite code and area are not checked.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (TextUtils.isEmpty(edit_phone.getText().toString()) || TextUtils.isEmpty(edit_yzm.getText().toString()) || TextUtils.isEmpty(edit_mima.getText().toString())) {
            btn_sure.setEnabled(false);
        } else {
            btn_sure.setEnabled(true);
            // Each edit that leaves all three fields filled sets a new listener, which replaces
            // the one set before it.
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the agreement box is unchecked, only a hint is shown and nothing is sent.
                    if (!check_box.isChecked()){
                        ToastUtils.showToast(Loging_Zhuce.this,"同意用户协议后可注册");
                    }else {
                        Zhuce();
                    }

                }
            });
        }


    }

    /**
     * The area file is read only while provinces is empty. After that the picker opens straight
     * from the list already in memory.
     */
    private void selectWhereArea() {
    if (provinces.size() > 0)
        showAddressDialog();
    else
        new InitAreaTask(this).execute(0);
}

    /**
     * Parses the bundled area.json in doInBackground. The loading dialog is shown from
     * onPreExecute until onPostExecute.
     */
    private class InitAreaTask extends AsyncTask<Integer, Integer, Boolean> {
        Context mContext;
        Dialog progressDialog;
        public InitAreaTask(Context context){
            this.mContext = context;
            progressDialog = ToolUtil_on.createLoadingDialog(this.mContext, "请稍等...");
        }
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }
        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            // The picker opens only if provinces has entries. While the list stays empty, the next
            // tap on the area field starts another load.
            if (provinces.size() > 0)
                showAddressDialog();
        }
        @Override
        protected Boolean doInBackground(Integer... params) {
            boolean result = false;
            try {
                String addressJson = GetJsonDataUtil.getJson(Loging_Zhuce.this, "area.json");//读取area.json数据
                JSONObject jsonRoot = new JSONObject(addressJson);//将json数据变成jsonObject;
                String areaListData = jsonRoot.getString("data"); //获取到省，市，区的类别json数据数组
                JSONArray jsonArrProvince = new JSONArray(areaListData);  //获取到相对的省存储的json数据数组
                // Provinces hold a city array and each city holds an area array. A missing key at
                // any level throws and ends the whole parse.
                for(int i = 0; i<jsonArrProvince.length(); i++){  // 循环遍历添加每个对象到集合中
                    JSONObject jsonObjProvince = jsonArrProvince.getJSONObject(i);
                    Province province = new Province();
                    province.setProvincer_code(jsonObjProvince.getString("provincer_code"));
                    province.setProvincer_name(jsonObjProvince.getString("provincer_name"));
                    JSONArray jsonArr_City = new JSONArray(jsonObjProvince.getString("city"));  //获取到相对于城市每个地方的存储Json数据
                    List<City> cityList = new ArrayList<>();
                    for(int j= 0; j<jsonArr_City.length(); j++){
                        JSONObject jsonObj_city = jsonArr_City.getJSONObject(j);
                        City city = new City();
                        city.setCity_code(jsonObj_city.getString("city_code"));
                        city.setCity_name(jsonObj_city.getString("city_name"));
                        JSONArray jsonArr_dist = new JSONArray(jsonObj_city.getString("area"));  //获取到相对于每个区的json数据
                        List<County> districtList = new ArrayList<>();
                        for(int k=0; k<jsonArr_dist.length(); k++){
                            JSONObject jsonObj_dist = jsonArr_dist.getJSONObject(k);
                            County district = new County();
                            district.setArea_code(jsonObj_dist.getString("area_code"));
                            district.setArea_name(jsonObj_dist.getString("area_name"));
                            districtList.add(district);   //添加每个区到集合中
                        }
                        city.setCounties(districtList);   //添加区的集合到city城市对象中。
                        cityList.add(city);   //添加城市到城市集合中。
                    }
                    province.setCities(cityList);
                    provinces.add(province);   //添加每个省对象到一级列表中
                }
                result = true;
            } catch (Exception e) {
                result = false;
            }
            return result;
        }
    }

    /**
     * The picker gets the parsed list and a callback. The callback copies the picked names and
     * codes into the fields that Zhuce reads.
     */
    private void showAddressDialog() { // 弹出选择地址对话框选择地址。
        LogUtil.e("AAA","运行弹出框");
        CityPickerDialog pickerDialog = new CityPickerDialog(this, provinces, null, null, null,
                new CityPickerDialog.onCityPickedListener() {
                    @Override
                    public void onPicked(Province selectProvince, City selectCity, County selectCounty) {
                        // The label joins the three names with no separator, so a picked province,
                        // city and district show as one continuous string.
                        StringBuilder str = new StringBuilder();
                        str.append(selectProvince != null ? selectProvince.getProvincer_name() : "");
                        str.append(selectCity != null ? selectCity.getCity_name() : "");
                        str.append(selectCounty != null ? selectCounty.getArea_name() : "");
                        pro_name = selectProvince.getProvincer_name();
                        city_name = selectCity.getCity_name();
                        area_name = selectCounty.getArea_name();
                        tv_diqu.setText(str);
                        pro_code = selectProvince.getProvincer_code();
                        city_code = selectCity.getCity_code();
                        area_code = selectCounty.getArea_code();

                    }
                });
        pickerDialog.show();
    }

    /**
     * 判断软键盘是否处于显示状态：先尝试隐藏，若隐藏成功说明原本在显示，再重新显示
     */
    public static boolean isSHowKeyboard(Context activity, View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.hideSoftInputFromWindow(v.getWindowToken(), 0)) {
            imm.showSoftInput(v, 0);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would keep this closed screen and go on writing to its button.
        if (time != null) {
            time.cancel();
        }
    }
}
