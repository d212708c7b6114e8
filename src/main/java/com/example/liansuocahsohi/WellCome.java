/*
 * Launch screen that, on the first run, shows a consent dialog linking to the service agreement
 * and the privacy policy, and on later runs opens MainActivity after one second. The first-run
 * flag is the isFirstRun key in the isFist preferences. Agreeing stores false and moves on through
 * checkPermissions; declining stores true and closes the screen, so the dialog comes back on the
 * next launch. checkPermissions asks only for the permissions that findDeniedPermissions picks
 * out. Its result path, like the later-run path, ends in a one-shot Timer that starts MainActivity
 * and finishes this activity.
 */
package com.example.liansuocahsohi;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.liansuocahsohi.ui.person.Person_fwxy;
import com.example.liansuocahsohi.uitls.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WellCome extends AppCompatActivity {

    private SharedPreferences sharedPreferencesFirst; //检测是否是第一次运行
    private SharedPreferences sharedPreferences; //判断是否为登陆状态
    private ImageView img_gg;
    /**
     * Saved login token from the isloading preferences, or an empty string when none was stored;
     * assigned only in onCreate.
     */
    private String token;

    //权限请求码
    private static final int PERMISSON_REQUESTCODE = 0;
    //权限中所属组
    private String[] needPermissions = {Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * 是否需要检测权限
     */
    private boolean isNeedCheck = true;

    /**
     * The no-title and fullscreen window calls come before setContentView because window features
     * must be requested before content is set. Both preference files are opened before yinsi()
     * because it reads the first-run flag at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去掉信息栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //加载界面
        setContentView(R.layout.wellcome);
        sharedPreferencesFirst = getSharedPreferences("isFist", MODE_PRIVATE);
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        //第一次是否获取权限
        yinsi();
    }

    /**
     * 第一次是否获取权限
     */
    private void yinsi() {

        // One editor serves both button listeners below. isFirstRun defaults to true, so a fresh
        // install with no stored value counts as a first run.
        SharedPreferences.Editor editor = sharedPreferencesFirst.edit();
        //判断是否为第一次登陆: 是则弹窗
        if (sharedPreferencesFirst.getBoolean("isFirstRun", true)) {
            // The dialog uses the custom dialog_yhxy layout. The views found below belong to that
            // inflated layout, so listeners can still be attached to them after show().
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TransparentDialog);
            View view = View.inflate(this, R.layout.dialog_yhxy, null);
            builder.setView(view);
            builder.setCancelable(false);//点击屏幕不隐藏
            TextView btnDecline = view.findViewById(R.id.btn_zbsy);
            Button btnAgree = view.findViewById(R.id.btn_sure);
            TextView tv_protocolContent = view.findViewById(R.id.tv_dialog);
            TextView textView = view.findViewById(R.id.tv_title);
            SpannableStringBuilder spanable = new SpannableStringBuilder();
            //第一个字符串
            spanable.append("请您阅读《服务协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务");
            // Offsets 5 to 10 (end exclusive) cover 服务协议 and the closing 》 after it; a tap opens
            // Person_fwxy with a title and a mark in the extras.
            spanable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(WellCome.this, Person_fwxy.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "用户协议");
                    bundle.putString("mark", "userAgreement");//对应调用接口的mark
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }, 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_protocolContent.setText(spanable);
            spanable.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCD27")), 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Offsets 12 to 17 cover 隐私政策 and its closing 》; a tap opens the same screen with the
            // privacy title and mark.
            spanable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(WellCome.this, Person_fwxy.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "隐私协议");
                    bundle.putString("mark", "privacyAgreement");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }, 12, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_protocolContent.setText(spanable);
            spanable.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCD27")), 12, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what routes taps on the text to the ClickableSpans; without it
            // the two ranges would only be coloured.
            tv_protocolContent.setMovementMethod(LinkMovementMethod.getInstance());
            // Set again once both colour spans and the movement method are in place, so the shown
            // text carries all four spans.
            tv_protocolContent.setText(spanable);
            AlertDialog dialog = builder.create();
            dialog.show();
            btnAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is saved as false before the permission step, so a later launch
                    // skips this dialog even if the user leaves during the permission prompt.
                    editor.putBoolean("isFirstRun", false);
                    //提交修改
                    editor.commit();
                    dialog.dismiss();
                    // isNeedCheck starts as true; when it is false, agreeing only closes the
                    // dialog.
                    if (isNeedCheck) {
                        // Moving on to MainActivity happens in onRequestPermissionsResult after
                        // this request returns, or at once when nothing is left to ask.
                        checkPermissions(needPermissions);
                    }
                }
            });
            btnDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving the flag true brings the dialog back on the next launch; finish()
                    // closes this screen without opening MainActivity.
                    editor.putBoolean("isFirstRun", true);
                    //提交修改
                    editor.commit();
                    finish();
                }
            });
        } else { //不是第一次运行，直接跳转到主界面
            Intent intent = new Intent(WellCome.this, MainActivity.class);
            // A one-shot Timer runs the task once after 1000 ms. finish() then removes this
            // screen, so Back from MainActivity does not return here, and cancel() ends the
            // timer's thread.
            Timer mTimer = new Timer();
            TimerTask mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    startActivity(intent);
                    finish();
                    mTimer.cancel();
                }
            };
            mTimer.schedule(mTimerTask, 1000);  //延迟1s后跳转
        }
    }

    /**
     * Only the permissions returned by findDeniedPermissions are requested. An empty list makes no
     * request and goes on through onRequestPermissionsResult at once.
     */
    private void checkPermissions(String... permissions) {
        LogUtil.e("AAA", "运行这里");
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
            // PERMISSON_REQUESTCODE is the code onRequestPermissionsResult checks before it moves
            // on.
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
        } else {
            // Called directly with the full input and an empty result array, which leads to the
            // same one-second move to MainActivity as a real answer.
            onRequestPermissionsResult(PERMISSON_REQUESTCODE, permissions, new int[0]);
        }
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        // Opens this app's page in the system settings, where permissions can be changed by hand;
        // the package: URI built from getPackageName() selects the app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        // Each entry is checked on its own, in input order. Example: with CAMERA granted and
        // CALL_PHONE not, only CALL_PHONE is added; an empty input gives an empty list.
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            // A permission is also kept when the rationale check is true, which the platform
            // reports after the user has denied it before.
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // Returns false at the first entry that is not PERMISSION_GRANTED; an empty array, as
        // passed from checkPermissions, yields true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //权限申请回调
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Proceeds whatever the user granted; only the request code is checked, not
        // grantResults.
        if (requestCode == PERMISSON_REQUESTCODE) {
            //执行主界面
            Intent intent = new Intent(WellCome.this, MainActivity.class);
            Timer mTimer = new Timer();
            TimerTask mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    startActivity(intent);
                    finish();
                    mTimer.cancel();
                }
            };
            mTimer.schedule(mTimerTask, 1000);  //延迟1s后跳转
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        // Both buttons lead to MainActivity one second later, and setCancelable(false) below
        // leaves a button as the only way out. The positive button first opens the app settings
        // page.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);

        // 取消, 进入主界面
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //执行主界面
                        Intent intent = new Intent(WellCome.this, MainActivity.class);
                        Timer mTimer = new Timer();
                        TimerTask mTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                startActivity(intent);
                                finish();
                                mTimer.cancel();
                            }
                        };
                        mTimer.schedule(mTimerTask, 1000);  //延迟1s后跳转
                    }
                });

        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Settings opens first and the timer is scheduled right after.
                        // MainActivity then starts and this screen finishes one second later,
                        // while the settings page may still be showing.
                        startAppSettings();
                        //执行主界面
                        Intent intent = new Intent(WellCome.this, MainActivity.class);
                        Timer mTimer = new Timer();
                        TimerTask mTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                startActivity(intent);
                                finish();
                                mTimer.cancel();
                            }
                        };
                        mTimer.schedule(mTimerTask, 1000);  //延迟1s后跳转
                    }
                });

        builder.setCancelable(false);

        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass; no request code is handled here, including any return
        // from the settings page.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
