/*
 * Login screen: the confirm button is enabled only while both phone and password hold text, and a
 * click needs the agreement checkbox ticked before Loging posts both values to the login endpoint.
 * Loging shows a loading dialog for the length of the request. On code "1" it saves token and uid
 * from the nested "data" object, opens MainActivity, finishes, and posts an EventLoging on the
 * default EventBus. The forgot-password and register links open screens on top of this one, while
 * the back row and the back key both go to MainActivity and close this screen.
 */
package com.example.liansuocahsohi.ui.logion;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.liansuocahsohi.MainActivity;
import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.bean.EventLoging;
import com.example.liansuocahsohi.uitls.IOSToast;
import com.example.liansuocahsohi.uitls.OkHttpUtils;
import com.example.liansuocahsohi.uitls.loadingh.LoadingDialog;
import com.gyf.immersionbar.ImmersionBar;

import java.io.IOException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class logion_mian extends AppCompatActivity implements TextWatcher {

    private TextView tv_zhuce;
    private RelativeLayout relat_back;
    private CheckBox check_box;
    private EditText edit_mima, edit_phone;
    private TextView tv_wjmm;
    private Button btn_sure;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login result below is written to the private "isloading" preferences file.
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        ImmersionBar.with(this) //初始化沉浸式
                .statusBarColor(R.color.bj)
                .init();
        setContentView(R.layout.login_mian);
        findID();
        btn();
    }

    private void findID() {
        tv_zhuce = findViewById(R.id.tv_zhuce);
        relat_back = findViewById(R.id.relat_back);
        check_box = findViewById(R.id.check_box);
        edit_mima = findViewById(R.id.edit_mima);
        tv_wjmm = findViewById(R.id.tv_wjmm);
        btn_sure = findViewById(R.id.btn_sure);
        edit_phone = findViewById(R.id.edit_phone);
        // Both fields share this activity as their watcher, so an edit to either one runs
        // afterTextChanged.
        edit_mima.addTextChangedListener(this);
        edit_phone.addTextChangedListener(this);

    }

    private void btn() {
        // No finish() here, so going back from the forgot-password screen returns to this login
        // form.
        tv_wjmm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(logion_mian.this, Loging_wjmm.class);
                startActivity(intent);
            }
        });
        // Does the same as the back key in onKeyDown, so both ways out land on MainActivity.
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(logion_mian.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        tv_zhuce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(logion_mian.this, Loging_Zhuce.class);
                startActivity(intent);
            }
        });
    }

    //编辑框输入状态
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are checked on every edit; clearing either one disables the button again.
        if (!TextUtils.isEmpty(edit_phone.getText().toString()) && !TextUtils.isEmpty(edit_mima.getText().toString())) {
            btn_sure.setEnabled(true);
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox is only checked on click, not when the button is enabled, so
                    // the button can be active while the agreement is unticked.
                    if (!check_box.isChecked()) {
                        IOSToast.showFail(logion_mian.this, "同意用户协议后可登录");
                    } else {
                        Loging();
                    }
                }
            });
        } else {
            btn_sure.setEnabled(false);
        }
    }

    private void Loging() {
        // A new dialog is made on each click and captured by this call's callbacks, which dismiss
        // it on both network failure and response.
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", edit_phone.getText().toString());
        params.put("password", edit_mima.getText().toString());
        //发送网络请求
        String url = "https://www.api-host.example/api.php/Logreg/login";
        OkHttpUtils.sendRequest(url, params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(logion_mian.this, "网络加载失败,请检查网络");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before parsing, so the dialog closes on every reply, including
                        // an error code or a body that is not JSON, which only prints a stack
                        // trace.
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (code.equals("1")) {
                                // getString turns a nested object back into JSON text, which is
                                // parsed again here; a missing "token" or "uid" throws and skips
                                // both the save and the navigation.
                                String data = jsonObject.getString("data");
                                JSONObject dataJsonObject = new JSONObject(data);
                                String token = dataJsonObject.getString("token");
                                String uid = dataJsonObject.getString("uid");


                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("token", token);
                                editor.putString("uid", uid);
                                // commit() writes synchronously on the UI thread, so both values
                                // are on disk before MainActivity is started.
                                editor.commit();

                                Intent intent = new Intent(logion_mian.this, MainActivity.class);
                                startActivity(intent);
                                finish();

                                // finish() only schedules the close, so this post still runs after
                                // it.
                                EventBus.getDefault().post(new EventLoging("立即登陆"));
                            } else {
                                IOSToast.showFail(logion_mian.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
    //返回键回到主页
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back handling never runs; other keys go
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
    }
}
}
