/*
 * Home screen fragment showing the city name, a banner carousel, a horizontal category strip and a
 * paged vertical list of shops. Index loads banners and categories, selects the first category,
 * and then calls Shop; Shop fetches one page of shops for the current page and cate_id. The fields
 * page and cate_id are shared state: refresh, load-more and category taps change them first, then
 * call Shop, which reads them when the request is built. Every network callback hops onto the
 * given activity's UI thread before touching views. getVersion compares the installed version name
 * with the server's and may open the update dialog.
 */
package com.example.liansuocahsohi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.liansuocahsohi.App;
import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.adapter.Adapte_Home_all;
import com.example.liansuocahsohi.adapter.Adapte_Home_title;
import com.example.liansuocahsohi.bean.BannerBean;
import com.example.liansuocahsohi.bean.EventLoging;
import com.example.liansuocahsohi.bean.ShopBean;
import com.example.liansuocahsohi.ui.Banner_web;
import com.example.liansuocahsohi.ui.Home_serch;
import com.example.liansuocahsohi.ui.detail_main;
import com.example.liansuocahsohi.uitls.GlideImageLoader;
import com.example.liansuocahsohi.uitls.IOSToast;
import com.example.liansuocahsohi.uitls.LogUtil;
import com.example.liansuocahsohi.uitls.OkHttpUtils;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class Home_Fragment extends Fragment {
    /**
     * Backing list handed to the shop adapter; Shop later feeds replies through setNewData and
     * addData rather than editing this list directly.
     */
    private List<ShopBean.DataBean> homeBeans=new ArrayList<>();
    private Adapte_Home_all adapte_home_all;
    private SmartRefreshLayout smart_refren;
    private RecyclerView recy_all,recy_title;
    private Adapte_Home_title adapte_home_title;
    /**
     * Replaced by the server's banner list on each successful Index; the banner click listener
     * reads this field at click time, so it indexes the latest list.
     */
    private List<BannerBean.DataBean.BannberBean> bannerBeans=new ArrayList<>();
    /**
     * Shared by reference with the category adapter: Index appends to it, refresh clears it, and
     * the tap handler toggles check flags on its entries.
     */
    public   List<BannerBean.DataBean.CateBean> cateBeans=new ArrayList<>();
    private Banner bunner;
    /**
     * 1-based page number sent to the shop endpoint; refresh and category taps reset it to 1, and
     * load-more increments it.
     */
    private int page=1;
    /**
     * Category filter sent with each Shop request; starts at 0 and is set from the first entry's
     * id after Index fills the category list.
     */
    private int cate_id;
    private TextView tv_city;
    private Toolbar toolbar;
    private RelativeLayout relat_serch;
    private LinearLayout linner_no;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_home, null, false);
        // findId must run before btn because btn attaches a listener to relat_serch, which is only
        // assigned in findId.
        findId(inflate);
        btn();
        return inflate;
    }

    private void findId(View inflate) {
        tv_city                 =  inflate.findViewById(R.id.tv_city);
        // App.cityName is read once, when the view is created; a later change to it only shows
        // after the view is rebuilt.
        tv_city.setText(App.cityName);
        smart_refren            =  inflate.findViewById(R.id.smart_refren);
        linner_no               =  inflate.findViewById(R.id.linner_no);
        bunner                  =  inflate.findViewById(R.id.bunner);
        toolbar                 =  inflate.findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(getActivity(),toolbar);
        relat_serch             =  inflate.findViewById(R.id.relat_serch);
        recy_title              =  inflate.findViewById(R.id.recy_title);
        recy_all =  inflate.findViewById(R.id.recy_all);
        adapte_home_all = new Adapte_Home_all(getContext(), homeBeans);
        // With a span count of 1 the staggered layout behaves as a single-column vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager1 = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_all.setLayoutManager(staggeredGridLayoutManager1);
        recy_all.setAdapter(adapte_home_all);
        recy_all.setNestedScrollingEnabled(false);


        adapte_home_title                  = new Adapte_Home_title(getContext(), cateBeans);
        // One horizontal span makes the categories a single scrolling row.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        recy_title.setLayoutManager(staggeredGridLayoutManager);
        recy_title.setAdapter(adapte_home_title);
        recy_title.setNestedScrollingEnabled(false);
        // Keeps exactly one category checked: all flags are cleared, then the tapped one is set.
        // Example: tapping position 2 whose id is 5 sets cate_id to 5 and page to 1, so the
        // request asks for page 1 of category 5 and its reply replaces the list.
        adapte_home_title.setCallBackListener(new Adapte_Home_title.CallBackListener() {
            @Override
            public void OnShangjiaListion(int position,int id) {
                for(int i=0;i<cateBeans.size();i++){
                    cateBeans.get(i).setCheck(false);
                }
                cateBeans.get(position).setCheck(true);
                // cate_id and page must be set before Shop because Shop copies both into the
                // request when it is called.
                cate_id=id;
                page=1;
                Shop(getActivity());
                adapte_home_title.notifyDataSetChanged();
            }
        });
        // Index and Shop are started only from the refresh listener, category taps and load-more,
        // so this call is what triggers the first load.
        smart_refren.autoRefresh();
        smart_refren.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to page 1 makes Shop's reply replace the shop list instead of
                // appending to it.
                page=1;
                // The category list is cleared before Index runs because Index prepends its own
                // "全部" entry and appends the server list. Without the clear, every refresh would
                // duplicate the categories. The strip and the banner are told at once, so no
                // stale entry is left to tap until Index refills them.
                bannerBeans.clear();
                cateBeans.clear();
                adapte_home_title.notifyDataSetChanged();
                bunner.setImages(new ArrayList<>()).start();
                Index(getActivity());
                // This request still carries the previous cate_id, while Index calls Shop again
                // after resetting cate_id to the first category, so a refresh sends two page-1
                // shop requests and each reply replaces the list.
                Shop(getActivity());
                // The spinner is closed after a fixed delay, whether or not either request has
                // answered.
                refreshLayout.finishRefresh(2000);
            }
        });
        smart_refren.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Example: after the first page, page becomes 2, Shop captures sentPage 2, and the
                // reply is appended.
                page++;
                Shop(getActivity());
                // As with refresh, the load-more indicator ends after a fixed delay and is not
                // tied to the response.
                refreshLayout.finishLoadMore(2000);
            }
        });
    }

    private void btn() {
        relat_serch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Home_serch.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Requests the home data with no parameters. On code "1" it rebuilds the category strip and
     * the banner, and then loads shops. Code "2" is ignored silently, any other code shows the
     * server's msg, and a JSON parse error is only printed.
     */
    public void Index(Activity activity) {
        HashMap<String, Object> map = new HashMap<>();
        OkHttpUtils.sendRequest( "https://www.mall.example/api.php/Index/index", map,new OkHttpUtils.MyCallBack(){
            @Override
            public void onFailure(IOException e) {
                // Views and toasts are touched on the UI thread, so the result is posted through
                // the passed activity rather than handled in the callback directly.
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
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if(code.equals("1")){
                                BannerBean bannerBean = new Gson().fromJson(response, BannerBean.class);
                                // The prepended entry is built with its check flag true and sits
                                // at index 0, ahead of the server's categories.
                                cateBeans.add(new BannerBean.DataBean.CateBean(0,"全部",0,true));
                                cateBeans.addAll(bannerBean.getData().getCate());
                                // The adapter is given the same list object it was constructed
                                // with, now filled.
                                adapte_home_title.setNewData(cateBeans);

                                bannerBeans=bannerBean.getData().getBannber();
                                // The list is never empty here, because an entry was just added;
                                // cate_id therefore always comes from index 0 after a successful
                                // load.
                                if(cateBeans.size()!=0){
                                    cateBeans.get(0).setCheck(true);
                                    cate_id=cateBeans.get(0).getId();
                                }

                                // Shop uses the cate_id just set and the current page, which
                                // refresh has reset to 1.
                                Shop(activity);
                                List<String> picUrls = new ArrayList<>();
                                // picUrls keeps the order of bannerBeans, so a click position on
                                // the banner is also an index into bannerBeans.
                                for (int i = 0; i < bannerBeans.size(); i++) {
                                    picUrls.add(bannerBeans.get(i).getPic());
                                }

                                // 圆形指示器
                                bunner.setBannerStyle(1);
                                bunner.setImageLoader(new GlideImageLoader());
                                bunner.setImages(picUrls);
                                //设置是否自动轮播（不设置则默认自动）
                                bunner.isAutoPlay(true);
                                //设置轮播时间
                                bunner.setDelayTime(3000);
                                //设置指示器位置（当banner模式中有指示器时），7 为靠右
                                bunner.setIndicatorGravity(7);
                                bunner.setOnBannerListener(new OnBannerListener() {
                                    @Override
                                    public void OnBannerClick(int position) {
                                        // Type 0 does nothing; type 1 opens the detail screen with
                                        // val under "id"; type 2 opens the web screen with the
                                        // banner content under "cotent". Any other type also does
                                        // nothing.
                                        if(bannerBeans.get(position).getType()!=0){
                                            if(bannerBeans.get(position).getType()==1){
                                                Intent goods_Details = new Intent(getContext(), detail_main.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("id",bannerBeans.get(position).getVal());
                                                goods_Details.putExtras(bundle);
                                                startActivity(goods_Details);
                                            }
                                            else if(bannerBeans.get(position).getType()==2){
                                                Intent goods_Details = new Intent(getContext(), Banner_web.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("title","公告");
                                                bundle.putString("cotent",bannerBeans.get(position).getContent());
                                                goods_Details.putExtras(bundle);
                                                startActivity(goods_Details);
                                            }
                                        }
                                    }
                                });
                                //banner设置方法全部调用完毕时最后调用
                                bunner.start();

                            }
                            else if(code.equals("2")){
                            }
                            else {
                                // Failure codes other than "1" and "2" surface the server's msg to
                                // the user.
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
     * Loads one page of 10 shops for cate_id near the coordinates in App.lon and App.lat, filtered
     * by App.Shi_code.
     */
    public void Shop(Activity activity) {
        // The reply is judged by the page it asked for, not by page when it arrives.
        final int sentPage = page;
        HashMap<String, Object> map = new HashMap<>();
        // page and cate_id are read now, so a later tap or load-more cannot change what this
        // request asks for.
        map.put("page",page);
        map.put("number",10);
        map.put("cate_id",cate_id);
        map.put("lon",App.lon);
        map.put("lat",App.lat);
        map.put("city_id",App.Shi_code);
        LogUtil.e("AAA","params"+map);
        OkHttpUtils.sendRequest( "https://www.mall.example/api.php/Index/shop", map,new OkHttpUtils.MyCallBack(){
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
            public void onResponse(final String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            LogUtil.e("AAA","response"+response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if(code.equals("1")){
                                ShopBean shopBeans = new Gson().fromJson(response, ShopBean.class);
                                // Only a reply to page 1 replaces the list and updates the
                                // empty-state view. Example: a load-more reply for page 2 with no
                                // items appends nothing and leaves linner_no as it was.
                                if(sentPage==1){

                                    // The empty-state view is shown only when the first page has
                                    // no shops and is hidden as soon as a first page has any.
                                    if(shopBeans.getData().size()==0){
                                        linner_no.setVisibility(View.VISIBLE);
                                    }else {
                                        linner_no.setVisibility(View.GONE);
                                    }
                                    adapte_home_all.setNewData(shopBeans.getData());
                                }
                                else {
                                    adapte_home_all.addData(shopBeans.getData());

                                }

                            }
                            else if(code.equals("2")){
                            }
                            else {
                                // As in Index, only codes other than "1" and "2" show msg.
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

    /*
     * 获取当前程序的版本号
     */
    private void getVersion(Activity activity) {
        //获取packagemanager的实例
        PackageManager packageManager = getActivity().getPackageManager();
        //getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        try {
            // The package name is that of the hosting activity's app, so this is the installed
            // versionName.
            packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName is later parsed with Double.valueOf, so the comparison treats it as one
        // decimal number.
        String version = packInfo.versionName;

        HashMap<String, Object> map = new HashMap<>();
        map.put("","");
        OkHttpUtils.sendRequest("https://www.mall.example/api.php/Public/getVersion", map,new OkHttpUtils.MyCallBack(){
            @Override
            public void onFailure(IOException e) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(activity,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA","版本更新===="+response);
                // The result is dropped when the passed activity is gone or finishing, so no
                // dialog or toast is raised over a closing screen.
                if(activity!=null && !activity.isFinishing()){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject1 = new JSONObject(response);
                                String msg = jsonObject1.getString("msg");
                                String data = jsonObject1.getString("data");
                                String code = jsonObject1.getString("code");
                                if (code.equals("1")) {
                                    // A data value of "[]" is treated as having no update to
                                    // offer.
                                    if(data.equals("[]")){
                                        IOSToast.showFail(getActivity(),"当前已为最新版本");
                                    }
                                    else {
                                        JSONObject jsonObject = new JSONObject(data);
                                        Double version_number = jsonObject.getDouble("version_number");
                                        final String link = jsonObject.getString("link");
                                        Double localVersion = Double.valueOf(version);
                                        int is_force = jsonObject.getInt("is_force");
                                        // An update is offered only when the server number is
                                        // strictly greater. Example: installed "1.2" parses to
                                        // 1.2; a server value of 1.3 prompts, while 1.2 shows the
                                        // up-to-date toast.
                                        if(version_number>localVersion){
                                            //不是强制升级
                                            if(is_force==0){
                                                dialog(link,true,0);
                                            }
                                            else {
                                                dialog(link,false,1);
                                            }
                                        }
                                        else {
                                            IOSToast.showFail(getActivity(),"当前已为最新版本");
                                        }
                                    }
                                }
                                else {
                                    IOSToast.showWarn(getActivity(),msg);
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }
    /**
     * Update prompt. cancelable sets whether back or an outside touch can close it. type chooses
     * what the cancel button does.
     */
    private void dialog(final String link, boolean cancelable, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.TransparentDialog);
        View inflate = View.inflate(getActivity(), R.layout.dialog_tcdl, null);
        builder.setView(inflate);
        builder.setCancelable(cancelable);// 设置是否能通过触碰外围取消弹框
        TextView tv_title = inflate.findViewById(R.id.tv_title);
        RelativeLayout btn_qx = inflate.findViewById(R.id.btn_qx);
        RelativeLayout btn_sure = inflate.findViewById(R.id.btn_sure);
        tv_title.setText("立即前往更新");
        // The dialog is created and shown before the button listeners are attached; the listeners
        // still work because they are set on views inside the shown layout.
        final AlertDialog updateDialog = builder.create();
        updateDialog.show();
        btn_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With type 1, cancel dismisses the dialog, posts an EventLoging event on the
                // default EventBus, and finishes the host activity.
                if(type==0){
                    updateDialog.dismiss();
                }
                else {
                    updateDialog.dismiss();
                    EventBus.getDefault().post(new EventLoging("退出登陆"));
                    getActivity().finish();

                }
            }
        });
        // Confirming does not dismiss the dialog; it hands the link to whichever app handles
        // ACTION_VIEW for that URI.
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Uri.parse does not check the link, so whatever string the server sent becomes
                // the intent's data.
                Uri content_url = Uri.parse(link);
                intent.setData(content_url);
                startActivity(intent);
            }
        });
    }
}
