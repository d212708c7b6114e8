/*
 * Runs the settings screen. It shows the installed version name and the total cache size, and
 * wires rows that open the profile editor, open one agreement page with different extras, clear
 * the cache, check for an update and log out. The update check posts type=1 through OkHttpUtils,
 * parses the reply on the UI thread and compares the server's version_number with the local
 * version name read as a number, offering a download dialog when the server's is higher. Logging
 * out, or declining a forced update, posts an EventLoging on the default EventBus and finishes;
 * only the logout path also clears the "isloading" preferences and opens logion_mian.
 */
package com.example.liansuocahsohi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.bean.EventLoging;
import com.example.liansuocahsohi.ui.logion.logion_mian;
import com.example.liansuocahsohi.ui.person.Person_fwxy;
import com.example.liansuocahsohi.ui.person.Person_grzx;
import com.example.liansuocahsohi.uitls.BaseActivity;
import com.example.liansuocahsohi.uitls.DataCleanManagerUtils;
import com.example.liansuocahsohi.uitls.IOSToast;
import com.example.liansuocahsohi.uitls.LogUtil;
import com.example.liansuocahsohi.uitls.OkHttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class Person_shezhi extends BaseActivity {
   /**
    * Clickable rows bound in initView; each one gets its click handler in btn.
    */
   private RelativeLayout relat_yszc,relat_yhxy,relat_tcdl,relat_up_person,relat_qchc,relat_bbgx;
    private TextView tv_hc,tv_banbenhao;
    /**
     * Last size string returned by getTotalCacheSize; it is also written into tv_hc.
     */
    private String cache="";
    /**
     * The "isloading" preferences; the logout confirmation clears every key in this file.
     */
    private SharedPreferences sharedPreferences;
    private DataCleanManagerUtils dataCleanManagerUtils=new DataCleanManagerUtils();
    @Override
    protected void titleBackPress() {
        finish();
    }

    @Override
    protected void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //全屏布局，状态栏使用深色图标
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        sharedPreferences=getSharedPreferences("isloading",MODE_PRIVATE);
        // tvTitle is inherited from BaseActivity.
        tvTitle.setText("设置");
        relat_yszc=findViewById(R.id.relat_yszc);
        relat_yhxy=findViewById(R.id.relat_yhxy);
        relat_tcdl=findViewById(R.id.relat_tcdl);
        tv_hc=findViewById(R.id.tv_hc);
        relat_up_person=findViewById(R.id.relat_up_person);
        relat_qchc=findViewById(R.id.relat_qchc);
        relat_bbgx=findViewById(R.id.relat_bbgx);
        tv_banbenhao=findViewById(R.id.tv_banbenhao);
        // Fills the cache label once at start; btn then sets up the version label and listeners.
        getTotalCache();
        btn();
    }

    private void btn(){
        // The version name comes from this app's own package info, so "1.2" is shown as "V1.2".
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
             pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pi.versionName;
        tv_banbenhao.setText("V"+versionName);
        relat_up_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Person_shezhi.this, Person_grzx.class);
                startActivity(intent);
            }
        });
        relat_qchc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataCleanManagerUtils.clearAllCache(Person_shezhi.this);
                // Reads the size again after clearing so the label shows the new total.
                getTotalCache();
            }
        });
        relat_bbgx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVersion(Person_shezhi.this);
            }
        });
        relat_tcdl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_tcdl();
            }
        });
        relat_yhxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Person_shezhi.this, Person_fwxy.class);
                // Both agreement rows open Person_fwxy and differ only in the "title" and "mark"
                // extras.
                Bundle bundle=new Bundle();
                bundle.putString("title","用户协议");
                bundle.putString("mark","userAgreement");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        relat_yszc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Person_shezhi.this, Person_fwxy.class);
                Bundle bundle=new Bundle();
                bundle.putString("title","隐私协议");
                bundle.putString("mark","privacyAgreement");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
    private void getTotalCache() {
        try {
            // Any exception from size calculation is caught here, leaving the label at its
            // previous text.
            cache = dataCleanManagerUtils.getTotalCacheSize(this);
            LogUtil.e("AAA","cache===="+cache);
            tv_hc.setText(cache);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity argument is used for the finishing check and the failure toast; other toasts
     * use this screen directly.
     */
    private void getVersion(Activity activity){
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Held as text here and parsed with Double.valueOf when the reply arrives.
        String versionName = pi.versionName;
        HashMap<String, Object> params = new HashMap<>();
        // "type" = "1" is the only parameter sent with the version request.
        params.put("type","1");
        OkHttpUtils.sendRequest("https://www.shop-app.example/api.php/Public/getVersion",params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // Both callbacks show their messages through runOnUiThread so the toasts run on
                // the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(activity,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA","版本更新===="+response);
                // A reply arriving after the activity is finishing or gone is dropped without any
                // UI work.
                if (activity!=null&&!activity.isFinishing()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                String msg=jsonObject.getString("msg");
                                String data=jsonObject.getString("data");
                                    // Only code "1" is handled as success; any other code shows
                                    // the server's msg as a warning.
                                    if (jsonObject.getString("code").equals("1")){
                                        // A data value of "[]" means no update record, shown the
                                        // same way as an up-to-date version.
                                        if (data.equals("[]")){
                                            IOSToast.showFail(Person_shezhi.this,"当前已为最新版本");
                                        }else {
                                            JSONObject jsonObject2=new JSONObject(data);
                                            Double version_number=jsonObject2.getDouble("version_number");
                                            String link=jsonObject2.getString("link");
                                            // With a local "1.2" and a server version_number of
                                            // 1.3, 1.3 > 1.2 opens the dialog; 1.2 or lower gives
                                            // the up-to-date toast.
                                            Double version_name=Double.valueOf(versionName);
                                            int is_force=jsonObject2.getInt("is_force");
                                            if (version_number>version_name){
                                                // is_force 0 gives a dialog the user can dismiss
                                                // (type 0); any other value gives one that cannot be
                                                // dismissed by back or an outside tap (type 1).
                                                if (is_force==0){//不强制更新
                                                    dialog(link,true,0);
                                                }else {//强制更新
                                                    dialog(link,false,1);
                                                }
                                            }else {
                                                IOSToast.showFail(Person_shezhi.this,"当前已为最新版本");
                                            }
                                        }
                                    }else {
                                    IOSToast.showWarn(Person_shezhi.this,msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reuses the logout dialog layout with a new title; cancelable controls back and outside
     * dismissal, and type decides what the cancel button does.
     */
    private void dialog(String link,boolean cancelable,int type){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TransparentDialog);
        View v = View.inflate(this, R.layout.dialog_tcdl, null);
        builder.setView(v);
        builder.setCancelable(cancelable);
        TextView tv_title = v.findViewById(R.id.tv_title);
        RelativeLayout btn_qx = v.findViewById(R.id.btn_qx);
        RelativeLayout btn_sure = v.findViewById(R.id.btn_sure);
        tv_title.setText("立即前往更新");
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        btn_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type==0){
                    alertDialog.dismiss();
                }else {
                    alertDialog.dismiss();
                    EventBus.getDefault().post(new EventLoging("退出登登录"));//通知已退出登录
                    finish();
                }
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link opens in an external viewer only if isTrueURL accepts it; either way
                // the dialog stays open.
                if (isTrueURL(link)){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(link);
                    intent.setData(content_url);
                    startActivity(intent);
                }else {
                    IOSToast.showFail(Person_shezhi.this,"下载链接不合法");
                }

            }
        });

    }
    /**
     * Asks the user to confirm logging out; cancel only dismisses the dialog.
     */
    private void dialog_tcdl(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TransparentDialog);
        View v = View.inflate(this, R.layout.dialog_tcdl, null);
        builder.setView(v);
        builder.setCancelable(true);
        TextView tv_title = v.findViewById(R.id.tv_title);
        RelativeLayout btn_qx = v.findViewById(R.id.btn_qx);
        RelativeLayout btn_sure = v.findViewById(R.id.btn_sure);
        tv_title.setText("确定退出登录");
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        btn_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the saved state synchronously before the login screen is started.
                sharedPreferences.edit().clear().commit();
                Intent intent=new Intent(Person_shezhi.this, logion_mian.class);
                startActivity(intent);
                // Subscribers to EventLoging on the default bus are told that the user has logged
                // out.
                EventBus.getDefault().post(new EventLoging("退出登登录"));//通知已退出登录
                alertDialog.dismiss();
                finish();
            }
        });

    }

    public static boolean isTrueURL(String str) {
        String regex = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";

        // The pattern is compiled on every call, and matches() requires the whole string to fit.
        return Pattern.compile(regex).matcher(str).matches();
    }
    @Override
    protected int getResourceId() {
        // Layout inflated for this screen, which holds the rows and labels bound in initView.
        return R.layout.person_shezhi;
    }
}
