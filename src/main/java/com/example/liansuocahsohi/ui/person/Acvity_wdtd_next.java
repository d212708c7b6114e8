/*
 * Shows the signed-in user's team in two tabs, each with its own list, adapter and empty-state
 * view, both loaded from one paged endpoint that takes a type of 1 or 2. initView reads the uid
 * and token from preferences and the two counts from the launching intent, builds both lists and
 * both tabs, then selects the first tab. Selecting a tab resets the shared page to 1, shows that
 * tab's list, loads its first page and installs a load-more listener for that type. MyTeam sends
 * the request and, back on the UI thread, replaces the list for page 1 or appends to it for later
 * pages.
 */
package com.example.liansuocahsohi.ui.person;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.adapter.Adapte_wdtd_next;
import com.example.liansuocahsohi.adapter.Adapte_wdtd_next_tow;
import com.example.liansuocahsohi.bean.TuanduiBean;
import com.example.liansuocahsohi.uitls.BaseActivity;
import com.example.liansuocahsohi.uitls.IOSToast;
import com.example.liansuocahsohi.uitls.LogUtil;
import com.example.liansuocahsohi.uitls.OkHttpUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Acvity_wdtd_next extends BaseActivity {

    private RecyclerView recy_all,recy_all_tow;
    /**
     * Backing list handed to the first adapter; rows later reach the adapter through setNewData
     * and addData.
     */
    private List<TuanduiBean.DataBean> homeBeans = new ArrayList<>();
    /**
     * Backing list for the second tab's adapter, built the same way as the first.
     */
    private List<TuanduiBean.DataBean> homeBeans_tow = new ArrayList<>();
    private Adapte_wdtd_next adapte_wdtd_next;
    private Adapte_wdtd_next_tow adapte_wdtd_tuandui;
    private SharedPreferences  sharedPreferences;
    private String token = "";
    private String uid = "";
    private SmartRefreshLayout smart_refren;
    /**
     * Shared by both tabs: a tab selection sets it back to 1, each load-more adds 1, and a failed
     * request takes 1 off.
     */
    private int page = 1;
    private TabLayout tab_goods;
    private LinearLayout linner_no,linner_no_tow;
    /**
     * Taken from the launching intent and used only in the two tab labels.
     */
    private int Push_number,Team_number;

    @Override
    protected int getResourceId() {
        return R.layout.acvity_wdtd_next;
    }

    @Override
    protected void initView() {
        // The light status bar flag needs API 23, so on older devices neither flag is set and the
        // window keeps its default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Read once here, so a session stored later is not seen by this screen until it is opened
        // again.
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token","");
        uid = sharedPreferences.getString("uid","");
        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so a missing count shows as "（0）" in the
        // label.
        Push_number = extras.getInt("Push_number");
        Team_number = extras.getInt("Team_number");

        tvTitle.setText("我的团队");
        smart_refren = findViewById(R.id.smart_refren);
        tab_goods = findViewById(R.id.tab_goods);
        linner_no = findViewById(R.id.linner_no);
        linner_no_tow = findViewById(R.id.linner_no_tow);
        recy_all = findViewById(R.id.recy_all);
        recy_all_tow = findViewById(R.id.recy_all_tow);
        adapte_wdtd_next = new Adapte_wdtd_next(Acvity_wdtd_next.this,homeBeans);
        // One span in a vertical staggered grid lays the items out as a plain single-column list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_all.setLayoutManager(layoutManager);
        recy_all.setAdapter(adapte_wdtd_next);
        recy_all.setNestedScrollingEnabled(false);


        adapte_wdtd_tuandui = new Adapte_wdtd_next_tow(Acvity_wdtd_next.this,homeBeans_tow);
        StaggeredGridLayoutManager layoutManager_tow = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_all_tow.setLayoutManager(layoutManager_tow);
        recy_all_tow.setAdapter(adapte_wdtd_tuandui);
        recy_all_tow.setNestedScrollingEnabled(false);
        // The label carries the count, e.g. a Push_number of 12 gives "直推会员（12）".
        tab_goods.addTab(tab_goods.newTab().setText("直推会员（" + Push_number + "）"), false);
        // Without a flag, addTab selects a tab only when the bar is empty, so this second tab is
        // also added unselected and no selection event fires before the listener exists.
        tab_goods.addTab(tab_goods.newTab().setText("团队（" + Team_number + "）"));

        // The first tab is added unselected and selected once the listener is in place, so
        // onTabSelected loads it and sets its load-more listener from the start.
        tab_goods.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 maps to request type 1 and any other position to type 2; the two
                // branches differ only in which list is shown and in that type.
                if(tab.getPosition() == 0){
                    page = 1;
                    recy_all.setVisibility(View.VISIBLE);
                    recy_all_tow.setVisibility(View.GONE);
                    // Returning to a tab reloads it from page 1, and that reply replaces its rows
                    // rather than appending to them.
                    MyTeam(Acvity_wdtd_next.this,1);
                    // Pull-to-refresh stays off on this screen; only load-more can fetch more
                    // rows.
                    smart_refren.setEnableRefresh(false);
                    //加载更多
                    smart_refren.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore(RefreshLayout refreshlayout) {
                            page ++;
                            MyTeam(Acvity_wdtd_next.this,1);
                            // Closes the load-more indicator after 2000 ms whatever the reply is;
                            // it does not wait for the request.
                            refreshlayout.finishLoadMore(2000);
                        }
                    });
                }else{
                    page = 1;
                    recy_all.setVisibility(View.GONE);
                    recy_all_tow.setVisibility(View.VISIBLE);
                    MyTeam(Acvity_wdtd_next.this,2);
                    smart_refren.setEnableRefresh(false);
                    //加载更多
                    smart_refren.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore(RefreshLayout refreshlayout) {
                            page ++;
                            MyTeam(Acvity_wdtd_next.this,2);
                            refreshlayout.finishLoadMore(2000);
                        }
                    });
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        //直推会员
        tab_goods.getTabAt(0).select();
    }

    @Override
    protected void titleBackPress() {
        finish();
    }

    /**
     * Requests one page of 10 members of the given type. page is read from the field when the
     * request is sent, and the reply is judged by that page. The result is applied on the UI
     * thread: code "1" fills a list, "2" is ignored silently, and any other code shows msg.
     */
    private void MyTeam(Activity activity, int type) {
        // Each request carries the uid, token, current page, a page size of 10 and the type.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("page", page);
        final int sentPage = page;
        params.put("number", 10);
        params.put("type", type);
        LogUtil.e("AAA","params==page="+page+",type="+type);
        // The callbacks pass their work to runOnUiThread, so views and page are only touched on
        // the UI thread, the same thread the tab and load-more listeners run on.
        OkHttpUtils.sendRequest("https://www.shop-api.example/api.php/User/myTeam", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page that failed is asked for again by the next load-more.
                        page--;
                        IOSToast.showFail(activity,"网络加载失败,请检查网络");
                    }
                });
            }
            @Override
            public void onResponse(String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws if "code" or "msg" is missing. The catch below
                            // prints it and shows the failure; nothing else changes on screen.
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (code.equals("1")){
                                // Parsed a second time with Gson into the typed bean; the
                                // JSONObject above only supplies code and msg.
                                TuanduiBean tuanduiBean = new Gson().fromJson(response, TuanduiBean.class);

                                // type is the value captured when the request was made, so a reply
                                // goes to the tab that asked for it even if the other tab is now
                                // shown; e.g. a page 2 reply for type 1 still appends to the first
                                // list after a switch has reset page to 1.
                                if (type == 1){
                                    linner_no_tow.setVisibility(View.GONE);
                                    homeBeans_tow.clear();
                                    if(sentPage == 1){
                                        LogUtil.e("AAA","运行第一个======"+response);
                                        // Only a first-page reply decides the empty view: zero
                                        // rows shows it, any row hides it, and later pages leave
                                        // it as it is.
                                        if(tuanduiBean.getData().size() == 0){
                                            linner_no.setVisibility(View.VISIBLE);
                                        }else{
                                            linner_no.setVisibility(View.GONE);
                                        }
                                        adapte_wdtd_next.setNewData(tuanduiBean.getData());
                                    }else{
                                        // A later page appends, so after 10 rows on page 1 a page
                                        // 2 of 4 rows leaves 14; an empty later page adds nothing.
                                        adapte_wdtd_next.addData(tuanduiBean.getData());
                                    }
                                }else{
                                    // Mirror of the type 1 branch with the roles of the two lists
                                    // and the two empty views swapped.
                                    homeBeans.clear();
                                    linner_no.setVisibility(View.GONE);
                                    if(sentPage == 1){
                                        LogUtil.e("AAA","运行第二个======"+response);
                                        if(tuanduiBean.getData().size() == 0){
                                            linner_no_tow.setVisibility(View.VISIBLE);
                                        }else{
                                            linner_no_tow.setVisibility(View.GONE);
                                        }
                                        adapte_wdtd_tuandui.setNewData(tuanduiBean.getData());
                                    }else{
                                        adapte_wdtd_tuandui.addData(tuanduiBean.getData());
                                    }
                                }

                            } else if(code.equals("2")){

                            }else{
                                IOSToast.showFail(activity,msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Handing the parse error to onFailure also lowers page, so a
                            // malformed reply to page 2 makes the next load-more ask for page 2
                            // again.
                            onFailure(new IOException(e));
                        }
                    }
                });
            }
        });
    }

}
