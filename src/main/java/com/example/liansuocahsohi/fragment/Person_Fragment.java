/*
 * Shows the personal-centre tab: it reads the saved login token and uid, points each menu entry
 * either at its own screen or at the login screen, and fills in the name, mijin text, agent entry
 * and avatar from the User/info request. onCreateView hands the inflated view to findId, which
 * loads token and uid from the "isloading" preferences, registers on EventBus, picks btn or
 * btn_no, and calls Info. Info sends the token and uid fields as they stand, so they must be read
 * from preferences before each call. onEventLoging re-reads or reloads after login, profile edits
 * and top-ups, and onDestroy unregisters from EventBus.
 */
package com.example.liansuocahsohi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.bean.EventLoging;
import com.example.liansuocahsohi.bean.UserBean;
import com.example.liansuocahsohi.ui.Person_shezhi;
import com.example.liansuocahsohi.ui.logion.logion_mian;
import com.example.liansuocahsohi.ui.person.Accity_dlzx;
import com.example.liansuocahsohi.ui.person.Activity_Wdqb;
import com.example.liansuocahsohi.ui.person.Activity_wdmj;
import com.example.liansuocahsohi.ui.person.Acvity_dkxx;
import com.example.liansuocahsohi.ui.person.Acvity_wdtd;
import com.example.liansuocahsohi.ui.person.Person_mima;
import com.example.liansuocahsohi.ui.person.Person_tousu;
import com.example.liansuocahsohi.uitls.IOSToast;
import com.example.liansuocahsohi.uitls.LogUtil;
import com.example.liansuocahsohi.uitls.OkHttpUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class Person_Fragment extends Fragment {
    private SharedPreferences sharedPreferences;
    /**
     * An empty token is taken to mean the user is logged out. token and uid are both sent by Info.
     */
    private String token = "";
    private String uid = "";
    /**
     * relat_dltd is the agent entry and relat_no is shown in its place. Info makes exactly one of
     * the two visible.
     */
    private RelativeLayout relat_wdqb,relat_dkxx,relat_mima,
            relat_tousu,relat_wdtd,relat_dltd,relat_no;

    private TextView tv_phone,tv_wdmj,tv_mijin;
    private ImageView img_tx,img_shezhi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the root's own layout_* attributes are not applied by the
        // inflater.
        View view = inflater.inflate(R.layout.fragment_person,null,false);
        // findId picks the listeners according to the login state
        findId(view);

        return view;
    }


    private void findId(View view) {
        sharedPreferences=getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token=sharedPreferences.getString("token","");
        uid=sharedPreferences.getString("uid","");

        relat_wdqb = view.findViewById(R.id.relat_wdqb);
        relat_dkxx = view.findViewById(R.id.relat_dkxx);
        relat_mima = view.findViewById(R.id.relat_mima);
        relat_tousu = view.findViewById(R.id.relat_tousu);
        relat_wdtd = view.findViewById(R.id.relat_wdtd);
        relat_dltd = view.findViewById(R.id.relat_dltd);
        relat_no = view.findViewById(R.id.relat_no);
        tv_phone = view.findViewById(R.id.tv_phone);
        tv_wdmj = view.findViewById(R.id.tv_wdmj);
        img_tx = view.findViewById(R.id.img_tx);
        img_shezhi = view.findViewById(R.id.img_shezhi);
        tv_mijin = view.findViewById(R.id.tv_mijin);

        // findId runs on every onCreateView, while unregistering happens only in onDestroy.
        // Registering the same subscriber twice makes EventBus throw, so this check keeps a
        // recreated view from crashing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Info is called in both branches, even with an empty token and uid. The server's reply
        // code then decides whether the logged-out text stays.
        if (token.equals("")){
            btn_no();
        }else {
            btn();
        }
        Info(getActivity());
    }

    /**
     * Logged-in wiring: each entry opens its own screen. setOnClickListener replaces the previous
     * listener, so this overwrites anything btn_no set. tv_phone gets no listener here.
     */
    private void btn(){
        img_shezhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(), Person_shezhi.class);
                startActivity(intent);
            }
        });

        relat_wdqb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(), Activity_Wdqb.class);
                startActivity(intent);
            }
        });
        relat_dkxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(), Acvity_dkxx.class);
                startActivity(intent);
            }
        });
        relat_mima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(), Person_mima.class);
                startActivity(intent);
            }
        });
        relat_tousu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(), Person_tousu.class);
                startActivity(intent);
            }
        });

        tv_wdmj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(), Activity_wdmj.class);
                startActivity(intent);
            }
        });
        relat_wdtd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(), Acvity_wdtd.class);
                startActivity(intent);
            }
        });

        relat_dltd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(), Accity_dlzx.class);
                startActivity(intent);
            }
        });

    }
    /**
     * Logged-out wiring: covers the same eight views as btn, and every one of them opens the login
     * screen through logion.
     */
    private void btn_no(){
        tv_phone.setText("请登录");
        relat_wdqb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              logion();
            }
        });
        img_shezhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logion();
            }
        });
        relat_dkxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logion();
            }
        });
        relat_mima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logion();
            }
        });
        relat_tousu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logion();
            }
        });

        tv_wdmj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               logion();
            }
        });
        relat_wdtd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logion();
            }
        });

        relat_dltd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logion();
            }
        });
    }
    /**
     * Shared target of all logged-out clicks. It opens the login activity and leaves this fragment
     * in place underneath.
     */
    private void logion() {
        Intent intent=new Intent(getContext(), logion_mian.class);
        startActivity(intent);
    }
    /*
        个人中心信息
     */
    public void Info(final Activity activity){
        // Both values come from the fields, so they are empty strings when nothing is saved.
        HashMap<String ,String> params=new HashMap<>();
        params.put("uid",uid);
        params.put("token",token);
        LogUtil.e("AAA","params=="+params);
        // Both callbacks wrap their work in runOnUiThread, so toasts and view updates run on the
        // main thread whatever thread OkHttpUtils calls back on.
        OkHttpUtils.sendRequest("https://shop-api.example/api.php/User/info", params, new OkHttpUtils.MyCallBack() {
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
                        LogUtil.e("AAA","tankuang======"+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // getString throws JSONException when "code" or "msg" is missing. The
                            // catch below only prints it, so the views keep their current content.
                            String code=jsonObject.getString("code");
                            String msg=jsonObject.getString("msg");
                            // Code "1" is success, and the whole response is then parsed again
                            // into UserBean to fill the views.
                            if (code.equals("1")){
                                UserBean bean=new Gson().fromJson(response, UserBean.class);
                                // An empty nickname falls back to the masked phone. If the phone
                                // is empty too, tv_phone keeps whatever text it already had.
                                if (bean.getData().getNickname().equals("")){
                                    if (!bean.getData().getPhone().equals("")){
                                        // mask digits 4 to 7 of the phone number
                                        String phone = bean.getData().getPhone();
                                        // Keeps the first three characters, then four asterisks,
                                        // then everything from index 7. For example, 13812345678
                                        // becomes 138 + **** + 5678 = 138****5678.
                                        String maskedPhone = phone.substring(0,3) + "****" + phone.substring(7);
                                        tv_phone.setText(maskedPhone);
                                    }

                                }else{
                                    tv_phone.setText(bean.getData().getNickname());
                                }
                                // Only is_agent == 1 shows the agent entry. Any other value,
                                // including 0, hides it and shows relat_no.
                                if (bean.getData().getIs_agent()==1){
                                    relat_dltd.setVisibility(View.VISIBLE);
                                    relat_no.setVisibility(View.GONE);
                                }else{
                                    relat_dltd.setVisibility(View.GONE);
                                    relat_no.setVisibility(View.VISIBLE);
                                }
                                // mijin is shown exactly as the server returns it, with no
                                // formatting.
                                tv_mijin.setText(bean.getData().getMijin());
                                // The same default avatar is used as placeholder and on error, so
                                // a missing or broken pic still shows touxiang, cropped to a
                                // circle.
                                RequestOptions requestOptions =new RequestOptions()
                                        .placeholder(R.mipmap.touxiang)
                                        .error(R.mipmap.touxiang)
                                        .circleCrop();
                                // Glide.with(Activity) binds the load to the application, not to
                                // the activity, so it also runs for an activity already destroyed.
                                Glide.with(activity)
                                        .load(bean.getData().getPic())
                                        .apply(requestOptions)
                                        .into(img_tx);
                            }else if (code.equals("2")){
                                // Code "2" resets the text to the login prompt, whatever btn or
                                // btn_no set earlier.
                                tv_phone.setText("请登录");
                                // This listener is added only on code "2"; btn() leaves it, and the
                                // login event takes it off.
                                tv_phone.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent=new Intent(getContext(), logion_mian.class);
                                        startActivity(intent);
                                    }
                                });
                            } else{
                                // Any code other than "1" or "2" shows the server's msg as a
                                // failure toast and leaves the views unchanged.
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


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoging(EventLoging event){
        // The event type is matched by exact string, and the three checks are independent ifs.
        // "立即登陆" is the only type that re-reads preferences and rewires the listeners.
        if (event.getType().equals("立即登陆")){
            // Preferences are read again because the login screen has just written a new token and
            // uid; the new user's name, avatar and mijin are then loaded.
            sharedPreferences=getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
            uid=sharedPreferences.getString("uid","");
            token=sharedPreferences.getString("token","");
            if (token.equals("")){
                btn_no();
            }else{
            // Calling btn after btn_no replaces every login-only listener with the real screen
            // targets.
            btn();
            tv_phone.setOnClickListener(null);
            }
            Info(getActivity());
        }
        // This only reloads, using the token and uid already held. Preferences are not read again.
        if (event.getType().equals("修改信息")) {
            Info(getActivity());
        }
        // After "充值成功" the data is fetched again, so the values shown come from the server's
        // current state.
        if (event.getType().equals("充值成功")){
            Info(getActivity());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call guarded in findId.
        EventBus.getDefault().unregister(this);
    }
}
