/*
 * Lets the user change their avatar and nickname. On start, Info fills the nickname field and the
 * avatar. Tapping the avatar opens the system image picker. Its result goes through
 * onActivityResult to Upload, and a successful upload calls ModifyInfo("pic", url). The save
 * button calls ModifyInfo("nickname", text). ModifyInfo is shared by both paths and redraws the
 * avatar only for the pic key. Each request shows its own LoadingDialog, so changing the avatar
 * shows two dialogs one after the other.
 */
package com.example.liansuocahsohi.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.liansuocahsohi.App;
import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.bean.EventLoging;
import com.example.liansuocahsohi.uitls.BaseActivity;
import com.example.liansuocahsohi.uitls.IOSToast;
import com.example.liansuocahsohi.uitls.LogUtil;
import com.example.liansuocahsohi.uitls.OkHttpUtils;
import com.example.liansuocahsohi.uitls.loadingh.LoadingDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息: avatar and nickname from User/info. Tapping the avatar picks an image, uploads it
 * (Public/upload) and saves its url as pic; the save button saves the nickname. Every save posts
 * EventLoging("修改信息") so that Person_Fragment reloads.
 */
public class Person_grzx extends BaseActivity {

    /**
     * Request code for the image picker. onActivityResult ignores results that carry any other
     * code.
     */
    private static final int PICK_IMAGE = 1;

    private RoundedImageView img_tx;
    private EditText edit_nickname;
    private TextView tv_save;
    private SharedPreferences sharedPreferences;
    private String token, uid;

    @Override
    protected int getResourceId() {
        return R.layout.person_grzx;
    }

    @Override
    protected void titleBackPress() {
        finish();
    }

    @Override
    protected void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //状态栏字体颜色为黑色字体
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Missing keys fall back to "". The values are sent unchanged with every request on this
        // screen.
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        tvTitle.setText("个人信息");
        img_tx = findViewById(R.id.img_tx);
        edit_nickname = findViewById(R.id.edit_nickname);
        tv_save = findViewById(R.id.tv_save);
        btn();
        Info(this);
    }

    private void btn() {
        img_tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the trimmed text rejects a name made only of spaces. The trimmed value
                // is what gets sent, so "  Tom " is saved as "Tom".
                if (edit_nickname.getText().toString().trim().equals("")) {
                    IOSToast.showFail(Person_grzx.this, "请输入昵称");
                } else {
                    ModifyInfo(Person_grzx.this, "nickname", edit_nickname.getText().toString().trim());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user cancels, the result code is not RESULT_OK or there is no Uri. Nothing is
        // uploaded and no dialog appears.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Upload(this, data.getData());
        }
    }

    /*
        个人信息
     */
    public void Info(final Activity activity) {
        final LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        OkHttpUtils.sendRequest("https://api.example/api.php/User/info", params, new OkHttpUtils.MyCallBack() {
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
                        LogUtil.e("AAA", "个人信息======" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (code.equals("1")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // optString gives "" for a missing nickname, so the field is left
                                // blank instead of throwing. The required code and msg use
                                // getString.
                                edit_nickname.setText(data.optString("nickname"));
                                // An empty or unreachable pic falls back to the touxiang image
                                // through the error option in showPic.
                                showPic(data.optString("pic"));
                            } else if (code.equals("2") || code.equals("3")) {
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

    private void showPic(String pic) {
        // The placeholder shows while the image loads, and the error image replaces it if the load
        // fails.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.touxiang)
                .error(R.mipmap.touxiang);
        // Glide.with(this) ties the load to this activity's lifecycle, so it stops when the screen
        // is destroyed.
        Glide.with(this)
                .load(pic)
                .apply(requestOptions)
                .into(img_tx);
    }

    //上传头像
    public void Upload(final Activity activity, Uri uri) {
        final LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        // Only the upload happens here. The profile still points to the old avatar until
        // ModifyInfo("pic") succeeds.
        OkHttpUtils.uploadFile("https://api.example/api.php/Public/upload", activity, uri, new OkHttpUtils.MyCallBack() {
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
                        LogUtil.e("AAA", "上传======" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            // This endpoint's reply has no branch for codes 2 and 3. Any code
                            // other than "1" just shows msg.
                            if (code.equals("1")) {
                                String url = jsonObject.getJSONObject("data").getString("url");
                                // Starts the second request from the UI thread after this dialog
                                // is dismissed. If that request fails, the uploaded file is never
                                // saved to the profile and the old avatar stays on screen.
                                ModifyInfo(activity, "pic", url);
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

    //修改信息: key 为 nickname 或 pic
    public void ModifyInfo(final Activity activity, final String key, final String value) {
        final LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        // key is used as the parameter name itself, so the value is sent under "nickname" or
        // "pic", next to uid and token.
        params.put(key, value);
        LogUtil.e("AAA", "params==" + key + "=" + value);
        OkHttpUtils.sendRequest("https://api.example/api.php/User/modifyInfo", params, new OkHttpUtils.MyCallBack() {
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
                        LogUtil.e("AAA", "修改信息======" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (code.equals("1")) {
                                // The server's msg is shown even on success, as confirmation.
                                IOSToast.showWarn(activity, msg);
                                if (key.equals("pic")) {
                                    // The avatar is redrawn from the URL just saved rather than
                                    // fetched again. A nickname needs no redraw because the field
                                    // already holds it.
                                    showPic(value);
                                }
                                // Person_Fragment reloads User/info on this event.
                                EventBus.getDefault().post(new EventLoging("修改信息"));
                            } else if (code.equals("2") || code.equals("3")) {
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
