/*
 * Runs a recharge flow made of four server calls and two payment SDKs, with specs_id and pay_type
 * as the shared state that links them. RechargeSpecs loads the options and preselects the first
 * one; after that, grid taps change specs_id and the two checkboxes change pay_type. A tap on pay
 * runs Recharge, whose order sn goes to Wechar_Pay or AliRechargePay. Each of those asks the
 * server for signed payment parameters, then hands off to the WeChat SDK in toWXPay or to Alipay's
 * PayTask on a worker thread in Zhifubao. Each reply arrives off the UI thread and is moved back
 * with runOnUiThread, and each of the four calls shows its own LoadingDialog until its reply or
 * failure comes back.
 */
package com.example.liansuocahsohi.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.example.liansuocahsohi.App;
import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.adapter.Adapte_chongzhi;
import com.example.liansuocahsohi.bean.ChongzghiBean;
import com.example.liansuocahsohi.bean.EventLoging;
import com.example.liansuocahsohi.bean.OrderSn;
import com.example.liansuocahsohi.uitls.BaseActivity;
import com.example.liansuocahsohi.uitls.IOSToast;
import com.example.liansuocahsohi.uitls.LogUtil;
import com.example.liansuocahsohi.uitls.OkHttpUtils;
import com.example.liansuocahsohi.uitls.PayResult;
import com.example.liansuocahsohi.uitls.ToastUtils;
import com.example.liansuocahsohi.uitls.loadingh.LoadingDialog;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recharge screen. It loads recharge options into a three-column grid and creates an order for the
 * selected option. The returned order number then goes to Alipay or WeChat Pay, depending on
 * pay_type. A successful payment, Alipay's here or WeChat's in wxapi.WXPayEntryActivity, closes the
 * screen through EventBus.
 */
public class Acvity_chongzhi extends BaseActivity {

    private RecyclerView recy_all;
    private Adapte_chongzhi adapte_chongzhi;
    private SharedPreferences sharedPreferences;
    private String token, uid;
    /**
     * Backs the grid, and the adapter receives this list at construction. Once RechargeSpecs loads
     * the options it points this field at the loaded list, so the selection callback flags entries
     * of that list by the tapped position.
     */
    private List<ChongzghiBean.DataBean> homeBeans = new ArrayList<>();
    private CheckBox ck_chose_zfb, ck_chose_wechar;
    /**
     * 1 means Alipay and 2 means WeChat, and it starts at 1 before either box is tapped. Recharge
     * sends this value to the server and also uses it to choose which provider gets the order sn.
     */
    private int pay_type = 1;
    /**
     * Id of the chosen option as text. It is set to the first option when the list loads and
     * replaced on each grid tap, so it stays null until a list with at least one entry arrives.
     * Recharge sends whatever it holds.
     */
    private String specs_id;
    private TextView tv_pay;
    /**
     * Created anew on each toWXPay call and then read by that call's worker thread.
     */
    private IWXAPI iwxapi;

    @Override
    protected int getResourceId() {
        return R.layout.acvity_chongzhi;
    }

    @Override
    protected void titleBackPress() {
        finish();
    }

    @Override
    protected void initView() {

        // EventBus throws if the same subscriber is registered twice, so the check keeps a
        // repeated initView from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Light status bar icons exist only from API 23 (M). The layout flag also lets content
        // draw behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        tvTitle.setText("充值米金");
        // Session values are read from the "isloading" preferences. Missing keys come back as the
        // given default and are still sent with every request.
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");

        recy_all = findViewById(R.id.recy_all);
        ck_chose_zfb = findViewById(R.id.ck_chose_zfb);
        ck_chose_wechar = findViewById(R.id.ck_chose_wechar);
        tv_pay = findViewById(R.id.tv_pay);
        adapte_chongzhi = new Adapte_chongzhi(this, homeBeans);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recy_all.setLayoutManager(layoutManager);
        recy_all.setAdapter(adapte_chongzhi);
        recy_all.setNestedScrollingEnabled(false);

        adapte_chongzhi.setCallBackListener(new Adapte_chongzhi.CallBackListener() {
            @Override
            public void OnCheckListion(int position, String id) {
                // Single choice: every flag is cleared before the tapped one is set, so after
                // notifyDataSetChanged redraws the grid only the tapped option shows as checked.
                for (int i = 0; i < homeBeans.size(); i++) {
                    homeBeans.get(i).setCheck(false);
                }
                homeBeans.get(position).setCheck(true);
                // The adapter's id becomes the order target. For example, tapping the third option
                // sets specs_id to that entry's id.
                specs_id = id;
                adapte_chongzhi.notifyDataSetChanged();
            }
        });

        btn();

        // Loading starts last, after the adapter and its callback exist, because its reply feeds
        // both.
        RechargeSpecs();
    }

    private void btn() {

        // The two boxes act as one radio pair. A click toggles the box first, so forcing both
        // check states here keeps a click on the already checked box from unchecking it.
        ck_chose_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay_type = 1;
                ck_chose_zfb.setChecked(true);
                ck_chose_wechar.setChecked(false);
            }
        });

        ck_chose_wechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay_type = 2;
                ck_chose_zfb.setChecked(false);
                ck_chose_wechar.setChecked(true);
            }
        });

        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap creates a new order with the values specs_id and pay_type hold at that
                // moment.
                Recharge();
            }
        });
    }

    private void RechargeSpecs() {

        // The dialog is local to this call, and the callbacks below close the same instance.
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();

        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("uid", uid);
        LogUtil.e("AAA", "params======uid=" + uid);
        String url = "https://api.shop.example/api.php/User/rechargeSpecs";
        OkHttpUtils.sendRequest(url, params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Acvity_chongzhi.this, "网络加载失败");
                        dialog.dismiss();
                    }
                });

            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "商品====" + response);
                // A reply that comes back while the screen is finishing is not parsed.
                if (Acvity_chongzhi.this != null && !Acvity_chongzhi.this.isFinishing()) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                // Code "1" is success, "2" and "3" go to App.Loging_Fail, and any
                                // other code shows the server's msg. msg is read first, so a reply
                                // without it raises a JSONException before any branch runs.
                                if (jsonObject.getString("code").equals("1")) {
                                    ChongzghiBean bean = new Gson().fromJson(response, ChongzghiBean.class);
                                    // Preselecting the first option lets a pay tap work without
                                    // touching the grid. For example, options with ids 5, 6 and 7
                                    // give specs_id "5" and a checked first cell.
                                    if (bean.getData().size() != 0) {
                                        specs_id = bean.getData().get(0).getId() + "";
                                        bean.getData().get(0).setCheck(true);
                                    }
                                    adapte_chongzhi.setNewData(bean.getData());

                                    homeBeans = bean.getData();

                                } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                    App.Loging_Fail(Acvity_chongzhi.this);
                                } else {
                                    IOSToast.showWarn(Acvity_chongzhi.this, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that cannot be parsed goes down the failure path, so the
                                // user sees the same toast as for a network error.
                                onFailure(new IOException(e));
                            }

                        }
                    });
                } else {
                    // A finishing screen still closes its dialog, unless it is already destroyed
                    // and its windows with it.
                    runOnUiThread(() -> {
                        if (!isDestroyed()) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

    }

    /**
     * Creates an order for the current option and provider. On success the server returns the
     * order's sn under data.
     */
    private void Recharge() {

        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();


        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("uid", uid);
        params.put("specs_id", specs_id);
        // pay_type is sent as an int and specs_id as a string, or as null if nothing has loaded
        // yet.
        params.put("pay_type", pay_type);
        // The order is made for this provider, so its sn goes to the same one whatever box is
        // checked when the reply arrives.
        final int orderPayType = pay_type;
        LogUtil.e("AAA", "params======uid=" + uid + ", specs_id=" + specs_id + ", pay_type=" + pay_type);
        String url = "https://api.shop.example/api.php/User/recharge";
        OkHttpUtils.sendRequest(url, params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Acvity_chongzhi.this, "网络加载失败");
                        dialog.dismiss();
                    }
                });

            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "商品====" + response);
                if (Acvity_chongzhi.this != null && !Acvity_chongzhi.this.isFinishing()) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                if (jsonObject.getString("code").equals("1")) {
                                    OrderSn bean = new Gson().fromJson(response, OrderSn.class);
                                    // 2 goes to WeChat. Every other value, including the default
                                    // 1, goes to Alipay.
                                    if (orderPayType == 2) {
                                        Wechar_Pay(bean.getData().getSn());
                                    } else {
                                        AliRechargePay(bean.getData().getSn());
                                    }

                                } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                    App.Loging_Fail(Acvity_chongzhi.this);
                                } else {
                                    IOSToast.showWarn(Acvity_chongzhi.this, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onFailure(new IOException(e));
                            }

                        }
                    });
                } else {
                    // A finishing screen still closes its dialog, unless it is already destroyed
                    // and its windows with it.
                    runOnUiThread(() -> {
                        if (!isDestroyed()) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

    }

    /**
     * Exchanges an order sn for WeChat Pay's signed app parameters. The fixed type 1 matches the
     * Alipay request in AliRechargePay.
     */
    private void Wechar_Pay(String sn) {

        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        HashMap<String, Object> stringMap = new HashMap<>();
        stringMap.put("sn", sn);
        stringMap.put("uid", uid);
        stringMap.put("token", token);
        stringMap.put("type", 1);

        String wechar_pay = "https://api.shop.example/api.php/Pay/wxRechargePay";
        OkHttpUtils.sendRequest(wechar_pay, stringMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showWarn(Acvity_chongzhi.this, "网络加载失败");
                        dialog.dismiss();
                    }
                });

            }


            @Override
            public void onResponse(final String response) {

                if (Acvity_chongzhi.this != null && !Acvity_chongzhi.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            LogUtil.e("AAA", "支付===" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                try {
                                    JSONObject jsonObject1 = new JSONObject(response);
                                    String code = jsonObject1.getString("code");
                                    String msg = jsonObject1.getString("msg");
                                    // optString does not throw when data is missing. In that case
                                    // the new JSONObject below fails, and the error is only
                                    // printed with no toast, because the dialog has already been
                                    // closed.
                                    String data = jsonObject1.optString("data");
                                    if (code.equals("1")) {
                                        JSONObject jsonObject2 = new JSONObject(data);
                                        // Each of the six fields is read with getString, so if any
                                        // one is missing the hand-off stops the same way, with
                                        // only a printed stack trace.
                                        String appid = jsonObject2.getString("appid");
                                        String partnerid = jsonObject2.getString("partnerid");
                                        String prepayid = jsonObject2.getString("prepayid");
                                        String noncestr = jsonObject2.getString("noncestr");
                                        String timestamp = jsonObject2.getString("timestamp");
                                        String sign = jsonObject2.getString("sign");
                                        LogUtil.e("AAA", "sign===" + sign);

                                        // The server's values are passed through unchanged,
                                        // because WeChat checks them against sign.
                                        toWXPay(appid, partnerid, prepayid, noncestr, timestamp, sign);
                                    } else {

                                        IOSToast.showWarn(Acvity_chongzhi.this, msg);

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // A finishing screen still closes its dialog, unless it is already destroyed
                    // and its windows with it.
                    runOnUiThread(() -> {
                        if (!isDestroyed()) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

    }


    /**
     * Does the same exchange for Alipay. The signed order string is read from data.response and
     * passed to Zhifubao.
     */
    private void AliRechargePay(String sn) {

        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        HashMap<String, Object> stringMap = new HashMap<>();
        stringMap.put("sn", sn);
        stringMap.put("uid", uid);
        stringMap.put("token", token);
        stringMap.put("type", 1);

        String url = "https://api.shop.example/api.php/Pay/aliRechargePay";
        OkHttpUtils.sendRequest(url, stringMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showWarn(Acvity_chongzhi.this, "网络加载失败");
                        dialog.dismiss();
                    }
                });

            }


            @Override
            public void onResponse(final String response) {

                if (Acvity_chongzhi.this != null && !Acvity_chongzhi.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            LogUtil.e("AAA", "支付===" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                try {
                                    JSONObject jsonObject1 = new JSONObject(response);
                                    String code = jsonObject1.getString("code");
                                    String msg = jsonObject1.getString("msg");
                                    String data = jsonObject1.optString("data");
                                    if (code.equals("1")) {
                                        JSONObject jsonObject2 = new JSONObject(data);
                                        String orderInfo = jsonObject2.getString("response");
                                        // Any code other than "1" shows the server's msg, and the
                                        // order is left unpaid.
                                        Zhifubao(orderInfo);
                                    } else {
                                        IOSToast.showWarn(Acvity_chongzhi.this, msg);

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // A finishing screen still closes its dialog, unless it is already destroyed
                    // and its windows with it.
                    runOnUiThread(() -> {
                        if (!isDestroyed()) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

    }


    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The true argument
     * asks the SDK to show its own loading indicator, and the raw result string comes back through
     * mHandler as an SDK_PAY_FLAG message.
     */
    private void Zhifubao(final String orderInfo) {

        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(Acvity_chongzhi.this);
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Message code for Alipay results. The handler ignores any other value of what.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();// 同步返回需要验证的信息
                    // Status 9000 closes the screen through EventBus. Status 8000 only shows a
                    // "result being confirmed" toast and leaves the screen open. Any other status,
                    // including a cancel, shows the recharge-failed toast.
                    String resultStatus = payResult.getResultStatus();
                    LogUtil.e("AAA", "resultStatus:============== " + resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Closes the screen via onEventLoging, as WXPayEntryActivity does for WeChat.
                        // The posted text must match the string checked there exactly.
                        EventBus.getDefault().post(new EventLoging("充值成功"));


                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(Acvity_chongzhi.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else {
                        ToastUtils.showToast(Acvity_chongzhi.this, "充值失败");

                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * 调起微信支付
     */
    private void toWXPay(final String appid, final String partnerId, final String prepayId, final String nonceStr,
                         final String timeStamp, final String sign) {

        // A new API object is made for each payment and registered with the appid taken from the
        // server's reply.
        iwxapi = WXAPIFactory.createWXAPI(this, null); //初始化微信api
        iwxapi.registerApp(appid); //注册appid

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq(); //调起微信APP的对象

                request.appId = appid;
                request.partnerId = partnerId;
                request.prepayId = prepayId;
                // WeChat's app-pay request expects this fixed package value, while the other
                // fields come unchanged from the server so that its sign stays valid.
                request.packageValue = "Sign=WXPay";
                request.nonceStr = nonceStr;
                request.timeStamp = timeStamp;
                request.sign = sign;


                iwxapi.sendReq(request);//发送调起微信的请求

            }
        };

        // This only sends the request. WeChat hands the result to wxapi.WXPayEntryActivity.
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    // 充值成功后关闭页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoging(EventLoging event) {
        // Compared by exact text with the string posted after an Alipay (mHandler) or WeChat
        // (WXPayEntryActivity) success.
        if (event.getType().equals("充值成功")) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so a destroyed screen no longer receives the
        // success event.
        EventBus.getDefault().unregister(this);
    }
}
