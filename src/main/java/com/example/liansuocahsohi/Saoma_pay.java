/*
 * Shows a shop's payment screen, turns a typed amount into a discount and an amount to pay, and
 * pays it through Alipay or WeChat. initView reads token, uid and shop_id from SharedPreferences,
 * registers with EventBus, and calls Info, which loads the shop's avatar, name and discount
 * percentage and decides which payment rows are visible. The pay button starts a chain of
 * requests: Person, then AliAuth or CreateOrder, then ASlipayShop_Pay or WxpayShop, and toWXPay
 * for WeChat. The fields pay_type and Zhekou are shared state, read by later steps. A success
 * event from EventBus closes the screen.
 */
package com.example.liansuocahsohi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.OpenAuthTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.liansuocahsohi.bean.EventLoging;
import com.example.liansuocahsohi.bean.SaoMaoBean;
import com.example.liansuocahsohi.bean.UserBean;
import com.example.liansuocahsohi.uitls.BaseActivity;
import com.example.liansuocahsohi.uitls.IOSToast;
import com.example.liansuocahsohi.uitls.LogUtil;
import com.example.liansuocahsohi.uitls.OkHttpUtils;
import com.example.liansuocahsohi.uitls.ToastUtils;
import com.example.liansuocahsohi.uitls.loadingh.LoadingDialog;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own TextWatcher for edit_price, so onTextChanged and then afterTextChanged
 * run on every edit of the amount.
 */
public class Saoma_pay extends BaseActivity implements TextWatcher {
    private RelativeLayout relat_back;
    private TextView tv_title;


    //微信接口
    private IWXAPI iwxapi;
    //用户信息
    private String token;
    /**
     * Both token and uid come from the "isloading" preferences in initView and are sent with every
     * request. They are an empty string when nothing was stored.
     */
    private String uid;
    private SharedPreferences sharedPreferences;
    private ImageView img_tx;
    private TextView tv_name;
    private TextView tv_zhekou;
    private TextView tv_szf;
    private TextView tv_tixian;
    private RelativeLayout relat_zhifubao, relat_wehcar;
    private CheckBox ck_chose_wechar, ck_chose_zfb;
    private EditText edit_price;
    /**
     * Discount percentage from the shop info response. It stays 0 until Info succeeds, so an
     * amount typed before then shows no discount. With Zhekou 10 and an amount of 50, the discount
     * is 5.0 and the amount due is 45.0.
     */
    private double Zhekou;
    /**
     * Shop id read from the "shop_id" preferences. The back button and the back key clear that
     * file, so a later screen opened without a new id sends an empty shop_id.
     */
    private String shop_id;
    private SharedPreferences sharedPreferences_shopId;
    //支付方式：1、支付宝 2、微信
    private int pay_type = 1;

    @Override
    protected int getResourceId() {
        // The layout must contain every view id looked up in initView.
        return R.layout.acvity_saoma;
    }

    @Override
    protected void titleBackPress() {
        // This finishes the screen without clearing the shop_id preferences, unlike relat_back and
        // onKeyDown.
        finish();
    }

    @Override
    protected void initView() {
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // initView from failing. onDestroy undoes this registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        sharedPreferences_shopId = getSharedPreferences("shop_id", Context.MODE_PRIVATE);
        //登录信息
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        shop_id = sharedPreferences_shopId.getString("shop_id", "");
        relat_back = findViewById(R.id.relat_back);
        uid = sharedPreferences.getString("uid", "");
        ck_chose_wechar = findViewById(R.id.ck_chose_wechar);
        ck_chose_zfb = findViewById(R.id.ck_chose_zfb);
        tv_zhekou = findViewById(R.id.tv_zhekou);
        tv_szf = findViewById(R.id.tv_szf);
        edit_price = findViewById(R.id.edit_price);
        // After this line, setText calls inside onTextChanged call the listener again, so each
        // rewrite there must reach a state it no longer changes.
        edit_price.addTextChangedListener(this);
        img_tx = findViewById(R.id.img_tx);
        tv_name = findViewById(R.id.tv_name);
        tv_tixian = findViewById(R.id.tv_tixian);
        tv_title = findViewById(R.id.tv_title);
        relat_zhifubao = findViewById(R.id.relat_zhifubao);
        relat_wehcar = findViewById(R.id.relat_wehcar);

        tv_title.setText("支付");
        // Listeners are attached before Info starts, so the payment choice works while the shop
        // request is still running.
        btn();
        Info();
        tv_tixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Testing isEmpty first stops parseDouble from running on "". Because
                // onTextChanged turns a lone "." into "0.", the parse sees "0." and rejects it as
                // below 1. "0.5" is refused and "1" goes on to Person.
                if (edit_price.getText().toString().isEmpty()
                        || Double.parseDouble(edit_price.getText().toString()) < 1) {
                    IOSToast.showFail(Saoma_pay.this, "支付金额必须大于1块钱");
                } else {
                    Person(Saoma_pay.this);
                }

            }
        });
    }

    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes the cleared preferences before the screen finishes.
                sharedPreferences_shopId.edit().clear().commit();
                finish();
            }
        });
        ck_chose_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two checkboxes act as one choice, and each click also sets pay_type. Person
                // and CreateOrder read pay_type only when their responses arrive, so a switch made
                // during a request changes which branch runs.
                pay_type = 1;
                ck_chose_zfb.setChecked(true);
                ck_chose_wechar.setChecked(false);
            }
        });
        ck_chose_wechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_type = 2;
                ck_chose_zfb.setChecked(false);
                ck_chose_wechar.setChecked(true);
            }
        });
    }


    private void Info() {
        // Every path through the callbacks below dismisses this dialog, so it does not stay on
        // screen after the request ends.
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("uid", uid);
        params.put("shop_id", shop_id);
        LogUtil.e("AAA", "params======" + params.keySet());
        // The callbacks post their work with runOnUiThread before they touch views, toasts or
        // dialogs.
        OkHttpUtils.sendRequest("https://www.shop-api.example/api.php/Shop/info", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Saoma_pay.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Saoma_pay.this, "网络加载失败");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "商品====" + response);
                // The check only guards onResponse. onFailure still posts its toast after the
                // screen has finished. A finishing screen still closes its dialog, unless it is
                // already destroyed and its windows with it.
                if (Saoma_pay.this == null || Saoma_pay.this.isFinishing()) {
                    runOnUiThread(() -> {
                        if (!isDestroyed()) {
                            dialog.dismiss();
                        }
                    });
                    return;
                }
                Saoma_pay.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msgs = jsonObject.getString("msg");
                            String code = jsonObject.getString("code");
                            // Code "1" fills the header, "2" or "3" goes to the login-failure
                            // handling in App, and any other code shows msg and closes the screen,
                            // because no shop could be loaded.
                            if (code.equals("1")) {
                                //创建Gson对象
                                SaoMaoBean shopBean = new Gson().fromJson(response, SaoMaoBean.class);
                                RequestOptions options = new RequestOptions()
                                        .placeholder(R.mipmap.touxiang)//图片加载出来前，显示的图片
                                        .error(R.mipmap.touxiang)//图片加载失败后，显示的图片
                                        .circleCrop();
                                Glide.with(Saoma_pay.this).load(shopBean.getData().getPic())
                                        .apply(options).into(img_tx);
                                tv_name.setText(shopBean.getData().getName());
                                // After this assignment only new edits recalculate the amounts.
                                // Text already typed keeps the figures that were computed with the
                                // old value.
                                Zhekou = shopBean.getData().getDeduction();

                                // A flag of 1 shows the Alipay row and anything else hides it.
                                // pay_type is not changed here, so it can still name a hidden
                                // method.
                                if (shopBean.getData().getIs_ali_pay() == 1) {
                                    relat_zhifubao.setVisibility(View.VISIBLE);
                                } else {
                                    relat_zhifubao.setVisibility(View.GONE);
                                }
                                if (shopBean.getData().getIs_wx_pay() == 1) {
                                    relat_wehcar.setVisibility(View.VISIBLE);
                                } else {
                                    relat_wehcar.setVisibility(View.GONE);
                                }
                            } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                App.Loging_Fail(Saoma_pay.this);
                            } else {
                                IOSToast.showWarn(Saoma_pay.this, msgs);
                                finish();
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged. The dialog was already dismissed
                            // above, so the screen stays open with empty fields.
                            e.printStackTrace();
                        }
                    }
                });
            }

        });
    }

    /**
     * 个人信息接口
     */
    public void Person(Activity activity) {
        // Fetches the user profile so that the Alipay path can check whether the account has
        // already authorized Alipay before an order is created.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        LogUtil.e("AAA", "params==" + params.keySet());
        OkHttpUtils.sendRequest("https://www.shop-api.example/api.php/User/info", params, new OkHttpUtils.MyCallBack() {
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
            public void onResponse(final String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", "tankuang======" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            // For Alipay, an authorized account goes straight to CreateOrder,
                            // while any other value of the flag starts authorization. WeChat
                            // always creates the order.
                            if (code.equals("1")) {
                                UserBean userBean = new Gson().fromJson(response, UserBean.class);

                                if (pay_type == 1) {
                                    if (userBean.getData().getAlipay_is_auth().equals("1")) { //1已授权
                                        CreateOrder(Saoma_pay.this);
                                    } else {
                                        // AliAuth only opens the authorization page and does not
                                        // create an order, so the user must press pay again after
                                        // authorizing.
                                        AliAuth(Saoma_pay.this);
                                    }
                                } else {
                                    CreateOrder(Saoma_pay.this);
                                }

                            } else if (code.equals("2")) {
                                // code 2 时不提示
                            } else {
                                IOSToast.showFail(activity, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void AliAuth(Activity activity) {
        // phone_type 1 is sent here and to both pay endpoints, but not to the info or createOrder
        // endpoints.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("phone_type", 1);
        LogUtil.e("AAA", "params==" + params.keySet());
        OkHttpUtils.sendRequest("https://www.shop-api.example/api.php/Shop/aliAuth", params, new OkHttpUtils.MyCallBack() {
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
            public void onResponse(final String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", "tankuang======" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            // optString gives "" when "data" is absent, so a refusal without it
                            // still shows its msg. The same holds for CreateOrder, ASlipayShop_Pay
                            // and WxpayShop.
                            String data = jsonObject.optString("data");
                            if (code.equals("1")) {
                                // A success reply must carry "data" as a nested JSON object with
                                // "url". If it is missing or malformed, a JSONException is thrown
                                // and only printed, so nothing opens.
                                JSONObject jsonObject1 = new JSONObject(data);
                                String url = jsonObject1.getString("url");
                                Intent it = new Intent();
                                it.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(url);
                                it.setData(content_url);
                                // ACTION_VIEW gives the URL to whichever app handles that kind of
                                // link, and this screen stays in the back stack.
                                startActivity(it);
                            } else {
                                IOSToast.showFail(activity, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 创建订单
     */
    public void CreateOrder(Activity activity) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("shop_id", shop_id);
        // The raw typed text is sent, for example "12.5", and not the amount due shown in tv_szf.
        params.put("total_price", edit_price.getText().toString());
        LogUtil.e("AAA", "zhifu-------==" + params.keySet());
        OkHttpUtils.sendRequest("https://www.shop-api.example/api.php/Shop/createOrder", params, new OkHttpUtils.MyCallBack() {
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
            public void onResponse(final String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", "zhifu sdsadas ======" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            String data = jsonObject.optString("data");
                            if (code.equals("1")) {
                                JSONObject jsonObject1 = new JSONObject(data);
                                // The order number sn links the order to the pay request that
                                // follows.
                                String sn = jsonObject1.getString("sn");

                                // pay_type is read again here, at response time, to choose between
                                // the Alipay and WeChat pay requests.
                                if (pay_type == 1) {
                                    ASlipayShop_Pay(Saoma_pay.this, sn);
                                } else {
                                    WxpayShop(Saoma_pay.this, sn);
                                }
                            } else {
                                IOSToast.showFail(activity, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    /**
     * Asks the server to prepare an Alipay payment for order sn and opens the URL it returns, the
     * same way AliAuth opens its URL.
     */
    public void ASlipayShop_Pay(Activity activity, String sn) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("sn", sn);
        params.put("phone_type", 1);
        LogUtil.e("AAA", "ASlipayShop_Pay==" + params.keySet());
        OkHttpUtils.sendRequest("https://www.shop-api.example/api.php/Pay/alipayShop", params, new OkHttpUtils.MyCallBack() {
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
            public void onResponse(final String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", "ASlipayShop_Pay======" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            String data = jsonObject.optString("data");
                            if (code.equals("1")) {
                                JSONObject jsonObject1 = new JSONObject(data);
                                String url = jsonObject1.getString("url");

                                Intent it = new Intent();
                                it.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(url);
                                it.setData(content_url);
                                startActivity(it);
                            } else {
                                IOSToast.showFail(activity, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the server for a signed WeChat payment request for order sn, then gives its fields to
     * toWXPay.
     */
    public void WxpayShop(Activity activity, String sn) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("sn", sn);
        params.put("phone_type", 1);
        LogUtil.e("AAA", "ASlipayShop_Pay==" + params.keySet());
        OkHttpUtils.sendRequest("https://www.shop-api.example/api.php/Pay/wxpayShop", params, new OkHttpUtils.MyCallBack() {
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
            public void onResponse(final String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", "ASlipayShop_Pay======" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            String data = jsonObject.optString("data");
                            if (code.equals("1")) {
                                JSONObject jsonObject1 = new JSONObject(data);
                                String appid = jsonObject1.getString("appid");//	应用id
                                String partnerid = jsonObject1.getString("partnerid");//		商户id
                                String prepayid = jsonObject1.getString("prepayid");//	预支付订单号
                                String noncestr = jsonObject1.getString("noncestr");//随机字符串
                                String timestamp = jsonObject1.getString("timestamp");//时间戳
                                String sign = jsonObject1.getString("sign");//签名
                                // The JSON key is "package". The local variable is named
                                // differently because package is a reserved word in Java.
                                String packagee = jsonObject1.getString("package");
                                toWXPay(appid, partnerid, prepayid, noncestr, timestamp, sign, packagee);
                            } else {
                                // On failure this path shows a warning toast, while the other pay
                                // steps show a fail toast.
                                IOSToast.showWarn(Saoma_pay.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 微信第三方支付方法
     */
    private void toWXPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign, String packageValue) {
        // The API object is built from the appId in the server reply, not from the iwxapi field,
        // and it is registered before the request is sent.
        IWXAPI mWxApi = WXAPIFactory.createWXAPI(this, appId, true);
        mWxApi.registerApp(appId);
        LogUtil.e("AAA", "appid" + appId);
        Runnable payRunnable = new Runnable() {  //在子线程中发起支付请求
            @Override
            public void run() {
                // Each PayReq field is copied unchanged from the server reply. The sign covers
                // these values, so changing any one of them on the client makes it no longer
                // match.
                PayReq request = new PayReq();
                request.appId = appId;
                request.partnerId = partnerId;
                request.prepayId = prepayId;
                request.packageValue = packageValue;
                request.nonceStr = nonceStr;
                request.timeStamp = timeStamp;
                request.sign = sign;
                mWxApi.sendReq(request);
            }
        };
        // sendReq runs on a new background thread, and the call returns immediately. The payment
        // result comes back to wxapi.WXPayEntryActivity, which posts "充值成功" on success.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Runs Alipay's OpenAuthTask for account authorization with the given scheme URL in the "url"
     * key. The callback reaches the context through a weak reference and only logs the result code
     * and message when that context still exists.
     */
    public void openAuthScheme(String openAuthSchemeUrl) {
        Map<String, String> map = new HashMap<>();
        map.put("url", openAuthSchemeUrl);
        final WeakReference<Context> ctxRef = new WeakReference<Context>(this);
        OpenAuthTask task = new OpenAuthTask(Saoma_pay.this);
        task.execute("__alipaysdkdemo__",
                OpenAuthTask.BizType.AccountAuth, map, new OpenAuthTask.Callback() {
                    @Override
                    public void onResult(int i, String s, Bundle bundle) {
                        Context ctx = ctxRef.get();
                        if (ctx != null) {
                            LogUtil.e("AAA", "i===" + i + "        s===" + s);
                        }
                    }
                }, true);
    }

    /**
     * Turns a Bundle into one "key=>value" line per entry, with each line ending in a newline, or
     * returns "null" for a null bundle. A bundle holding a=1 becomes "a=>1\n".
     */
    private static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        final StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            sb.append(key).append("=>").append(bundle.get(key)).append("\n");
        }
        return sb.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps at most two digits after the point. For "12.345", the point is at index 2 and
        // 6-1-2=3 is more than 2, so the text becomes "12.34" with the cursor at the end. The
        // setText call runs this method again, and that second pass sees two decimals and stops.
        if (s.toString().contains(".")) {
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0,
                        s.toString().indexOf(".") + 3);
                edit_price.setText(s);
                edit_price.setSelection(s.length());
            }
        }
        // A lone "." becomes "0." with the cursor after the point, so the text still parses as a
        // number in afterTextChanged.
        if (s.toString().trim().substring(0).equals(".")) {
            s = "0" + s;
            edit_price.setText(s);
            edit_price.setSelection(2);
        }

        // A leading zero may only be followed by a point. "05" is reduced to "0", while "0.5" is
        // left alone. The return skips nothing, because this is the last check.
        if (s.toString().startsWith("0")
                && s.toString().trim().length() > 1) {
            if (!s.toString().substring(1, 2).equals(".")) {
                edit_price.setText(s.subSequence(0, 1));
                edit_price.setSelection(1);
                return;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text is skipped, so clearing the field leaves the last discount and amount due on
        // screen.
        if (!edit_price.getText().toString().equals("")) {
            final Double pay_price = Double.parseDouble(edit_price.getText().toString());
            // The discount is the amount times Zhekou over 100, rounded half-up to two places. A
            // double prints without trailing zeros, so 50 at 10% shows "5.0".
            BigDecimal dikou = new BigDecimal(pay_price * Zhekou / 100);
            double zhekou = dikou.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            tv_zhekou.setText("米金 抵扣：" + zhekou);
            // The amount due is computed again from the unrounded values rather than by
            // subtracting the rounded discount, so the two shown figures may not add up exactly to
            // the amount.
            BigDecimal shifu = new BigDecimal(pay_price - (pay_price * Zhekou / 100));
            double szf = shifu.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            // Html.fromHtml lets only the number be shown in red.
            tv_szf.setText(Html.fromHtml("实支付：" + "<font color='#FD2B2B'>" + szf + "</font>"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed by returning true. Like relat_back, it clears the shop_id
            // preferences, here just after finish is requested.
            finish();
            sharedPreferences_shopId.edit().clear().commit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //消息事件订阅者处理方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoging(EventLoging event) {
        // Only the event type shown below is handled, and every other EventLoging type is ignored
        // here.
        String type = event.getType();
        // On the payment success event, the screen closes and a success toast is shown.
        if (type.equals("充值成功")) {
            finish();
            ToastUtils.showToast(Saoma_pay.this, "支付成功");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This balances the register call in initView, so a destroyed screen gets no more events.
        EventBus.getDefault().unregister(this);
    }
}
