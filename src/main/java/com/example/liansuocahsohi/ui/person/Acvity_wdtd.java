/*
 * Fetches the signed-in user's two team counts and hands them to the next screen when the team row
 * is tapped. initView reads token and uid from the "isloading" preferences, wires the click
 * listener, then starts the request. The reply handler stores the counts in two fields. The
 * listener reads those fields only at tap time, so the fields are the state the two steps share.
 * Both network callbacks switch to the UI thread with runOnUiThread before they touch the dialog
 * or any view.
 */
package com.example.liansuocahsohi.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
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
 * 我的团队: the counts from User/teamInfo. Tapping them opens Acvity_wdtd_next, which reads the
 * counts back from the int extras "Push_number" and "Team_number" for its tab titles.
 */
public class Acvity_wdtd extends BaseActivity {

    private TextView tv_push_number, tv_team_number;
    private LinearLayout linner_team;
    /**
     * Set only by a reply with code "1". Until then both stay 0, so a tap before the reply arrives
     * opens the next screen with zero counts.
     */
    private int Push_number, Team_number;
    private SharedPreferences sharedPreferences;
    private String token, uid;

    @Override
    protected int getResourceId() {
        return R.layout.acvity_wdtd;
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
        // Missing keys fall back to "" and are sent unchanged. What happens next depends only on
        // the reply's code.
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        tvTitle.setText("我的团队");
        tv_push_number = findViewById(R.id.tv_push_number);
        tv_team_number = findViewById(R.id.tv_team_number);
        linner_team = findViewById(R.id.linner_team);
        // The listener is set before the request starts, so the row works at once. It copies the
        // fields when tapped, not now.
        btn();
        TeamInfo(this);
    }

    private void btn() {
        linner_team.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acvity_wdtd_next calls getExtras() without a null check, so the bundle is
                // always put.
                Intent intent = new Intent(Acvity_wdtd.this, Acvity_wdtd_next.class);
                Bundle bundle = new Bundle();
                bundle.putInt("Push_number", Push_number);
                bundle.putInt("Team_number", Team_number);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    //团队人数
    public void TeamInfo(final Activity activity) {
        // Both callbacks dismiss the dialog as their first step. Failure, any reply code and a
        // JSON error therefore all close it.
        final LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        OkHttpUtils.sendRequest("https://api.example/api.php/User/teamInfo", params, new OkHttpUtils.MyCallBack() {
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
                        LogUtil.e("AAA", "我的团队======" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString turns a numeric code into its text form, so a reply with
                            // "code": 1 still matches "1" below.
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (code.equals("1")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // getInt also accepts the numbers sent as text.
                                Push_number = data.getInt("push_number");
                                Team_number = data.getInt("team_number");
                                tv_push_number.setText(String.valueOf(Push_number));
                                tv_team_number.setText(String.valueOf(Team_number));
                            } else if (code.equals("2") || code.equals("3")) {
                                App.Loging_Fail(activity);
                            } else {
                                // Any other code shows the server's msg as a warning, and the
                                // labels stay as they were.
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
