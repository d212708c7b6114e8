/*
 * Lists team members fetched page by page, 10 at a time, in a pull-to-refresh list. onCreateView
 * reads the uid and token from preferences, findId builds the list and wires refresh and
 * load-more, and then the first page is requested. AgentMember sends the current page and, on the
 * UI thread, replaces the list for page 1 or appends to it for later pages. Refresh sets page to
 * 1, load-more adds 1 and a failed request takes 1 off.
 */
package com.example.liansuocahsohi.ui.person;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.adapter.Adapte_tdhy;
import com.example.liansuocahsohi.bean.TuanduiHuiYuanBean;
import com.example.liansuocahsohi.uitls.IOSToast;
import com.example.liansuocahsohi.uitls.LogUtil;
import com.example.liansuocahsohi.uitls.OkHttpUtils;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_tdhy extends Fragment {

    private RecyclerView recy_all;
    private Adapte_tdhy adapte_tdhy;
    private List<TuanduiHuiYuanBean.DataBean> homeBeans = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    /**
     * Read once when the view is created and sent with every request.
     */
    private String token = "",uid="";
    private SmartRefreshLayout smart_refren;
    /**
     * Next page to request, shared by refresh, load-more and the failure path.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tdhy, null, false);
        sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        findId(view);
        // Runs after findId, so the adapter exists by the time the reply arrives.
        AgentMember(getActivity());
        return view;
    }

    private void findId(View view) {
        smart_refren = view.findViewById(R.id.smart_refren);
        recy_all = view.findViewById(R.id.recy_all);
        // The adapter starts over homeBeans; rows later reach it through setNewData and addData in
        // AgentMember.
        adapte_tdhy = new Adapte_tdhy(getContext(), homeBeans);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_all.setLayoutManager(layoutManager);
        recy_all.setAdapter(adapte_tdhy);
        recy_all.setNestedScrollingEnabled(false);
        smart_refren.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A pull starts over, so its reply replaces the rows instead of appending.
                page = 1;
                AgentMember(getActivity());
                refreshlayout.finishRefresh(2000);
            }
        });
        //加载更多
        smart_refren.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // e.g. with page at 1 this asks for page 2, and that reply's rows are appended
                // after the first 10.
                page++;
                AgentMember(getActivity());
                // The load-more indicator closes after 2000 ms whatever the reply is.
                refreshlayout.finishLoadMore(2000);
            }
        });
    }

    /**
     * 团队会员
     */
    public void AgentMember(Activity activity) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        // page is read when the request is sent, so a later change does not affect a request
        // already in flight, and its reply is judged by the page it asked for.
        params.put("page", page);
        final int sentPage = page;
        params.put("number", 10);
        LogUtil.e("AAA", "params==page=" + page);
        OkHttpUtils.sendRequest("https://www.shop-api.example/api.php/User/agentMember", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // Runs on the UI thread, the same thread as the refresh and load-more listeners
                // that also change page.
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
                                TuanduiHuiYuanBean tuanduiHuiYuanBean = new Gson().fromJson(response,TuanduiHuiYuanBean.class);
                                // A page 1 reply replaces the rows; a later page appends, and an
                                // empty later page adds nothing.
                                if (sentPage == 1) {
                                    adapte_tdhy.setNewData(tuanduiHuiYuanBean.getData());
                                } else {
                                    adapte_tdhy.addData(tuanduiHuiYuanBean.getData());
                                }
                            } else if (code.equals("2")) {

                            } else {
                                IOSToast.showFail(activity, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not JSON or lacks code or msg is handled like a
                            // network failure, so page drops by 1 and the failure toast shows.
                            onFailure(new IOException(e));
                        }
                    }
                });
            }
        });
    }



}
