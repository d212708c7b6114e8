/*
 * Lists recharge records fetched page by page, filtered by an optional start and end date, and
 * shows a total amount taken from each reply. onCreateView reads the uid and token from
 * preferences; findId builds the list, wires pull-to-refresh and load-more and loads the first
 * page; btn makes the two date rows open pickers. A date pick, a refresh and a load-more all go
 * through AgentMember, which sends the current page and both dates and, on the UI thread, replaces
 * the list for page 1 or appends for later pages. All of these triggers share the page field.
 */
package com.example.liansuocahsohi.ui.person;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.adapter.Adapte_cycz;
import com.example.liansuocahsohi.bean.TuanDuiHuiYuan;
import com.example.liansuocahsohi.uitls.IOSToast;
import com.example.liansuocahsohi.uitls.LogUtil;
import com.example.liansuocahsohi.uitls.OkHttpUtils;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_chengYuanChongZhi extends Fragment {

    private RecyclerView recy_all;
    private Adapte_cycz adapte_cycz;
    private List<TuanDuiHuiYuan.DataBean> homeBeans = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    /**
     * Read once in onCreateView and sent with every request.
     */
    private String token = "",uid="";
    private SmartRefreshLayout smart_refren;
    /**
     * Next page to ask for: a refresh or a date pick sets it to 1, load-more adds 1, and a failed
     * request takes 1 off.
     */
    private int page = 1;
    private RelativeLayout relat_time_start, relat_time_end;
    private TextView tv_time_start, tv_time_end,tv_price;
    /**
     * Sent as start_time and end_time in yyyy-MM-dd form; each keeps its initial value until its
     * own picker is confirmed, and the two are set independently of each other.
     */
    private String Start="",End="";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cycz, null, false);
        sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        // findId has to run before btn, because it assigns the date rows that btn attaches its
        // click listeners to.
        findId(view);
        btn();
        return view;
    }

    private void findId(View view) {
        tv_price = view.findViewById(R.id.tv_price);
        tv_time_end = view.findViewById(R.id.tv_time_end);
        tv_time_start = view.findViewById(R.id.tv_time_start);
        relat_time_start = view.findViewById(R.id.relat_time_start);
        relat_time_end = view.findViewById(R.id.relat_time_end);
        smart_refren = view.findViewById(R.id.smart_refren);
        recy_all = view.findViewById(R.id.recy_all);
        // The adapter is created before the first request is sent, so the reply always has an
        // adapter to fill.
        adapte_cycz = new Adapte_cycz(getContext(), homeBeans);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_all.setLayoutManager(layoutManager);
        recy_all.setAdapter(adapte_cycz);
        recy_all.setNestedScrollingEnabled(false);
        smart_refren.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A pull starts over at page 1 and keeps the current date filter, so its reply
                // replaces the list instead of appending.
                page = 1;
                AgentMember(getActivity());
                // The refresh indicator closes after 2000 ms whatever the reply is.
                refreshlayout.finishRefresh(2000);
            }
        });
        //加载更多
        smart_refren.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                page++;
                AgentMember(getActivity());
                refreshlayout.finishLoadMore(2000);
            }
        });
        // First load, sent once both listeners are set and while both dates still hold their
        // initial values.
        AgentMember(getActivity());
    }

    private void btn() {
        relat_time_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTime_star();
            }
        });
        relat_time_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTime_end();
            }
        });
    }

    /**
     * 成员充值记录
     */
    public void AgentMember(Activity activity) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("page", page);
        // The reply is judged by the page it asked for, not by page when it comes.
        final int sentPage = page;
        params.put("number", 10);
        params.put("start_time", Start);
        params.put("end_time", End);
        LogUtil.e("AAA", "params==page=" + page + ",start_time=" + Start + ",end_time=" + End);
        OkHttpUtils.sendRequest("https://www.shop-api.example/api.php/User/agentRecharge", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // Runs on the UI thread, the same thread as the refresh, load-more and picker
                // callbacks that also change page.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page that failed is asked for again by the next load-more.
                        page--;
                        IOSToast.showFail(activity, "网络加载失败,请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", "tankuang======" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (code.equals("1")) {
                                TuanDuiHuiYuan tuanDuiHuiYuan = new Gson().fromJson(response,TuanDuiHuiYuan.class);
                                // e.g. after a date pick sets page to 1, the filtered reply
                                // replaces the old rows, while a later load-more reply for page 2
                                // appends to them.
                                if (sentPage == 1) {
                                    adapte_cycz.setNewData(tuanDuiHuiYuan.getData());
                                } else {
                                    adapte_cycz.addData(tuanDuiHuiYuan.getData());
                                }
                                // Read from the other part of every successful reply, later pages
                                // included, so the total shown is the one from the latest reply.
                                tv_price.setText(tuanDuiHuiYuan.getOther().getTotal_money());
                            } else if (code.equals("2")) {

                            } else {
                                IOSToast.showFail(activity, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not JSON or lacks code or msg is handled like a
                            // network failure: page goes down by 1 and the failure toast shows.
                            onFailure(new IOException(e));
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens a year-month-day picker for the start of the filter; confirming stores the date, shows
     * it and reloads from page 1.
     */
    private void selectTime_star(){
        //底部弹出日期选择器的控件
        DatePickDialog dialog = new DatePickDialog(getContext());
        //设置上下年份限制
        dialog.setYearLimt(30);
        //设置标题
        dialog.setTitle("时间筛选");
        //设置类型
        dialog.setType(DateType.TYPE_YMD);
        //设置消息体的显示格式，日期格式
        dialog.setMessageFormat("yyyy-MM-dd");
        //设置选择回调
        dialog.setOnChangeLisener(null);
        //设置点击确定按钮回调
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                // Formats in the default locale and time zone with zero padding, so the fifth day
                // of the third month gives a string ending in "-03-05".
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Start = format.format(date);
                Log.e("AAA","onSure: "+date);
                tv_time_start.setText(Start);
                // Page goes back to 1 so the filtered rows replace the list rather than being
                // appended after rows from the old filter.
                page =1;
                AgentMember(getActivity());
            }
        });
        dialog.show();
    }

    /**
     * Same picker as for the start date, but it sets End and its label instead.
     */
    private void selectTime_end(){
        //底部弹出日期选择器的控件
        DatePickDialog dialog = new DatePickDialog(getContext());
        //设置上下年份限制
        dialog.setYearLimt(30);
        //设置标题
        dialog.setTitle("时间筛选");
        //设置类型
        dialog.setType(DateType.TYPE_YMD);
        //设置消息体的显示格式，日期格式
        dialog.setMessageFormat("yyyy-MM-dd");
        //设置选择回调
        dialog.setOnChangeLisener(null);
        //设置点击确定按钮回调
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                End = format.format(date);
                Log.e("AAA","onSure: "+date);
                tv_time_end.setText(End);
                // Same reset as for the start date; the start date already chosen stays in the
                // next request.
                page =1;
                AgentMember(getActivity());
            }
        });
        dialog.show();
    }

}
