/*
 * Changes the user's password. The confirm button checks that each of the three fields is filled,
 * in order, and only then calls ModifyPassword. ModifyPassword reads the fields again and sends
 * them with uid and token. The client checks only for empty fields. Any other rule, such as the
 * two new entries matching, can only show up through the reply's code and msg. The screen closes
 * only on code "1".
 */
package com.example.liansuocahsohi.ui.person;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.liansuocahsohi.App;
import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.uitls.BaseActivity;
import com.example.liansuocahsohi.uitls.IOSToast;
import com.example.liansuocahsohi.uitls.LogUtil;
import com.example.liansuocahsohi.uitls.OkHttpUtils;
import com.example.liansuocahsohi.uitls.loadingh.LoadingDialog;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码: old password, new password and the new one again, sent to User/modifyPassword. The
 * reply's msg is shown and the screen closes on code "1".
 */
public class Person_mima extends BaseActivity {

    private EditText edit_old_password, edit_password, edit_password_two;
    private TextView tv_sure;
    private SharedPreferences sharedPreferences;
    private String token, uid;

    @Override
    protected int getResourceId() {
        return R.layout.person_mima;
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
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        tvTitle.setText("修改密码");
        edit_old_password = findViewById(R.id.edit_old_password);
        edit_password = findViewById(R.id.edit_password);
        edit_password_two = findViewById(R.id.edit_password_two);
        tv_sure = findViewById(R.id.tv_sure);
        btn();
    }

    private void btn() {
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first empty field wins, so one tap shows at most one toast. With the old
                // password filled and the new one empty, only "请输入新密码" appears. There is no trim,
                // so a field holding only spaces passes.
                if (edit_old_password.getText().toString().equals("")) {
                    IOSToast.showFail(Person_mima.this, "请输入原密码");
                } else if (edit_password.getText().toString().equals("")) {
                    IOSToast.showFail(Person_mima.this, "请输入新密码");
                } else if (edit_password_two.getText().toString().equals("")) {
                    IOSToast.showFail(Person_mima.this, "请再次输入新密码");
                } else {
                    // No values are passed. ModifyPassword reads the three fields itself when it
                    // builds the request.
                    ModifyPassword(Person_mima.this);
                }
            }
        });
    }

    //修改密码
    public void ModifyPassword(final Activity activity) {
        // Both callbacks dismiss this dialog first, whatever the outcome.
        final LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        // Passwords are sent exactly as typed, with no trimming, so leading or trailing spaces
        // become part of them.
        params.put("old_password", edit_old_password.getText().toString());
        params.put("password", edit_password.getText().toString());
        params.put("password_two", edit_password_two.getText().toString());
        OkHttpUtils.sendRequest("https://api.example/api.php/User/modifyPassword", params, new OkHttpUtils.MyCallBack() {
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
                        LogUtil.e("AAA", "修改密码======" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (code.equals("1")) {
                                IOSToast.showWarn(activity, msg);
                                // The success message is shown before the screen closes.
                                finish();
                            } else if (code.equals("2") || code.equals("3")) {
                                // Codes 2 and 3 go to App.Loging_Fail instead of showing msg.
                                App.Loging_Fail(activity);
                            } else {
                                // Any other code keeps the screen open with all three entries
                                // intact, so the user can correct them and tap again.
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
