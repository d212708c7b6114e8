/*
 * Collects complaint text and optional pictures, then posts them. initView seeds pics with a blank
 * entry 0 for the add tile and binds UploadAdapter_New. Tapping entry 0 opens the image picker,
 * onActivityResult passes the Uri to Upload, and a successful upload appends the returned url to
 * pics. The activity changes pics directly and calls notifyDataSetChanged after each change.
 * Complaint joins every entry after index 0 and sends it with the text. The screen closes only
 * when the reply's code is "1".
 */
package com.example.liansuocahsohi.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.example.liansuocahsohi.App;
import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.adapter.UploadAdapter_New;
import com.example.liansuocahsohi.uitls.BaseActivity;
import com.example.liansuocahsohi.uitls.IOSToast;
import com.example.liansuocahsohi.uitls.LogUtil;
import com.example.liansuocahsohi.uitls.OkHttpUtils;
import com.example.liansuocahsohi.uitls.loadingh.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉: a text and a picture grid. Entry 0 of the grid is the add tile (picks an image, uploads it
 * and adds its url); the other entries are uploaded urls with a delete button. Submit sends the
 * text and the urls joined by "," to User/complaint.
 */
public class Person_tousu extends BaseActivity {

    /**
     * Request code for the image picker. onActivityResult ignores results that carry any other
     * code.
     */
    private static final int PICK_IMAGE = 1;

    private EditText edit_content;
    private GridView grid_pic;
    private TextView tv_submit;
    private UploadAdapter_New uploadAdapter;
    // Index 0 is the filler for the add tile, the rest are uploaded urls.
    private List<String> pics = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    private String token, uid;

    @Override
    protected int getResourceId() {
        return R.layout.person_tousu;
    }

    @Override
    protected void titleBackPress() {
        finish();
    }

    @Override
    protected void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //状态栏字体颜色为黑色字体
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Missing keys fall back to "". The values are sent unchanged with the complaint.
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        tvTitle.setText("投诉");
        edit_content = findViewById(R.id.edit_content);
        grid_pic = findViewById(R.id.grid_pic);
        tv_submit = findViewById(R.id.tv_submit);

        // The blank entry must be present before the list is handed to the adapter. Both the pos
        // == 0 check in img and the loop in Complaint, which starts at 1, depend on it.
        pics.add("");
        uploadAdapter = new UploadAdapter_New(this);
        uploadAdapter.setObjects(pics);
        uploadAdapter.setAction(new UploadAdapter_New.ImageAction() {
            @Override
            public void del(int pos) {
                // pos is an index into pics, so the entries after it shift down by one. Later
                // indices then refer to different pictures.
                pics.remove(pos);
                uploadAdapter.notifyDataSetChanged();
            }

            @Override
            public void img(int pos) {
                // Taps on uploaded pictures (pos above 0) do nothing. Only the add tile opens the
                // picker.
                if (pos == 0) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, PICK_IMAGE);
                }
            }
        });
        grid_pic.setAdapter(uploadAdapter);
        btn();
    }

    private void btn() {
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edit_content.getText().toString().trim().equals("")) {
                    IOSToast.showFail(Person_tousu.this, "请输入投诉内容");
                } else {
                    Complaint(Person_tousu.this);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user cancels or the picker returns no Uri, nothing is uploaded and no dialog
        // appears.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Upload(this, data.getData());
        }
    }

    //上传图片
    public void Upload(final Activity activity, Uri uri) {
        final LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        OkHttpUtils.uploadFile("https://api.example/api.php/Public/upload", activity, uri, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        IOSToast.showFail(activity, "网络加载失败,请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        LogUtil.e("AAA", "上传======" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            // This endpoint's reply has no branch for codes 2 and 3. Any code
                            // other than "1" just shows msg, and the list stays as it was.
                            if (code.equals("1")) {
                                // Appending keeps pictures in the order they were picked. This
                                // code sets no limit on how many can be added.
                                pics.add(jsonObject.getJSONObject("data").getString("url"));
                                uploadAdapter.notifyDataSetChanged();
                            } else {
                                IOSToast.showWarn(activity, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    //投诉
    public void Complaint(final Activity activity) {
        final LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        // Entry 0 is the add tile, so only the entries after it are sent.
        StringBuilder pic = new StringBuilder();
        // For pics = ["", "a.jpg", "b.jpg"] the result is "a.jpg,b.jpg". The comma goes only
        // before the second and later urls. With just the blank entry the loop never runs, and
        // pics is sent as "".
        for (int i = 1; i < pics.size(); i++) {
            if (pic.length() > 0) {
                pic.append(",");
            }
            pic.append(pics.get(i));
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        // The trimmed text is sent, matching the trimmed empty check in btn.
        params.put("content", edit_content.getText().toString().trim());
        params.put("pics", pic.toString());
        OkHttpUtils.sendRequest("https://api.example/api.php/User/complaint", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        IOSToast.showFail(activity, "网络加载失败,请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        LogUtil.e("AAA", "投诉======" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (code.equals("1")) {
                                IOSToast.showWarn(activity, msg);
                                // On success the text and pictures are dropped with the screen. No
                                // other screen is notified here.
                                finish();
                            } else if (code.equals("2") || code.equals("3")) {
                                App.Loging_Fail(activity);
                            } else {
                                // Any other code keeps the text and pictures, so the user can
                                // submit again without re-entering them.
                                IOSToast.showWarn(activity, msg);
                            }
                        } catch (JSONException e) {
                            // A reply that isn't JSON or lacks code or msg ends here. The dialog
                            // is already gone and the screen stays open as it was.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
