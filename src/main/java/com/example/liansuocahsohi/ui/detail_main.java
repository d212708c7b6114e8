/*
 * Shows one shop's details for the id carried by the launching Intent. onCreate sends a request
 * with that id and the app's stored coordinates, then binds the views and installs a scroll
 * listener. When a successful response arrives on the UI thread, it fills the title, the
 * introduction, an HTML description in a WebView, an image banner and the recommendation list. It
 * also wires the call and navigation buttons to the shop's phone number and coordinates. Scrolling
 * moves the header up, moves the banner down at half that rate and fades the toolbar background in
 * until it is opaque. Calling goes through a confirmation dialog to the dialer, and navigation
 * offers a bottom popup that hands the destination to the Baidu or Gaode map app by URI.
 */
package com.example.liansuocahsohi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.liansuocahsohi.App;
import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.adapter.Adapte_Tuijian;
import com.example.liansuocahsohi.bean.DetailBean;
import com.example.liansuocahsohi.uitls.GlideImageLoader;
import com.example.liansuocahsohi.uitls.IOSToast;
import com.example.liansuocahsohi.uitls.LogUtil;
import com.example.liansuocahsohi.uitls.ObservableScrollView;
import com.example.liansuocahsohi.uitls.OkHttpUtils;
import com.example.liansuocahsohi.uitls.ToastUtils;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class detail_main extends AppCompatActivity {

    private ObservableScrollView scrollView;
    private Toolbar toolbar;
    private ImageView iv_back;
    private RelativeLayout ll_back,relat_daohang,relat_call,relat_tool;
    private TextView tv_title,tv_jianjie,tv_xq;
    private Banner banners;
    private Adapte_Tuijian adapte_tuijian;
    private RecyclerView recy_all;
    private WebView web_introduction;
    private int id;
    /**
     * Backing list handed to the recommendation adapter when it is built in findId. It starts
     * empty, and the response later supplies the real recommendations through the adapter.
     */
    private List<DetailBean.DataBean.RecommendBean>dataBeans=new ArrayList<>();
    /**
     * Sets a 15px font and a 20px line height on every element, and black text for paragraphs. It
     * is prepended to the wrapped details HTML before the WebView loads it.
     */
    public static final String CSS_STYLE = "<style>* {font-size:15px;line-height:20px;}p {color:#000;}</style>";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_main);
        // The starting Intent must carry extras, or getExtras() returns null and this throws. If
        // the "id" key is absent, getInt gives 0, and that value is sent to the server.
        id = getIntent().getExtras().getInt("id");
        // The request starts before findId assigns the views. The response handler writes to
        // tv_title, banners, adapte_tuijian and the other views, so it depends on findId having
        // run before it executes.
        ShopDetails(this);
        findId();
        initViews();
    }

    /**
     * Header layout that HeaderTranslate slides upward as the page scrolls.
     */
    RelativeLayout lvHeader;

    private void findId() {
        relat_daohang=findViewById(R.id.relat_daohang);
        relat_call=findViewById(R.id.relat_call);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        web_introduction=findViewById(R.id.web_introduction);
        WebSettings webSettings =  web_introduction.getSettings();
        webSettings.setTextZoom(100);//设置文本的缩放倍数，默认为 100
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);//设置原生缩放工具，如果为false,禁用缩放
        webSettings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        // Together with the wide viewport above, overview mode zooms the page out so its content
        // width fits the WebView.
        webSettings.setLoadWithOverviewMode(true);
        tv_jianjie=findViewById(R.id.tv_jianjie);
        tv_title=findViewById(R.id.tv_title);
        recy_all=findViewById(R.id.recy_all);
        ll_back=findViewById(R.id.ll_back);
       banners=findViewById(R.id.bunner);
        lvHeader = findViewById(R.id.lv_header);
        scrollView = findViewById(R.id.scrollView);
        iv_back=findViewById(R.id.iv_back);
        relat_tool=findViewById(R.id.relat_tool);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapte_tuijian=new Adapte_Tuijian(this,dataBeans);
        // A staggered grid with a single vertical span lays the recommendations out as one column.
        StaggeredGridLayoutManager layoutManager=new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
        recy_all.setLayoutManager(layoutManager);
        recy_all.setAdapter(adapte_tuijian);
        // With nested scrolling off, the list scrolls only as part of the outer
        // ObservableScrollView, so drags reach the onScroll listener and drive the header and
        // toolbar effects.
        recy_all.setNestedScrollingEnabled(false);
    }

    private void HeaderTranslate(float top) {
        // Parallax effect: the header moves up by the full offset while the banner moves down by
        // half of it. For example, top = 100 puts the header at -100 and the banner at +50.
        lvHeader.setTranslationY(-top);
        banners.setTranslationY(top/2);
    }

    private void TitleAlphaChange(int upDistance, float whichChangeLength) {
        // Maps the scroll distance onto an alpha of 0 to 255 across whichChangeLength. For
        // example, upDistance 100 over a length of 200 gives 0.5 * 255, which the int cast
        // truncates to 127. Callers keep upDistance within the length or pass (1,1), which yields
        // a full 255.
        int targetAlpha = (int) (Math.abs((float) upDistance) / Math.abs(whichChangeLength) * 255);

        relat_tool.getBackground().setAlpha(targetAlpha);
    }



    public void initViews() {
        // The fade and parallax range is head_height minus title_height, the distance the header
        // can travel before the toolbar fully covers it.
        final float title_height = getResources().getDimension(R.dimen.title_height);
        final float head_height = getResources().getDimension(R.dimen.head_height);
        scrollView.setOnScrollListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScroll(int l, int t, boolean isuserScroll) {

                // Three cases are handled. Any scroll, the user's own or not, that reaches past
                // the threshold pins the toolbar opaque and parks the header at head_height.
                if(!isuserScroll&&t<=(head_height-title_height)){
                    // Only the non-user branch resets the toolbar background to white before the
                    // alpha is applied. The other branches set the alpha on whatever background
                    // relat_tool already has.
                    relat_tool.setBackgroundColor(ContextCompat.getColor(detail_main.this,R.color.white));
                    TitleAlphaChange(t, (head_height - title_height));
                    HeaderTranslate(t);
                }else if(t>(head_height-title_height)){
                    // Passing (1,1) makes the alpha 255, so past the threshold the toolbar stays
                    // fully opaque and the header stops moving.
                    TitleAlphaChange(1,1);
                    HeaderTranslate(head_height);
                    iv_back.setImageResource(R.mipmap.detal_back);
                    iv_back.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                }
                else  if(isuserScroll&&t<=(head_height-title_height)){
                    // A user drag inside the range fades the toolbar in proportion to t. At t = 0
                    // it is fully transparent, and at the threshold it reaches 255.
                    TitleAlphaChange(t, (head_height - title_height));
                    HeaderTranslate(t);
                    iv_back.setImageResource(R.mipmap.detal_back);
                }
            }
        });
    }

    /**
     * Posts the shop id along with App.lon and App.lat. Both callbacks switch to the UI thread
     * through activity.runOnUiThread because they show toasts or touch views.
     */
    public void ShopDetails(final Activity activity) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("lon", App.lon);
        map.put("lat", App.lat);
        OkHttpUtils.sendRequest("https://shop.example/api.php/Index/shopDetails", map, new OkHttpUtils.MyCallBack() {

            @Override
            public void onFailure(IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(activity, "网络加载失败,请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("AAA", "tankuang======" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Both "code" and "msg" must be present: if either is missing,
                            // getString throws JSONException, which is only printed, and nothing
                            // on the page is filled.
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            // A code of "1" fills the page, and "2" is ignored silently. Any other
                            // code shows the server's msg as a failure toast.
                            if (code.equals("1")) {
                                DetailBean detailBean = new Gson().fromJson(response, DetailBean.class);
                                tv_title.setText(detailBean.getData().getName());
                                tv_jianjie.setText(detailBean.getData().getIntroduction());
                                web_introduction.setBackgroundColor(Color.TRANSPARENT);
                                String data = getHtmlData(detailBean.getData().getDetails());
                                // The resulting document begins with the CSS style block, followed
                                // by the wrapped html. The null base URL means relative links in
                                // the details have no base to resolve against.
                                web_introduction.loadDataWithBaseURL(null, CSS_STYLE + data, "text/html", "utf-8", null);
                                // The call and navigation listeners exist only after a successful
                                // response, so tapping these rows earlier does nothing.
                                relat_call.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                       showCallDialog(detailBean.getData().getTel());
                                    }
                                });
                                relat_daohang.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Daohang(detail_main.this,detailBean.getData().getLat(),detailBean.getData().getLon(),detailBean.getData().getAddress());
                                    }
                                });
                                List<String>lists=new ArrayList<>();
                                // Copies the picture URLs into a new list, which becomes the
                                // banner's image set.
                                for (int i=0;i<detailBean.getData().getPics().size();i++){
                                    lists.add(detailBean.getData().getPics().get(i));
                                }
                                banners.setBannerStyle(1);
                                //设置图片加载器
                                banners.setImageLoader(new GlideImageLoader());
                                //设置图片集合
                                banners.setImages(lists);
                                //设置轮播时间
                                banners.isAutoPlay(true);
                                banners.setDelayTime(3000);
                                //设置指示器位置（当banner模式中有指示器时）
                                banners.setIndicatorGravity(7);
                                //banner设置方法全部调用完毕时最后调用
                                banners.start();
                                banners.setOnBannerListener(new OnBannerListener() {
                                    @Override
                                    public void OnBannerClick(int position) {
                                    }
                                });
                                // The recommendation list from the response is handed to the
                                // adapter created in findId.
                                adapte_tuijian.setNewData(detailBean.getData().getRecommend());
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
     * Builds a custom dialog from dialog_normal that asks to dial the given number. Because
     * setCancelable(false) also blocks the back key, only the two buttons close it.
     */
    private void showCallDialog(final String phone){
        AlertDialog.Builder builder = new AlertDialog.Builder(detail_main.this);
        LayoutInflater inflater = LayoutInflater.from(detail_main.this);
        View view = inflater.inflate(R.layout.dialog_normal, null);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        tvMessage.setText("拨打"+phone);
        Log.e("AAA", "phone: "+phone);
        // 设置布局
        builder.setView(view);
        final Dialog dialog = builder.create();
        // 去除dialog布局的边框
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 点击布局之外不能消失
        dialog.setCancelable(false);
        dialog.show();

        // 点击取消
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 点击确定
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed first, whatever the outcome. ACTION_DIAL only opens the
                // dialer with the number filled in and does not place the call.
                if(isNumeric(phone)){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                }else {
                    ToastUtils.showToast(detail_main.this,"该号码隐藏显示，无法拨打");
                }
            }
        });
    }
    public boolean isNumeric(String str) {
        // matches() requires the whole string to be digits. So "12345" passes, while "123-45" or
        // "+8612" fail and lead to the hidden-number toast. Because of "*", an empty string
        // passes, and a null str makes matcher throw NullPointerException.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(str);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }
    private void Daohang(Context mcontext,double lat,double lng,String site) {
        // Reuses the pop_pz_video layout for a two-choice map picker: its labels are overwritten
        // with the two map app names.
        View popup_menu = LayoutInflater.from(detail_main.this).inflate(R.layout.pop_pz_video, null);
        RelativeLayout relat_tp = popup_menu.findViewById(R.id.relat_tp);
        RelativeLayout relat_pz = popup_menu.findViewById(R.id.relat_pz);
        TextView tv_paishe = popup_menu.findViewById(R.id.tv_paishe);
        TextView tv_scsp = popup_menu.findViewById(R.id.tv_scsp);
        tv_paishe.setText("百度地图");
        tv_scsp.setText("高德地图");
        final PopupWindow popupWindow = new PopupWindow(popup_menu, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                android.R.color.transparent));// 为了去掉popupWindow的边框
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimationUpPopup);// 设置渐变的动画
        View rootview = LayoutInflater.from(detail_main.this).inflate(
                R.layout.detail_main , null);
        // The popup is anchored at the bottom of the screen, 10 pixels up from the edge.
        popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 10);
        final WindowManager.LayoutParams new_params = getWindow().getAttributes();
        // Dims the activity window to half opacity while the popup is visible. The dismiss
        // listener below restores full opacity on every way of closing, including outside taps,
        // which setOutsideTouchable allows.
        new_params.alpha = 0.5f;
        getWindow().setAttributes(new_params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                new_params.alpha = 1f;
                getWindow().setAttributes(new_params);
            }
        });
        relat_pz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // relat_pz starts the Baidu route, and relat_tp below starts the Gaode one. Each
                // then closes the popup, which also undims the window.
                goBaiduMap(mcontext,lat,lng,site);
                popupWindow.dismiss();
            }
        });
        relat_tp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               goGaodeMap(mcontext,lat,lng,site);
                popupWindow.dismiss();
            }
        });
    }
    /**
     * Linear scan over all installed packages that returns true at the first exact package-name
     * match and false if none match.
     */
    public static boolean isInstallApk(Context context,String pkgName){
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        for ( int i = 0 ; i < packageInfoList.size(); i++) {
            PackageInfo pi = packageInfoList.get(i);

            if (pi.packageName.equals(pkgName)) {
                LogUtil.e("AAA","packageInfo.packageName==="+pi.packageName);
                return true;
            }
        }
        return false;

    }
    private void goBaiduMap(Context mcontext,double lat,double lng,String site) {
        try {
            // The destination is given as "lat,lng" followed by a name field, encoded so that an
            // address with '#' or '&' stays whole, and driving is requested as the travel mode.
            Uri uri = Uri.parse("baidumap://map/direction?destination=latlng:"
                    + lat + "," + lng + "|name:" + Uri.encode(site)
                    + "&mode=driving");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // If no installed app handles the baidumap scheme, startActivity throws
            // ActivityNotFoundException, which the catch turns into the not-installed toast.
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mcontext, "您尚未安装百度地图", Toast.LENGTH_SHORT).show();
        }

    }
    private void goGaodeMap(Context mcontext,double lat,double lng,String site) {
        try {
            // The destination latitude, longitude and encoded name go into dlat, dlon and dname.
            // As with Baidu, a missing handler lands in the catch and shows a toast.
            Uri  uri = Uri.parse("amapuri://route/plan/?dlat="+lat+"&dlon="+lng+"&dname="+Uri.encode(site)+"&dev=0&t=0");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mcontext, "您尚未安装高德地图", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 包装html文本，限制img标签的图片宽度不超过屏幕宽度，高度按比例自适应
     **/
    private String getHtmlData(String bodyHTML) {
        // The viewport meta tag sets the page width to the device width and turns off user
        // scaling. The img rule shrinks wide pictures to the view width while keeping their aspect
        // ratio.
        String head = "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; width:auto; height:auto;}</style>" +
                "</head>";
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }
}
