/*
 * Shows the ledger for account_type 2 with the same layout, adapter and endpoint as Activity_Wdqb,
 * and an action labelled 充值 that opens Acvity_chongzhi. initView sets the title and reads token
 * and uid from the "isloading" preferences. Then findId builds the adapter and wires the single
 * smart_refren layout, btn wires the back area, the two filter buttons and the recharge action,
 * and myWallet loads page 1. Every load goes through myWallet, which sends the shared currentPage,
 * type and change_type, and on the UI thread replaces the list for page 1 or appends later pages.
 * A "充值成功" EventBus event resets to page 1, clears Data and reloads; the subscription lasts from
 * initView to onDestroy.
 */
package com.example.liansuocahsohi.ui.person;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.liansuocahsohi.App;
import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.adapter.Adapte_Wdjf;
import com.example.liansuocahsohi.bean.EventLoging;
import com.example.liansuocahsohi.bean.WdmjBean;
import com.example.liansuocahsohi.ui.Acvity_chongzhi;
import com.example.liansuocahsohi.uitls.BaseActivity;
import com.example.liansuocahsohi.uitls.IOSToast;
import com.example.liansuocahsohi.uitls.LogUtil;
import com.example.liansuocahsohi.uitls.OkHttpUtils;
import com.example.liansuocahsohi.uitls.loadingh.LoadingDialog;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_wdmj extends BaseActivity {

    private RadioButton rbWman;
    private RadioButton rbMan;
    private RecyclerView recy_all;
    private TextView tv_title;
    private RelativeLayout relat_back;
    private TextView tv_total_number;
    private TextView tv_yue;
    private SharedPreferences sharedPreferences;
    private String token;
    private String uid;
    /**
     * 1-based page, 10 items per page. Refresh, a tab switch and the recharge event reset it to 1;
     * load-more increments it before the request, and a failed request steps it back.
     */
    private int currentPage = 1;
    /**
     * List the adapter is built on; refresh, filter switches and the recharge event clear it
     * before asking for page 1.
     */
    private List<WdmjBean.DataBean> Data = new ArrayList<>();
    private Adapte_Wdjf adapte_wdjf;
    /**
     * Filter sent as "type": 1 at start and after rbMan, 2 after rbWman.
     */
    private int type = 1;
    /**
     * account_type 2 separates this ledger from Activity_Wdqb's, which sends 1.
     */
    private int change_type = 2;
    private LinearLayout linner_no;
    private SmartRefreshLayout smart_refren;

    @Override
    protected int getResourceId() {
        // Same layout as Activity_Wdqb; here only smart_refren is wired.
        return R.layout.activity_wdjf;
    }

    @Override
    protected void initView() {
        // The light status-bar flag needs API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //设置状态栏黑色字体
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Registering twice makes EventBus throw, so the call is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            //加上判断
            EventBus.getDefault().register(this);
        }

        tvTitle.setText("我的米金");
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        // Read once in initView; each request sends them, as empty strings if nothing is stored.
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");

        // findId must run first, because btn and myWallet use the views and adapter it sets up.
        findId();
        btn();
        myWallet();
    }

    private void findId() {
        linner_no = findViewById(R.id.linner_no);
        smart_refren = findViewById(R.id.smart_refren);
        tv_yue = findViewById(R.id.tv_yue);
        tv_total_number = findViewById(R.id.tv_total_number);
        rbWman = findViewById(R.id.rbWman);
        rbMan = findViewById(R.id.rbMan);
        recy_all = findViewById(R.id.recy_all);
        tv_title = findViewById(R.id.tv_title);
        relat_back = findViewById(R.id.relat_back);

        // Relabels the shared layout's action text; its click opens recharge instead of withdrawal
        // (see btn).
        tv_total_number.setText("充值");

        // 列表
        adapte_wdjf = new Adapte_Wdjf(Activity_wdmj.this, Data);
        GridLayoutManager layoutManager = new GridLayoutManager(Activity_wdmj.this, 1);
        recy_all.setLayoutManager(layoutManager);
        recy_all.setAdapter(adapte_wdjf);
        recy_all.setNestedScrollingEnabled(false);

        // Resets to page 1 and clears Data before reloading. finishRefresh(2000) closes the
        // animation after two seconds, independent of the request.
        smart_refren.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshlayout) {
                currentPage = 1;
                Data.clear();
                if (Data.size() == 0) {
                    myWallet();
                }
                refreshlayout.finishRefresh(2000);
            }
        });
        smart_refren.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Example: after page 1, currentPage becomes 2 and that reply is appended; if it
                // fails, currentPage returns to 1 and the next pull asks for 2 again.
                currentPage++;
                myWallet();
                refreshlayout.finishLoadMore(2000);
            }
        });


    }

    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rbMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting rbMan: both checked states and backgrounds are set by hand, then type
                // 1 is loaded from page 1.
                rbMan.setChecked(true);
                rbWman.setChecked(false);
                rbMan.setBackgroundResource(R.drawable.btn_nan_sure);
                rbWman.setBackgroundResource(R.drawable.btn_nv_no);
                type = 1;
                Data.clear();
                currentPage = 1;
                myWallet();
            }
        });
        rbWman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps for rbWman, with type 2.
                rbMan.setChecked(false);
                rbWman.setChecked(true);
                rbMan.setBackgroundResource(R.drawable.btn_nan_no);
                rbWman.setBackgroundResource(R.drawable.btn_nv_sure);
                type = 2;
                Data.clear();
                currentPage = 1;
                myWallet();
            }
        });
        tv_total_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the recharge screen; a later "充值成功" event makes onEventLoging reload this
                // list.
                Intent intent = new Intent(Activity_wdmj.this, Acvity_chongzhi.class);
                startActivity(intent);
            }
        });
    }


    // 钱包变更记录
    private void myWallet() {
        // A fresh dialog per call, which only this call's callbacks dismiss.
        final LoadingDialog dialog = new LoadingDialog(Activity_wdmj.this);
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("uid", uid);
        params.put("page", currentPage);
        // The reply is judged by the page it asked for, not by currentPage when it comes.
        final int sentPage = currentPage;
        params.put("number", 10);
        params.put("type", type);
        params.put("account_type", change_type);
        // 日志中不输出token
        HashMap<String, Object> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.e("AAA", "params======" + logParams);
        OkHttpUtils.sendRequest("https://www.shop.example/api.php/User/myWallet", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // Moves to the UI thread, where currentPage and the toast are handled alongside
                // the list callbacks.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page that failed is asked for again by the next load-more.
                        currentPage--;
                        IOSToast.showFail(Activity_wdmj.this, "网络加载失败");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                // 请求结果处理
                LogUtil.e("AAA", "商品====" + response);
                // Once the screen is finishing, the reply is dropped and only the dialog is
                // closed.
                if (Activity_wdmj.this != null && !Activity_wdmj.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // "msg" is read before code is checked. A reply without it throws
                                // and shows the failure, even on success.
                                String msg = jsonObject.getString("msg");
                                // Code "1" is success, "2" and "3" are passed to App.Loging_Fail,
                                // and any other code shows the server's msg.
                                if (jsonObject.getString("code").equals("1")) {
                                    WdmjBean wdmjBean = new Gson().fromJson(response, WdmjBean.class);
                                    // Every successful page, first or later, updates the balance
                                    // from getOther().getMoney().
                                    tv_yue.setText(wdmjBean.getOther().getMoney());
                                    // Page 1 replaces the adapter data, then shows linner_no if it
                                    // came back empty and hides it otherwise; later pages only
                                    // append.
                                    if (sentPage == 1) {
                                        adapte_wdjf.setNewData(wdmjBean.getData());
                                        if (wdmjBean.getData().size() == 0) {
                                            linner_no.setVisibility(View.VISIBLE);
                                        } else {
                                            linner_no.setVisibility(View.GONE);
                                        }
                                    } else {
                                        adapte_wdjf.addData(wdmjBean.getData());
                                    }
                                } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                    App.Loging_Fail(Activity_wdmj.this);
                                } else {
                                    IOSToast.showWarn(Activity_wdmj.this, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Parse errors reuse onFailure, which steps currentPage back and
                                // shows the network-failure toast.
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


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoging(EventLoging event) {
        // EventBus接收
        if (event.getType().equals("充值成功")) {
            currentPage = 1;
            Data.clear();
            myWallet();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the EventBus subscription begun in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void titleBackPress() {
        finish();
    }
}
