/*
 * Lets the user view and replace their Alipay and WeChat collection codes. initView reads uid and
 * token from the "isloading" preferences and calls PaymentInfo with is_modify 0 to load both
 * picture urls into alipay_pic and weixin_pic. Tapping an image opens a picker under that image's
 * request code; the chosen Uri goes to Upload, whose returned url replaces the matching field
 * before PaymentInfo saves both fields with is_modify 1. Every successful PaymentInfo reply then
 * overwrites both fields and redraws the two images, so the screen shows what the server returned.
 */
package com.example.liansuocahsohi.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.liansuocahsohi.App;
import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.uitls.BaseActivity;
import com.example.liansuocahsohi.uitls.IOSToast;
import com.example.liansuocahsohi.uitls.LogUtil;
import com.example.liansuocahsohi.uitls.OkHttpUtils;
import com.example.liansuocahsohi.uitls.loadingh.LoadingDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打款信息: shows the Alipay and WeChat collection codes from User/paymentInfo (is_modify 0).
 * Tapping one picks an image, uploads it (Public/upload) and saves both codes with is_modify 1.
 */
public class Acvity_dkxx extends BaseActivity {

    // request codes: which collection code is being replaced
    private static final int PICK_ZFB = 1;
    /**
     * The code also tells Upload which field to replace: PICK_ZFB means alipay_pic, any other
     * value means weixin_pic.
     */
    private static final int PICK_WEICHAR = 2;

    private RoundedImageView img_zfb, img_weichar;
    /**
     * Last urls the server returned or the upload produced; a save sends both, so the one not
     * being replaced goes out as the last fetch left it, or at its initial value if no fetch
     * succeeded.
     */
    private String alipay_pic = "", weixin_pic = "";
    private SharedPreferences sharedPreferences;
    /**
     * Read once in initView, with "" when absent, and sent with every request.
     */
    private String token, uid;

    @Override
    protected int getResourceId() {
        return R.layout.acvity_dkxx;
    }

    @Override
    protected void titleBackPress() {
        finish();
    }

    @Override
    protected void initView() {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older versions keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //状态栏字体颜色为黑色字体
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Same file App.Loging_Fail clears when the server rejects the login.
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        tvTitle.setText("打款信息");
        img_zfb = findViewById(R.id.img_zfb);
        img_weichar = findViewById(R.id.img_weichar);
        btn();
        // Loads the current codes as soon as the views exist; no picture fields are sent with
        // is_modify 0.
        PaymentInfo(this, 0);
    }

    private void btn() {
        img_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(PICK_ZFB);
            }
        });
        img_weichar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(PICK_WEICHAR);
            }
        });
    }

    private void pick(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one without a Uri uploads nothing and leaves both fields unchanged.
        if ((requestCode == PICK_ZFB || requestCode == PICK_WEICHAR) && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            Upload(this, data.getData(), requestCode);
        }
    }

    private void showPics() {
        // img_fb shows while a picture loads and when loading fails.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.img_fb)
                .error(R.mipmap.img_fb);
        Glide.with(this).load(alipay_pic).apply(options).into(img_zfb);
        Glide.with(this).load(weixin_pic).apply(options).into(img_weichar);
    }

    //上传收款码
    public void Upload(final Activity activity, Uri uri, final int requestCode) {
        // One dialog per call, dismissed first thing in either callback.
        final LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        OkHttpUtils.uploadFile("https://api.example/api.php/Public/upload", activity, uri, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // runOnUiThread puts dialog and toast work on the UI thread whatever thread the
                // callback arrives on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        IOSToast.showFail(activity, "网络加载失败,请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        LogUtil.e("AAA", "上传======" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString turns a numeric code into text, so a reply with code 1
                            // still equals "1".
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (code.equals("1")) {
                                // A reply without data.url throws here; the catch only prints the
                                // stack trace, with the dialog already gone and no field changed.
                                String url = jsonObject.getJSONObject("data").getString("url");
                                if (requestCode == PICK_ZFB) {
                                    alipay_pic = url;
                                } else {
                                    weixin_pic = url;
                                }
                                // Saves straight away with both fields; this opens a second
                                // loading dialog.
                                PaymentInfo(activity, 1);
                            } else {
                                // A failed upload shows the server's msg and leaves the field and
                                // the saved codes as they were.
                                IOSToast.showWarn(activity, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    //获取打款信息 (is_modify 0), 修改打款信息 (is_modify 1)
    public void PaymentInfo(final Activity activity, final int is_modify) {
        final LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("is_modify", is_modify);
        // Only a save sends the picture fields, taken from the current alipay_pic and weixin_pic.
        if (is_modify == 1) {
            params.put("alipay_pic", alipay_pic);
            params.put("weixin_pic", weixin_pic);
        }
        OkHttpUtils.sendRequest("https://api.example/api.php/User/paymentInfo", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        IOSToast.showFail(activity, "网络加载失败,请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        LogUtil.e("AAA", "打款信息======" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (code.equals("1")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // optString gives "" for a missing key, so a reply lacking one
                                // picture empties that field locally.
                                alipay_pic = data.optString("alipay_pic");
                                weixin_pic = data.optString("weixin_pic");
                                showPics();
                                // Only a save announces its result; the initial load stays silent.
                                if (is_modify == 1) {
                                    IOSToast.showWarn(activity, msg);
                                }
                            } else if (code.equals("2") || code.equals("3")) {
                                // Codes "2" and "3" hand over to App.Loging_Fail; this screen is
                                // not finished and stays below the login screen.
                                App.Loging_Fail(activity);
                            } else {
                                IOSToast.showWarn(activity, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
