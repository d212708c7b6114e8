/*
 * Shows a shop search result screen: it takes the search text from the launching intent, loads a
 * category list from one endpoint and pages of shops from another, and lets the user filter by
 * category and sort by distance and deduction through three drop-down popups. initView fills the
 * two fixed sort-option lists, wires views and listeners, then sends the category request and the
 * first shop request. Confirming or resetting a popup, pull-to-refresh, load-more and Enter in the
 * search box each set page and call Shop. Shop builds its query from the shared fields cate_id,
 * order, order_zhekou and page and from the current box text. A reply replaces the list when page
 * 1 was asked for and appends otherwise.
 */
package com.example.liansuocahsohi.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.example.liansuocahsohi.uitls.BaseActivity_tow;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen built on BaseActivity_tow; getResourceId supplies the layout and initView does all setup,
 * both as overrides of that base class.
 */
public class Home_serc_next extends BaseActivity_tow {

    /**
     * Empty-result view, made visible only when a page-1 reply holds no shops.
     */
    private LinearLayout linner_no;
    private RelativeLayout relat_back;
    private RelativeLayout relat_zhekou,relat_juli,relat_fenlei;
    private EditText et_search_content;
    private SmartRefreshLayout smart_refren;
    /**
     * Backing list handed to the adapter once at construction; later changes go through the
     * adapter's setNewData and addData.
     */
    private List<ShopBean.DataBean> homeBeans=new ArrayList<>();
    /**
     * One-based page number sent with every shop request; set to 1 before each fresh search and
     * raised by load-more.
     */
    private int page=1;
    private Adapte_Home_all adapte_home_all;
    private RecyclerView recy_all;
    /**
     * Search text from the "Sercch" intent extra, copied into the box once; requests read the box,
     * not this field.
     */
    private String Sercch;
    /**
     * Category list, empty until Index succeeds; the category popup binds to whatever list this
     * field holds at the moment it is opened.
     */
    public List<BannerBean.DataBean.CateBean> cateBeans =new ArrayList<>();
    /**
     * Each list holds two fixed sort options: a label, the order value sent to the server, and a
     * check flag used for single selection.
     */
    private List<HomeBean> Juli =new ArrayList<>();
    private List<HomeBean> Zhekou =new ArrayList<>();
    private TextView tv_fujun,tv_juli,tv_zhekou;
    private ImageView img_fenlei,img_juli,img_zhekou;
    /**
     * Distance order value from the distance popup; empty means no distance sort.
     */
    private String order="";
    /**
     * Deduction order value from the deduction popup; empty means no deduction sort.
     */
    private String order_zhekou="";
    private LinearLayout linenr_title;
    /**
     * Selected category id; empty sends no category filter value.
     */
    private String cate_id="";

    @Override
    protected int getResourceId() {
        return R.layout.home_serch_next;
    }
    @Override
    protected void titleBackPress() {
        finish();
    }

    @Override
    protected void initView() {
        // The light status bar flag exists only from API 23, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The second argument is what gets copied into order or order_zhekou when the option is
        // picked, for example "distance asc".
        Juli.add(new HomeBean("距离 近-远","distance asc",false ));
        Juli.add(new HomeBean("距离 远-近","distance desc",false ));
        Zhekou.add(new HomeBean("抵扣率 小-大","deduction asc",false ));
        Zhekou.add(new HomeBean("抵扣率 大-小","deduction desc",false ));
        // findID must run first: btn and Shop use the views it looks up, and Shop reads the search
        // box text.
        findID();
        btn();
        Index(Home_serc_next.this);
        Shop(Home_serc_next.this);
    }
    private void findID() {
        // getExtras() must be non-null, so this screen has to be started with the "Sercch" extra.
        Sercch=getIntent().getExtras().getString("Sercch");
        relat_zhekou=findViewById(R.id.relat_zhekou);
        relat_juli=findViewById(R.id.relat_juli);
        relat_fenlei=findViewById(R.id.relat_fenlei);
        linenr_title=findViewById(R.id.linenr_title);
        tv_zhekou=findViewById(R.id.tv_zhekou);
        tv_juli=findViewById(R.id.tv_juli);
        tv_fujun=findViewById(R.id.tv_fujun);
        img_zhekou=findViewById(R.id.img_zhekou);
        img_juli=findViewById(R.id.img_juli);
        img_fenlei=findViewById(R.id.img_fenlei);
        relat_back=findViewById(R.id.relat_back);
        smart_refren=findViewById(R.id.smart_refren);
        linner_no=findViewById(R.id.linner_no);
        et_search_content=findViewById(R.id.et_search_content);
        et_search_content.setText(Sercch);
        recy_all=findViewById(R.id.recy_all);
        adapte_home_all=new Adapte_Home_all(this,homeBeans);
        // A staggered grid with one column lays the shops out as a plain vertical list.
        StaggeredGridLayoutManager manager=new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
        recy_all.setLayoutManager(manager);
        recy_all.setAdapter(adapte_home_all);
        recy_all.setNestedScrollingEnabled(false);//内嵌套滑动
        smart_refren.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts at page 1 so the reply replaces the list instead of appending.
                page=1;
                Shop(Home_serc_next.this);
                // The spinner stops after a fixed 2000 ms, independent of when the reply arrives.
                refreshLayout.finishRefresh(2*1000);
            }
        });
        smart_refren.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // page is raised before the request, so Shop sends the next page number and its
                // reply is appended.
                page++;
                Shop(Home_serc_next.this);
                refreshLayout.finishLoadMore(2*1000);
            }
        });
        relat_back.setOnClickListener(view -> finish());

        // All three arrows start pointing down; opening a popup turns its arrow up and dismissing
        // turns it back down.
        img_juli.setBackground(getResources().getDrawable(R.mipmap.sanjiao_xia));
        img_zhekou.setBackground(getResources().getDrawable(R.mipmap.sanjiao_xia));
        img_fenlei.setBackground(getResources().getDrawable(R.mipmap.sanjiao_xia));

        et_search_content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter triggers a search, so one press sends one request;
                // returning false leaves the key to the EditText as well.
                if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(Home_serc_next.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // A new keyword restarts at page 1 so old results are replaced.
                    page=1;
                    Shop(Home_serc_next.this);
                }
                return false;
            }
        });
    }
    /**
     * Each header opens its popup and flips its arrow up; the popup's dismiss listener flips it
     * back.
     */
    private void btn() {
        relat_fenlei.setOnClickListener(view -> {
            showPopupWindow_fenlei();
            img_fenlei.setBackground(getResources().getDrawable(R.mipmap.sanjiao_shang));
        });
        relat_juli.setOnClickListener(view -> {
            showPopupWindow_juli();
            img_juli.setBackground(getResources().getDrawable(R.mipmap.sanjiao_shang));
        });
        relat_zhekou.setOnClickListener(view -> {
            showPopupWindow_zhekou();
            img_zhekou.setBackground(getResources().getDrawable(R.mipmap.sanjiao_shang));
        });
    }

    /**
     * Posts an empty parameter map and keeps only the category list of the reply. Both callbacks
     * switch to the UI thread through the given activity before touching fields or showing toasts.
     * Code "1" is success, "2" is ignored silently, any other code shows the server msg, and a
     * JSON parse error is only printed.
     */
    public void Index(Activity activity) {
        Map<String, Object> params = new HashMap<>();
        OkHttpUtils.sendRequest("https://www.shop.example/api.php/Index/index", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(activity,"网络加载失败,请检查网络");
                    }
                });
            }
            @Override
            public void onResponse(final String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA","tankuang======"+response );
                        try {
                            JSONObject object = new JSONObject(response);
                            String code=object.getString("code");
                            String msg = object.getString("msg");
                            if (code.equals("1")) {
                                BannerBean shopBean=new Gson().fromJson(response, BannerBean.class);
                                // Replaces the field's reference rather than filling the old list,
                                // so a category popup already open keeps showing the list it was
                                // given.
                                cateBeans =shopBean.getData().getCate();
                            } else if (!code.equals("2")) {
                                IOSToast.showFail(activity, msg);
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
     * Sends the current filters and page to the shop endpoint, ten shops per page, and fills the
     * list from the reply on the UI thread. Reply codes are handled as in Index.
     */
    public void Shop(Activity activity) {
        // The reply is judged by the page it asked for, not by page when it arrives.
        final int sentPage = page;
        Map<String, Object> params = new HashMap<>();
        params.put("page",page);
        params.put("number",10);
        params.put("cate_id",cate_id);
        params.put("lon",App.lon);
        params.put("lat",App.lat);
        // Combines the two sort fields: with order "distance asc" and order_zhekou "deduction
        // desc" the server gets "distance asc,deduction desc"; with one empty only the other is
        // sent; with both empty an empty string is sent.
        if (order_zhekou.equals("")&&order.equals("")){
            params.put("order","");
        } else if (order_zhekou.equals("")&&!order.equals("")) {
            params.put("order",order);
        }else if(!order_zhekou.equals("")&&order.equals("")){
            params.put("order", order_zhekou);
        }else if (!order_zhekou.equals("")&&!order.equals("")){
            params.put("order",order+","+order_zhekou);
        }
        params.put("city_id",App.Shi_code);
        // The keyword is read from the box at send time, so any request picks up the box's current
        // text.
        params.put("keyword",et_search_content.getText().toString());
        LogUtil.e("AAA","商城params============="+params );
        OkHttpUtils.sendRequest("https://www.shop.example/api.php/Index/shop", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(activity,"网络加载失败,请检查网络");
                    }
                });
            }
            @Override
            public void onResponse(final String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA","ShopShopShopShopShopShopShop======"+response );
                        try {
                            JSONObject object = new JSONObject(response);
                            String code=object.getString("code");
                            String msg = object.getString("msg");
                            if (code.equals("1")) {
                                ShopBean shopBean=new Gson().fromJson(response, ShopBean.class);
                                // For page 1 the empty view is toggled and the list replaced;
                                // later pages only append and leave the empty view as it was.
                                if (sentPage==1){
                                    if (shopBean.getData().size()==0){
                                        linner_no.setVisibility(View.VISIBLE);
                                    }else {
                                        linner_no.setVisibility(View.GONE);
                                    }
                                    adapte_home_all.setNewData(shopBean.getData());
                                }else {
                                    adapte_home_all.addData(shopBean.getData());
                                }
                            } else if (!code.equals("2")) {
                                IOSToast.showFail(activity, msg);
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
        // Each opening inflates a fresh popup; the three popups share this layout and differ only
        // in the list, adapter, label and field they set.
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_menu_paixu, null);
        // Focusable and full-width, sized to its content, so touches outside or the back key can
        // close it.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);// 设置允许在外点击消失
        // A non-null background lets the outside-touch setting take effect on older platform
        // versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        RecyclerView recy_all = popupView.findViewById(R.id.recy_all);
        TextView tv_cz = popupView.findViewById(R.id.tv_cz);
        TextView tv_sure = popupView.findViewById(R.id.tv_sure);
        // Tapping the layer closes the popup; the arrow reset here is repeated by the dismiss
        // listener.
        popupView.findViewById(R.id.v_layer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              popupWindow.dismiss();
              img_fenlei.setBackground(getResources().getDrawable(R.mipmap.sanjiao_xia));
            }
        });



        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                img_fenlei.setBackground(getResources().getDrawable(R.mipmap.sanjiao_xia));
            }
        });
        final Adapte_Fujin_fenlei adapte_fenlei = new Adapte_Fujin_fenlei(this , cateBeans);
        recy_all.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recy_all.setAdapter(adapte_fenlei);
        recy_all.setNestedScrollingEnabled(false);//内嵌套滑动
        adapte_fenlei.setCallBackListener(new Adapte_Fujin_fenlei.CallBackListener() {
            @Override
            public void OnShangjiaListion(int position, String id,String cateName) {
                // Single selection: clears every check flag, then checks the tapped row. Only the
                // label and cate_id change; no request is sent until confirm.
                for (int i = 0; i < cateBeans.size(); i++) {
                    cateBeans.get(i).setCheck(false);
                }
                cateBeans.get(position).setCheck(true);
                adapte_fenlei.notifyDataSetChanged();
                tv_fujun.setText(cateName);
                cate_id=id;
            }
        });
        // Confirm closes the popup and searches again from page 1 with the pending cate_id.
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                page=1;
                Shop(Home_serc_next.this);
            }
        });
        // Reset clears the category filter and label, then searches again from page 1.
        tv_cz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cate_id="";
                tv_fujun.setText("分类");
                popupWindow.dismiss();
                page=1;
                Shop(Home_serc_next.this);
            }
        });

        // Drops down under the title bar that holds the three headers.
        popupWindow.showAsDropDown(linenr_title);
    }
    /**
     * 距离
     */
    private void showPopupWindow_juli() {
        // Same popup as the category one, but it lists the two distance options and writes into
        // order.
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_menu_paixu, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);// 设置允许在外点击消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        RecyclerView recy_all = popupView.findViewById(R.id.recy_all);
        TextView tv_cz = popupView.findViewById(R.id.tv_cz);
        TextView tv_sure = popupView.findViewById(R.id.tv_sure);
        popupView.findViewById(R.id.v_layer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              popupWindow.dismiss();
              img_juli.setBackground(getResources().getDrawable(R.mipmap.sanjiao_xia));
            }
        });



        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                img_juli.setBackground(getResources().getDrawable(R.mipmap.sanjiao_xia));
            }
        });
        final Adapte_Fujin_juli adapte_juli = new Adapte_Fujin_juli(this , Juli);
        recy_all.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recy_all.setAdapter(adapte_juli);
        recy_all.setNestedScrollingEnabled(false);//内嵌套滑动
        adapte_juli.setCallBackListener(new Adapte_Fujin_juli.CallBackListener() {
            @Override
            public void OnShangjiaListion(int position, String type,String title) {
                // Single selection over the distance options; the chosen option's order value goes
                // into order, which Shop combines with order_zhekou.
                for (int i = 0; i < Juli.size(); i++) {
                    Juli.get(i).setCheck(false);
                }
                Juli.get(position).setCheck(true);
                adapte_juli.notifyDataSetChanged();
                tv_juli.setText(title);
                order=type;
            }
        });
        // Confirm closes the popup and searches again from page 1 with the pending distance order.
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                page=1;
                Shop(Home_serc_next.this);
            }
        });
        tv_cz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset drops the distance sort and restores the header label before searching
                // again from page 1.
                order="";
                tv_juli.setText("距离");
                popupWindow.dismiss();
                page=1;
                Shop(Home_serc_next.this);
            }
        });
        popupWindow.showAsDropDown(linenr_title);
    }
    /**
     * 折扣
     */
    private void showPopupWindow_zhekou() {
        // Same popup again, this time for the two deduction options, writing into order_zhekou.
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_menu_paixu, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);// 设置允许在外点击消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        RecyclerView recy_all = popupView.findViewById(R.id.recy_all);
        TextView tv_cz = popupView.findViewById(R.id.tv_cz);
        TextView tv_sure = popupView.findViewById(R.id.tv_sure);
        popupView.findViewById(R.id.v_layer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              popupWindow.dismiss();
              img_zhekou.setBackground(getResources().getDrawable(R.mipmap.sanjiao_xia));
            }
        });



        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                img_zhekou.setBackground(getResources().getDrawable(R.mipmap.sanjiao_xia));
            }
        });
        final Adapte_Fujin_zhekou adapte_zhekou = new Adapte_Fujin_zhekou(this , Zhekou);
        recy_all.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recy_all.setAdapter(adapte_zhekou);
        recy_all.setNestedScrollingEnabled(false);//内嵌套滑动
        adapte_zhekou.setCallBackListener(new Adapte_Fujin_zhekou.CallBackListener() {
            @Override
            public void OnShangjiaListion(int position, String type,String title) {
                // Single selection over the deduction options; the chosen value goes into
                // order_zhekou.
                for (int i = 0; i < Zhekou.size(); i++) {
                    Zhekou.get(i).setCheck(false);
                }
                Zhekou.get(position).setCheck(true);
                adapte_zhekou.notifyDataSetChanged();
                tv_zhekou.setText(title);
                order_zhekou=type;
            }
        });
        // Confirm closes the popup and searches again from page 1 with the pending deduction
        // order.
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                page=1;
                Shop(Home_serc_next.this);
            }
        });
        tv_cz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset drops the deduction sort and restores the header label before searching
                // again from page 1.
                order_zhekou="";
                tv_zhekou.setText("抵扣率");
                popupWindow.dismiss();
                page=1;
                Shop(Home_serc_next.this);
            }
        });
        // Shown under the same title bar as the other two popups.
        popupWindow.showAsDropDown(linenr_title);
    }
}
