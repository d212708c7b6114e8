/*
 * Lets a user set a new password after proving control of a phone number by SMS code. Tapping the
 * code button starts a 60-second TimeCount that locks the button and shows the seconds left, then
 * Yzm posts the phone to the sendCode endpoint. Each of the four fields reports to
 * afterTextChanged, which enables the confirm button only while all of them hold text; its click
 * runs WJMM, posting all four values to forgetPassword and closing the screen on code "1". The
 * shared field time is set before Yzm runs and is cancelled on a failed request, on a reply other
 * than "1", and in onDestroy.
 */
package com.example.liansuocahsohi.ui.logion;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.uitls.IOSToast;
import com.example.liansuocahsohi.uitls.OkHttpUtils;
import com.example.liansuocahsohi.uitls.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Loging_wjmm extends AppCompatActivity implements TextWatcher {
    private Button btn_hqyzm;
    private RelativeLayout relat_back;
    private EditText edit_phone,edit_yzm,edit_mima,edit_mima_sure;
    private Button btn_sure;
    /**
     * Countdown for the code button; null until the first code request, which is why onDestroy
     * checks it before cancelling.
     */
    private TimeCount time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this) //初始化沉浸式
                .statusBarColor(R.color.bj)
                .init();
        setContentView(R.layout.loging_wjmm);
        findId();
        btn();
    }

    private void findId() {
        relat_back = findViewById(R.id.relat_back);
        edit_phone = findViewById(R.id.edit_phone);
        edit_yzm = findViewById(R.id.edit_yzm);
        edit_mima = findViewById(R.id.edit_mima);
        btn_sure = findViewById(R.id.btn_sure);
        btn_hqyzm = findViewById(R.id.btn_hqyzm);
        edit_mima_sure = findViewById(R.id.edit_mima_sure);
        // This activity is the watcher for all four fields, so typing in any one of them reaches
        // afterTextChanged.
        edit_mima_sure.addTextChangedListener(this);
        edit_phone.addTextChangedListener(this);
        edit_yzm.addTextChangedListener(this);
        edit_mima.addTextChangedListener(this);
    }

    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //获取验证码点击事件
        btn_hqyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused here, so any text, even a single space, goes on
                // to start the countdown and the request.
                if(edit_phone.getText().toString().equals("")){
                    IOSToast.showFail(Loging_wjmm.this , "请输入手机号");
                }else {
                    // 60000 ms total with 1000 ms ticks gives about one onTick per second. A new
                    // timer is built on each request, because the button stays disabled until the
                    // old one is done or cancelled.
                    time = new TimeCount(60000, 1000);
                    time.start();
                    // The button is locked before the request is sent, so a second tap cannot fire
                    // a duplicate request while this one is in flight.
                    btn_hqyzm.setEnabled(false); // 获取验证码button禁用
                    btn_hqyzm.setClickable(false); // 点击无反应
                    Yzm();
                }
            }
        });
    }

    /**
     * Sends the phone as it stands in the field at call time; the callbacks run off the UI thread,
     * so every view change is posted with runOnUiThread.
     */
    private void Yzm() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", edit_phone.getText().toString());
        params.put("type", "2");
        //发送网络请求
        String url = "https://www.api-host.example/api.php/Logreg/sendCode";
        OkHttpUtils.sendRequest(url, params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Loging_wjmm.this , "获取验证码失败,请检查网络");
                        // time was assigned just before Yzm was called, so it is never null here;
                        // cancelling stops onTick from writing the seconds over the restored
                        // label.
                        time.cancel();
                        btn_hqyzm.setText("获取验证码");
                        btn_hqyzm.setEnabled(true);
                        btn_hqyzm.setClickable(true);
                        // Makes the phone field focusable and focusable in touch mode, so the
                        // number can be edited before the next request.
                        edit_phone.setFocusable(true);
                        edit_phone.setFocusableInTouchMode(true);
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A body that is not JSON or lacks "code" or "msg" ends in the catch,
                            // which fails like a lost request: message shown, button back on.
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("AAA" , "response: " + response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            // Any code other than "1" undoes the lock at once so the user can ask
                            // again; on "1" the countdown keeps running and the button stays
                            // locked until onFinish.
                            if (!code.equals("1")) {
                                runOnUiThread(new Runnable() {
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
     * Inner, non-static class, so its callbacks write straight to the enclosing activity's
     * btn_hqyzm.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Puts the button back into the same state that the failure path restores.
            btn_hqyzm.setText("获取验证码");
            btn_hqyzm.setEnabled(true);
            btn_hqyzm.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division drops the remainder: 59400 ms left shows "59S", and 999 ms left
            // shows "0S".
            btn_hqyzm.setText(millisUntilFinished / 1000 + "S");
        }
    }
    /**
     * Takes all four values exactly as typed at click time. Every reply that parses as JSON shows
     * the server's msg, but only code "1" closes the screen; a reply that fails to parse only
     * prints a stack trace.
     */
    private void WJMM() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", edit_phone.getText().toString());
        params.put("code", edit_yzm.getText().toString());
        params.put("password", edit_mima.getText().toString());
        params.put("password_two", edit_mima_sure.getText().toString());
        //发送网络请求
        String url = "https://www.api-host.example/api.php/Logreg/forgetPassword";
        OkHttpUtils.sendRequest(url, params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // Once the screen is closing, the callback returns before anything is posted, so
                // no toast is shown for a closed screen.
                if(Loging_wjmm.this != null &&Loging_wjmm.this.isFinishing()){
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Loging_wjmm.this , "网络加载失败,请检查网络");
                    }
                });

            }

            @Override
            public void onResponse(String response) {
                if(Loging_wjmm.this != null &&Loging_wjmm.this.isFinishing()){
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("AAA" , "response: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                             ToastUtils.showToast(Loging_wjmm.this , msg);
                            if(code.equals("1")){
                                 finish();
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // All four fields are read again on every edit, not just the one in s. For example, with
        // phone, code and password filled but the confirmation empty, the button stays disabled.
        if(!TextUtils.isEmpty(edit_phone.getText().toString()) && !TextUtils.isEmpty(edit_yzm.getText().toString())
                && !TextUtils.isEmpty(edit_mima.getText().toString()) && !TextUtils.isEmpty(edit_mima_sure.getText().toString())){
            btn_sure.setEnabled(true);
            // The click listener is set again on each edit while all fields hold text; each new
            // one does the same thing and replaces the one before.
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WJMM();
                }
            });
        }else {
            btn_sure.setEnabled(false);
        }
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
