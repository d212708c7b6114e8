/*
 * Shows a paged wallet ledger requested with account_type 1. initView reads token and uid from the
 * "isloading" preferences, then findId builds the adapter and wires both pull-to-refresh layouts,
 * btn wires the back area, the two filter buttons and the withdrawal link, and myWallet loads page
 * 1. Every load goes through myWallet, which sends the shared currentPage, type and change_type,
 * and on the UI thread either replaces the adapter's data for page 1 or appends later pages, and
 * updates the balance. Refresh, a filter switch and the withdrawal event set currentPage to 1
 * before calling it, and load-more raises it. The EventBus subscription lasts from initView to
 * onDestroy.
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

/**
 * 我的钱包
 */
public class Activity_Wdqb extends BaseActivity {

    private RadioButton rbWman;
    private RadioButton rbMan;
    private RecyclerView recy_all;
    private TextView tv_title;
    private RelativeLayout relat_back;
    private TextView tv_all_number;
    private TextView tv_total_number;
    private LinearLayout linner_no;
    private TextView tv_yue;
    private SmartRefreshLayout smart_refren;
    private SharedPreferences sharedPreferences;
    private String token;
    private String uid;
    private SmartRefreshLayout refreshLayout;
    /**
     * 1-based page for myWallet, with 10 items per page. Refresh, a tab switch and the withdrawal
     * event reset it to 1; load-more increments it before the request, and a failed request
     * steps it back.
     */
    private int currentPage = 1;
    private Adapte_Wdjf adapte_wdjf;
    /**
     * Handed to the adapter when it is built in findId; filter switches and refreshLayout's
     * refresh clear it before asking for page 1.
     */
    private List<WdmjBean.DataBean> Data = new ArrayList<>();
    /**
     * Sent as "type": 1 while rbMan is chosen, which is also the start state, and 2 after rbWman.
     */
    private int type = 1;
    /**
     * Sent as "account_type" and never changed here; Activity_wdmj sends 2 to the same endpoint
     * with the same layout and adapter.
     */
    private int change_type = 1;
    @Override
    protected void titleBackPress() {
        finish();
    }

    @Override
    protected int getResourceId() {
        // Layout shared with Activity_wdmj; it holds smart_refren and refreshLayout, both wired in
        // findId.
        return R.layout.activity_wdjf;
    }

    @Override
    protected void initView() {

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 (M), which is why the flags are only
        // set there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //设置状态栏黑色字体
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // initView from failing.
        if (!EventBus.getDefault().isRegistered(Activity_Wdqb.this)) {
            //加上判断
            EventBus.getDefault().register(Activity_Wdqb.this);
        }

        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        // Read once; both values go into every myWallet request, as empty strings when nothing is
        // stored.
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");


        // Order matters: btn sets listeners on views that findId looks up, and myWallet needs the
        // adapter that findId creates.
        findId();
        btn();
        myWallet();
    }

    private void findId() {
        smart_refren = findViewById(R.id.smart_refren);
        linner_no = findViewById(R.id.linner_no);
        tv_all_number = findViewById(R.id.tv_all_number);
        tv_yue = findViewById(R.id.tv_yue);
        refreshLayout = findViewById(R.id.refreshLayout);
        tv_total_number = findViewById(R.id.tv_total_number);
        rbWman = findViewById(R.id.rbWman);
        rbMan = findViewById(R.id.rbMan);
        recy_all = findViewById(R.id.recy_all);
        tv_title = findViewById(R.id.tv_title);
        relat_back = findViewById(R.id.relat_back);
        tv_title.setText("我的钱包");
        tv_all_number.setText("我的钱包");

        // Pull-down on smart_refren resets only the page; Data is left as is, and the page-1 reply
        // replaces the adapter's list with setNewData. finishRefresh(2000) ends the animation
        // after two seconds whether or not the reply has come.
        smart_refren.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshlayout) {
                currentPage = 1;
                myWallet();
                refreshlayout.finishRefresh(2000);
            }
        });
        smart_refren.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Example: with page 1 shown, currentPage becomes 2, the request carries page 2,
                // and its items are appended.
                currentPage++;
                myWallet();
                refreshlayout.finishLoadMore(2000);
            }
        });

        adapte_wdjf = new Adapte_Wdjf(Activity_Wdqb.this, Data);
        GridLayoutManager layoutManager = new GridLayoutManager(Activity_Wdqb.this, 1);
        recy_all.setLayoutManager(layoutManager);
        recy_all.setAdapter(adapte_wdjf);
        recy_all.setNestedScrollingEnabled(false);

        // Same as smart_refren's refresh, except that Data is cleared before the page-1 request.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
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
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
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
                // Marks this button chosen and swaps both backgrounds by hand, then reloads page 1
                // with type 1.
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
                // Mirror of rbMan: type becomes 2 and the selected drawable moves to this button.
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
                // Opens the withdrawal screen; when a "提现成功" event arrives later, onEventLoging
                // reloads this list.
                Intent intent=new Intent(Activity_Wdqb.this,Acvity_Tixian.class);
                startActivity(intent);
            }
        });
    }


    // 钱包变更记录
    private void myWallet() {
        // Each call shows its own dialog, and its callbacks dismiss that same instance.
        final LoadingDialog dialog = new LoadingDialog(Activity_Wdqb.this);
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
                // runOnUiThread runs the block at once when already on the UI thread and posts it
                // otherwise, so currentPage and the views change only there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page that failed is asked for again by the next load-more.
                        currentPage--;
                        IOSToast.showFail(Activity_Wdqb.this, "网络加载失败");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                // 请求结果处理
                LogUtil.e("AAA", "商品====" + response);
                // A finishing screen skips the reply and only closes its dialog.
                if (Activity_Wdqb.this != null && !Activity_Wdqb.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // "msg" is read before code is checked. A reply without it throws
                                // and shows the failure, even when code is "1".
                                String msg = jsonObject.getString("msg");
                                // Code "1" fills the list, "2" or "3" goes to App.Loging_Fail, and
                                // any other code shows msg as a warning.
                                if (jsonObject.getString("code").equals("1")) {
                                    WdmjBean wdmjBean = new Gson().fromJson(response, WdmjBean.class);
                                    // The balance comes from getOther().getMoney() and is
                                    // refreshed by every successful page, not just the first.
                                    tv_yue.setText(wdmjBean.getOther().getMoney());
                                    // Page 1 replaces the adapter's data and is the only reply
                                    // that sets the empty view; later pages append. Example: a
                                    // filter switch whose page 1 has no items shows linner_no.
                                    if (sentPage == 1) {
                                        if (wdmjBean.getData().size() == 0) {
                                            linner_no.setVisibility(View.VISIBLE);
                                        } else {
                                            linner_no.setVisibility(View.GONE);
                                        }
                                        adapte_wdjf.setNewData(wdmjBean.getData());
                                    } else {
                                        adapte_wdjf.addData(wdmjBean.getData());
                                    }
                                } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                    App.Loging_Fail(Activity_Wdqb.this);
                                } else {
                                    IOSToast.showWarn(Activity_Wdqb.this, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed reply takes the failure path, so it also steps
                                // currentPage back and shows the network toast.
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
        if (event.getType().equals("提现成功")) {
            currentPage = 1;
            myWallet();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so the finished screen stops receiving events.
        EventBus.getDefault().unregister(this);
    }
}
