/*
 * Shows a pageable, filterable list of nearby shops. onCreateView binds the views, then starts a
 * category request (Index) and a first shop request (Shop), and finally wires the three filter
 * headers. Each header opens a drop-down popup whose selections write into shared fields (cate_id,
 * order, order_zhekou). The popup's confirm and reset buttons set page to 1 and call Shop again.
 * Shop builds its query from those fields plus App's location and city values, then on the UI
 * thread either replaces the adapter's rows for page 1 or appends them for later pages, while
 * pull-to-refresh and load-more move page the same way.
 */
package com.example.liansuocahsohi.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.liansuocahsohi.App;
import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.adapter.Adapte_Fujin_fenlei;
import com.example.liansuocahsohi.adapter.Adapte_Fujin_juli;
import com.example.liansuocahsohi.adapter.Adapte_Fujin_zhekou;
import com.example.liansuocahsohi.adapter.Adapte_Home_all;
import com.example.liansuocahsohi.bean.BannerBean;
import com.example.liansuocahsohi.bean.HomeBean;
import com.example.liansuocahsohi.bean.ShopBean;
import com.example.liansuocahsohi.uitls.IOSToast;
import com.example.liansuocahsohi.uitls.LogUtil;
import com.example.liansuocahsohi.uitls.OkHttpUtils;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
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

/**
 * Filter and paging state lives in fields of the fragment instance, so it outlives a destroyed
 * view; onCreateView resets only page and cate_id, while order, order_zhekou and the option check
 * flags carry over.
 */
public class Fujin_Fragment extends Fragment{
    private Toolbar toolbar;

    private Adapte_Home_all adapte_home_all;
    private RecyclerView recy_all;
    /**
     * Handed to the adapter once at construction; Shop's replies reach the adapter through
     * setNewData and addData, not by editing this list here.
     */
    private List<ShopBean.DataBean> homeBeans = new ArrayList<>();
    private SmartRefreshLayout smart_refren;
    /**
     * 1-based page number sent with every shop request. Refresh, view creation and each popup's
     * confirm or reset set it to 1, and load-more increments it.
     */
    private int page = 1;
    private LinearLayout linner_no;

    private ImageView img_zhekou,img_juli,img_fenlei;
    private TextView tv_zhekou,tv_juli,tv_fujun;
    private RelativeLayout relat_zhekou,relat_juli,relat_fenlei;
    private LinearLayout linenr_title;
    /**
     * Sent as the cate_id parameter exactly as held; it stays empty until a category is picked,
     * and the category reset empties it again.
     */
    private String cate_id = "";
    /**
     * Distance sort clause set from the distance popup; empty means no distance ordering is sent.
     */
    private String order = "";
    /**
     * Deduction-rate sort clause set from the deduction popup; empty means none is sent.
     */
    private String order_zhekou = "";

    /**
     * Replaced wholesale by Index on a successful reply. The category popup reads this field when
     * it opens, so opening it before Index answers shows whatever list is held then, which starts
     * empty.
     */
    public List<BannerBean.DataBean.CateBean> cateBeans = new ArrayList<>();
    /**
     * The same option objects are reused by every popup opening, so their check flags persist
     * between openings.
     */
    private List<HomeBean> Juli = new ArrayList<>();
    private List<HomeBean> Zhekou = new ArrayList<>();

    private TextView tv_city;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the root's layout_ attributes from the XML are not applied when
        // inflating.
        View view = inflater.inflate(R.layout.fragment_fujin, null,false);
        // These are fixed sort options for the distance and deduction-rate popups. They are added
        // only while the lists are empty, so a re-created view does not add them again.
        if (Juli.isEmpty()) {
        Juli.add(new HomeBean("距离 近-远","distance asc",false));
        Juli.add(new HomeBean("距离 远-近","distance desc",false));
        Zhekou.add(new HomeBean("抵扣率 小-大","deduction asc",false));
        Zhekou.add(new HomeBean("抵扣率 大-小","deduction desc",false));
        }
        findId(view);
        // findId must run before these requests, because their responses use adapte_home_all and
        // linner_no. btn runs last, so the filter buttons only work once the views are bound. A
        // re-created view starts again from page 1 with no category, as its 分类 header shows.
        page = 1;
        cate_id = "";
        Index(getActivity());
        Shop(getActivity());
        btn();
        return view;
    }

    private void findId(View view) {
        relat_zhekou = view.findViewById(R.id.relat_zhekou);
        relat_juli = view.findViewById(R.id.relat_juli);
        relat_fenlei = view.findViewById(R.id.relat_fenlei);
        linenr_title = view.findViewById(R.id.linenr_title);
        tv_zhekou = view.findViewById(R.id.tv_zhekou);
        tv_juli = view.findViewById(R.id.tv_juli);
        tv_fujun = view.findViewById(R.id.tv_fujun);
        img_zhekou = view.findViewById(R.id.img_zhekou);
        img_juli = view.findViewById(R.id.img_juli);
        img_fenlei = view.findViewById(R.id.img_fenlei);
        tv_city = view.findViewById(R.id.tv_city);
        // The city label is read once here, so a later change to App.cityName shows only after the
        // view is created again.
        tv_city.setText(App.cityName);
        linner_no = view.findViewById(R.id.linner_no);
        smart_refren = view.findViewById(R.id.smart_refren);
        toolbar = view.findViewById(R.id.toolbar);
        // Applies the status bar gradient behind the toolbar.
        StatusBarUtil.setGradientColor(getActivity(), toolbar);
        recy_all = view.findViewById(R.id.recy_all);
        adapte_home_all = new Adapte_Home_all(getContext(),homeBeans);
        // A single span in vertical orientation makes the staggered grid behave as a plain
        // one-column list.
        StaggeredGridLayoutManager manager=new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_all.setLayoutManager(manager);
        recy_all.setAdapter(adapte_home_all);
        recy_all.setNestedScrollingEnabled(false);
        // Refresh goes back to page 1 so Shop's reply replaces the rows. finishRefresh(2000) ends
        // the indicator after a fixed delay, independent of when or whether the reply arrives.
        smart_refren.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                Shop(getActivity());
                refreshLayout.finishRefresh(2000);
            }
        });
        smart_refren.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // page is advanced before Shop reads it. For example, from page 2 this requests
                // page 3, and the reply is appended because its page is not 1.
                page++;
                Shop(getActivity());
                refreshLayout.finishLoadMore(2000);
            }
        });

        // All three arrows start pointing down; opening a popup flips its arrow up and dismissing
        // it turns it back down.
        img_juli.setBackground(getActivity().getResources().getDrawable(R.mipmap.sanjiao_xia));
        img_zhekou.setBackground(getActivity().getResources().getDrawable(R.mipmap.sanjiao_xia));
        img_fenlei.setBackground(getActivity().getResources().getDrawable(R.mipmap.sanjiao_xia));
    }

    /**
     * Each header click builds a fresh popup and flips its arrow up; that popup's dismiss listener
     * restores the arrow.
     */
    private void btn() {
        relat_fenlei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow_fenlei();
                img_fenlei.setBackground(getActivity().getResources().getDrawable(R.mipmap.sanjiao_shang));
            }
        });
        relat_juli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow_juli();
                img_juli.setBackground(getActivity().getResources().getDrawable(R.mipmap.sanjiao_shang));
            }
        });
        relat_zhekou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow_zhekou();
                img_zhekou.setBackground(getActivity().getResources().getDrawable(R.mipmap.sanjiao_shang));
            }
        });
    }

    /**
     * 首页数据，取出分类列表
     * @param activity
     */
    public void Index(Activity activity) {
        // The request carries no parameters; only the category list from the reply is kept.
        HashMap<String, Object> params = new HashMap<String, Object>();
        OkHttpUtils.sendRequest("https://shop-api.example/api.php/Index/index", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // Both callbacks post to the UI thread through the activity captured when Index
                // was called.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(activity,"网络加载失败,请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA","tankuang======" +response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            // Code "1" is success, "2" is passed over silently, and any other code
                            // shows the server's msg. A reply missing code or msg throws
                            // JSONException in getString, which is only printed, so nothing is
                            // shown.
                            if (code.equals("1")){
                                BannerBean bannerBean = new Gson().fromJson(response, BannerBean.class);
                                // Swapping the reference does not affect a category popup that is
                                // already open, because its adapter still holds the previous list.
                                cateBeans = bannerBean.getData().getCate();
                            }else if (!code.equals("2")){
                                IOSToast.showFail(activity,msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 加载附近的商家
     * @param activity
     */
    public void Shop(Activity activity) {
        // The reply is judged by the page it asked for, not by page when it arrives.
        final int sentPage = page;
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Requests ten shops per page.
        params.put("page",page);
        params.put("number",10);
        params.put("cate_id",cate_id);
        params.put("lon",App.lon);
        params.put("lat",App.lat);
        // The four branches cover every empty or non-empty pairing. For example, order "distance
        // asc" with order_zhekou "deduction desc" sends "distance asc,deduction desc", and only
        // the distance choice sends "distance asc".
        if (order_zhekou.equals("") && order.equals("")){
            params.put("order","");
        }else if (order_zhekou.equals("") && !order.equals("")){
            params.put("order",order);
        }else if (!order_zhekou.equals("") && order.equals("")){
            params.put("order",order_zhekou);
        }else if (!order_zhekou.equals("") && !order.equals("")){
            params.put("order",order + "," + order_zhekou);
        }
        // Location and city come from App's static values at the moment of the call.
        params.put("city_id", App.Shi_code);
        LogUtil.e("AAA","商城params============="+params);
        OkHttpUtils.sendRequest("https://shop-api.example/api.php/Index/shop", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(activity,"网络加载失败,请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA","ShopShopShopShopShopShopShop======" +response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (code.equals("1")){
                                ShopBean shopBean = new Gson().fromJson(response, ShopBean.class);

                                // A page-1 reply replaces all rows and toggles the empty view, so
                                // a filter matching nothing shows linner_no. Later pages only
                                // append and leave the empty view as it was.
                                if (sentPage == 1){
                                    if (shopBean.getData().size() == 0){
                                        linner_no.setVisibility(View.VISIBLE);
                                    }else {
                                        linner_no.setVisibility(View.GONE);
                                    }
                                    adapte_home_all.setNewData(shopBean.getData());
                                }else {
                                    adapte_home_all.addData(shopBean.getData());
                                }
                            }else if (!code.equals("2")){
                                IOSToast.showFail(activity,msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 分类
     */
    private void showPopupWindow_fenlei() {
        // All three popups inflate the same layout and are rebuilt on every opening, so each
        // opening gets new listeners and a new adapter.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_menu_paixu, null);
        // Focusable is true, so key presses such as back go to the popup. Together with the
        // background drawable and outside touchability, touches outside the popup dismiss it.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        RecyclerView recy_all = contentView.findViewById(R.id.recy_all);
        TextView tv_cz = contentView.findViewById(R.id.tv_cz);
        TextView tv_sure = contentView.findViewById(R.id.tv_sure);

        contentView.findViewById(R.id.v_layer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                img_fenlei.setBackground(getActivity().getResources().getDrawable(R.mipmap.sanjiao_xia));
            }
        });
        // Runs for every dismissal path, including outside touches and the confirm and reset
        // buttons, so the arrow cannot stay pointing up.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                img_fenlei.setBackground(getActivity().getResources().getDrawable(R.mipmap.sanjiao_xia));
            }
        });

        final Adapte_Fujin_fenlei adapte_fenlei = new Adapte_Fujin_fenlei(getContext(),cateBeans);
        recy_all.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recy_all.setAdapter(adapte_fenlei);
        recy_all.setNestedScrollingEnabled(false);

        // Selection works like a radio group: every check flag is cleared, then the tapped row is
        // set. The picked id and title are stored, but no request is sent until confirm.
        adapte_fenlei.setCallBackListener(new Adapte_Fujin_fenlei.CallBackListener() {
            @Override
            public void OnShangjiaListion(int position, String id, String title) {
                for (int i=0;i<cateBeans.size();i++){
                    cateBeans.get(i).setCheck(false);
                }
                cateBeans.get(position).setCheck(true);
                adapte_fenlei.notifyDataSetChanged();
                tv_fujun.setText(title);
                cate_id = id;

            }
        });

        // Confirm uses whatever category and sort clauses are currently stored, including choices
        // made in the other popups.
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // The list is reloaded from the first page with the current category and order values.
                page = 1;
                Shop(getActivity());
            }
        });
        // Reset clears only the category filter and its header label; both sort clauses stay as
        // they were.
        tv_cz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cate_id = "";
                tv_fujun.setText("分类");

                popupWindow.dismiss();
                page = 1;
                Shop(getActivity());
            }
        });
        popupWindow.showAsDropDown(linenr_title);
    }

    /**
     * 距离
     */
    private void showPopupWindow_juli() {
        // Same structure as the category popup, but it works on the fixed Juli options and the
        // order field.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_menu_paixu, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        RecyclerView recy_all = contentView.findViewById(R.id.recy_all);
        TextView tv_cz = contentView.findViewById(R.id.tv_cz);
        TextView tv_sure = contentView.findViewById(R.id.tv_sure);

        contentView.findViewById(R.id.v_layer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                img_juli.setBackground(getActivity().getResources().getDrawable(R.mipmap.sanjiao_xia));
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                img_juli.setBackground(getActivity().getResources().getDrawable(R.mipmap.sanjiao_xia));
            }
        });

        final Adapte_Fujin_juli adapte_juli = new Adapte_Fujin_juli(getContext(),Juli);
        recy_all.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recy_all.setAdapter(adapte_juli);
        recy_all.setNestedScrollingEnabled(false);

        // Only the stored clause changes here; the list reloads when confirm or reset is pressed.
        adapte_juli.setCallBackListener(new Adapte_Fujin_juli.CallBackListener() {
            @Override
            public void OnShangjiaListion(int position, String type, String title) {
                for (int i=0;i<Juli.size();i++){
                    Juli.get(i).setCheck(false);
                }
                Juli.get(position).setCheck(true);
                adapte_juli.notifyDataSetChanged();
                // The distance clause; Shop joins it before the deduction clause.
                order = type;
            }
        });

        // Reloads page 1 with the distance clause chosen in this popup and any stored category and
        // deduction clause.
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                page = 1;
                Shop(getActivity());
            }
        });
        // Reset clears only the distance clause and restores its header label; the category and
        // deduction clause remain.
        tv_cz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                order = "";
                tv_juli.setText("距离");

                popupWindow.dismiss();
                page = 1;
                Shop(getActivity());
            }
        });
        popupWindow.showAsDropDown(linenr_title);
    }

    /**
     * 折扣
     */
    private void showPopupWindow_zhekou() {
        // Same structure again, working on the fixed Zhekou options and the order_zhekou field.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_menu_paixu, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        RecyclerView recy_all = contentView.findViewById(R.id.recy_all);
        TextView tv_cz = contentView.findViewById(R.id.tv_cz);
        TextView tv_sure = contentView.findViewById(R.id.tv_sure);

        contentView.findViewById(R.id.v_layer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                img_zhekou.setBackground(getActivity().getResources().getDrawable(R.mipmap.sanjiao_xia));
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                img_zhekou.setBackground(getActivity().getResources().getDrawable(R.mipmap.sanjiao_xia));
            }
        });

        final Adapte_Fujin_zhekou adapte_zhekou = new Adapte_Fujin_zhekou(getContext(),Zhekou);
        recy_all.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recy_all.setAdapter(adapte_zhekou);
        recy_all.setNestedScrollingEnabled(false);

        // Marks the single chosen row and stores its clause; no request is sent until confirm.
        adapte_zhekou.setCallBackListener(new Adapte_Fujin_zhekou.CallBackListener() {
            @Override
            public void OnShangjiaListion(int position, String type, String title) {
                for (int i=0;i<Zhekou.size();i++){
                    Zhekou.get(i).setCheck(false);
                }
                Zhekou.get(position).setCheck(true);
                adapte_zhekou.notifyDataSetChanged();
                // The deduction clause; Shop puts it after the distance clause.
                order_zhekou = type;
            }
        });

        // Reloads page 1 with the deduction clause chosen here joined to any stored distance
        // clause and category.
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                page = 1;
                Shop(getActivity());
            }
        });
        // Reset clears only the deduction clause and restores its header label; the distance
        // clause and category remain.
        tv_cz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                order_zhekou = "";
                tv_zhekou.setText("抵扣率");

                popupWindow.dismiss();
                page = 1;
                Shop(getActivity());
            }
        });
        // Every popup drops down below the shared title row, so each one opens in the same place
        // regardless of which header was tapped.
        popupWindow.showAsDropDown(linenr_title);
    }
}
