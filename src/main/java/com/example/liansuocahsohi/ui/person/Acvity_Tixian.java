/*
 * A withdrawal screen that reads the stored uid and token, then on setup sends two requests: one
 * loads two payout QR images and one loads the service-charge percentage. Two checkboxes act as a
 * radio pair, setting account_type to 2 or 1, swapping which image is visible and relabelling
 * tv_skm. The submit button posts the typed amount with that account_type. Each reply is parsed as
 * JSON with code and msg: "1" updates views or closes the screen, "2" is ignored silently, and any
 * other code toasts msg. As the TextWatcher, the class keeps the amount field to at most two
 * decimals and reasonable leading zeros.
 */
package com.example.liansuocahsohi.ui.person;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.bean.DkxxBean;
import com.example.liansuocahsohi.bean.EventLoging;
import com.example.liansuocahsohi.uitls.BaseActivity;
import com.example.liansuocahsohi.uitls.IOSToast;
import com.example.liansuocahsohi.uitls.LogUtil;
import com.example.liansuocahsohi.uitls.OkHttpUtils;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class Acvity_Tixian extends BaseActivity implements TextWatcher {

    private EditText edit_price;
    private RoundedImageView img_weichar,img_zfb;
    private TextView tv_skm,tv_tixian,tv_sxf;
    private CheckBox ck_chose_wechar,ck_chose_zfb;
    /**
     * Starts at 2, the value the ck_chose_wechar branch sets, so a submit before either checkbox
     * is clicked sends 2.
     */
    private int account_type=2;
    private SharedPreferences sharedPreferences;
    /**
     * Read once in initView and reused by both authenticated requests; missing entries come back
     * as empty strings and are sent as they are.
     */
    private String token,uid;

    /**
     * Closes the activity and sets no result.
     */
    @Override
    protected void titleBackPress() {

           finish();
    }

    @Override
    protected void initView() {
        // Besides the icon color, the layout-fullscreen flag lets the content draw under the
        // status bar on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //状态栏字体颜色为黑色字体
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        tvTitle.setText("提现");
        edit_price=findViewById(R.id.edit_price);
        // Registers this activity as the watcher, so every edit to the amount passes through
        // onTextChanged before it can be submitted.
        edit_price.addTextChangedListener(this);
        img_weichar=findViewById(R.id.img_weichar);
        img_zfb=findViewById(R.id.img_zfb);
        tv_skm=findViewById(R.id.tv_skm);
        tv_tixian=findViewById(R.id.tv_tixian);
        ck_chose_wechar=findViewById(R.id.ck_chose_wechar);
        ck_chose_zfb=findViewById(R.id.ck_chose_zfb);
        tv_sxf=findViewById(R.id.tv_sxf);
        // Both requests start at once, and their replies may arrive in either order; each reply
        // updates only its own views, so the order does not matter.
        PaymentInfo(this);
        CustomerDemandParameter(this);
        btn();
    }

    /**
     * Each listener forces its own box checked and clears the other, so clicking an
     * already-checked box cannot leave both unchecked.
     */
    private void btn(){
       ck_chose_wechar.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               ck_chose_wechar.setChecked(true);
               ck_chose_zfb.setChecked(false);
               account_type=2;
               img_weichar.setVisibility(View.VISIBLE);
               img_zfb.setVisibility(View.GONE);
               tv_skm.setText("微信收款码");
           }
       });
       ck_chose_zfb.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               ck_chose_wechar.setChecked(false);
               ck_chose_zfb.setChecked(true);
               account_type=1;
               img_weichar.setVisibility(View.GONE);
               img_zfb.setVisibility(View.VISIBLE);
               tv_skm.setText("支付宝收款码");
           }
       });
       tv_tixian.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Only an empty field is rejected here; text such as "0" or "0." still goes to
               // Withdrawal, and any further validation is left to the server.
               if (edit_price.getText().toString().equals("")){
                   IOSToast.showFail(Acvity_Tixian.this, "请输入提现金额");
               }else {
                   Withdrawal(Acvity_Tixian.this);
               }
           }
       });
    }


    //获取打款信息
    public void PaymentInfo(final Activity activity) {
        Map<String, Object> params = new HashMap<>();

        params.put("uid",uid);
        params.put("token",token);
        params.put("is_modify",0);
        // The log copy has the token masked, so the real token goes only into the request map.
        Map<String, Object> logParams = new HashMap<>(params);
        logParams.put("token", "***");
        LogUtil.e("AAA", "params==" + logParams);
        OkHttpUtils.sendRequest("https://api.example/api.php/User/paymentInfo", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // Views and toasts are touched only inside runOnUiThread, both here and in the
                // success path.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(activity, "网络加载失败,请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", "tankuang======" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws if code or msg is absent; the catch below only
                            // prints the stack trace, so such a reply shows nothing to the user.
                            String flag = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            switch (flag) {
                                case "1":
                                    // The full reply is parsed a second time with Gson to reach
                                    // the two picture URLs; a URL that fails to load leaves the
                                    // img_fb drawable in place.
                                    DkxxBean bean = new Gson().fromJson(response, DkxxBean.class);
                                    RequestOptions options = new RequestOptions()
                                            .placeholder(R.mipmap.img_fb)
                                            .error(R.mipmap.img_fb);
                                    Glide.with(activity).load(bean.getData().getAlipay_pic()).apply(options).into(img_zfb);
                                    Glide.with(activity).load(bean.getData().getWeixin_pic()).apply(options).into(img_weichar);
                                    break;
                                case "2":
                                    break;
                                default:
                                    IOSToast.showFail(activity, msg);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    //提现
    public void Withdrawal(final Activity activity) {
        Map<String, Object> params = new HashMap<>();

        params.put("uid",uid);
        params.put("token",token);
        // Sends the raw field text, which onTextChanged has already trimmed to two decimals.
        params.put("money",edit_price.getText().toString());
        params.put("account_type",account_type);
        Map<String, Object> logParams = new HashMap<>(params);
        logParams.put("token", "***");
        LogUtil.e("AAA", "params==" + logParams);
        OkHttpUtils.sendRequest("https://api.example/api.php/User/withdrawal", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(activity, "网络加载失败,请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", "tankuang======" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String flag = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            switch (flag) {
                                case "1":
                                    // The screen is closed first and the event is posted
                                    // afterwards, so a subscriber sees the event only once this
                                    // withdrawal has succeeded.
                                    finish();
                                    EventBus.getDefault().post(new EventLoging("提现成功"));
                                    break;
                                case "2":
                                    break;
                                default:
                                    IOSToast.showFail(activity, msg);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    //手续费
    public void CustomerDemandParameter(final Activity activity) {
        Map<String, Object> params = new HashMap<>();

        params.put("",uid);
        OkHttpUtils.sendRequest("https://api.example/api.php/Public/customerDemandParameter", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(activity, "网络加载失败,请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", "tankuang======" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String flag = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            // This line reads data before the code is checked; a reply without
                            // data gives "", so an error code still shows its msg.
                            String data = jsonObject.optString("data");
                            switch (flag) {
                                case "1":
                                    // If code is "1" but data was absent, data is "" and this
                                    // constructor throws; the catch swallows it and the label
                                    // keeps its layout text.
                                    JSONObject dataObject = new JSONObject(data);
                                    String with_service_charge = dataObject.getString("with_service_charge");
                                    // For example, with_service_charge "0.6" gives the label
                                    // "手续费(0.6%）".
                                    tv_sxf.setText("手续费("+with_service_charge+"%）");

                                    break;
                                case "2":
                                    break;
                                default:
                                    IOSToast.showFail(activity, msg);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    @Override
    protected int getResourceId() {
        // Supplies the layout that BaseActivity inflates for this screen.
        return R.layout.acvity_tixian;
    }

    /**
     * Not used; all normalization happens in onTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence string, int start, int lengthBefore, int lengthAfter) {
        //首先判断在输入框是否发现".",如果.存在的话,再判断后面有没有多余的输入,
        //如果有的话只保留两位小数.
        if (string.toString().contains(".")) {
            // Counts the characters after the dot. For "12.345", length 6 and dot index 2 give
            // 6-1-2 = 3, which is more than 2, so the text is cut to indices 0 to 4, giving
            // "12.34".
            if (string.length() - 1 - string.toString().indexOf(".") > 2) {
                string = string.toString().subSequence(0,
                        string.toString().indexOf(".") + 3);
                // setText fires onTextChanged again with the shortened text; that pass finds at
                // most two decimals, so the nesting stops after one level.
                edit_price.setText(string);
                // Puts the cursor at the end, because setText would otherwise reset it.
                edit_price.setSelection(string.length());
            }
        }
        //当输入框一开始就是“.”时,自动在前面补“0”
        if (string.toString().trim().substring(0).equals(".")) {
            string = "0" + string;
            edit_price.setText(string);
            edit_price.setSelection(2);
        }

        //以0开头且后面不是小数点时,只保留0
        if (string.toString().startsWith("0")
                && string.toString().trim().length() > 1) {
            if (!string.toString().substring(1, 2).equals(".")) {
                edit_price.setText(string.subSequence(0, 1));
                edit_price.setSelection(1);
                // Returns right away, because the setText above has already re-entered this method
                // with the corrected text.
                return;
            }
        }
    }

    /**
     * Not used; the watcher acts only in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable editable) {

    }

}
