/*
 * Sends form or multipart POST requests through one shared OkHttpClient and reports the body text
 * or an IOException through MyCallBack. sendRequest and uploadFile only build the request body;
 * both end in post, which rewrites the URL through baseUrl and enqueues the call. uploadFile reads
 * the whole file on the calling thread before anything is sent.
 */
package com.example.liansuocahsohi.uitls;

import androidx.annotation.NonNull;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Okio;

/**
 * 网络请求：表单 POST，异步，回调在 OkHttp 的线程上（调用方自己 runOnUiThread）。
 * 系统属性 app.api.base（如 http://127.0.0.1:12345）非空时替换每个地址的 scheme+host(+port)，路径不变。
 */
public class OkHttpUtils {

    public static final String BASE_PROPERTY = "app.api.base";

    /**
     * One client shares its connection pool and dispatcher threads across all requests.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public interface MyCallBack {
        void onFailure(IOException e);

        void onResponse(String response);
    }

    /**
     * 表单 POST，每个参数按 String.valueOf(value) 发送（null 发 "null"）。
     */
    public static void sendRequest(String url, Map<String, ?> params, final MyCallBack callBack) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // String.valueOf on the key means a null key is also sent as the text "null".
                builder.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        post(url, builder.build(), callBack);
    }

    /**
     * 上传选中的图片（content/file Uri），multipart 字段名 "file"；读不出时回调 onFailure。
     */
    public static void uploadFile(String url, Context context, Uri uri, final MyCallBack callBack) {
        // When the resolver reports no type, image/jpeg is used. The file name in the part is
        // always upload.jpg.
        String type = context.getContentResolver().getType(uri);
        byte[] bytes;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bytes = Okio.buffer(Okio.source(in)).readByteArray();
        } catch (IOException e) {
            callBack.onFailure(e);
            return;
        }
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "upload.jpg",
                        RequestBody.create(bytes, MediaType.parse(type == null ? "image/jpeg" : type)))
                .build();
        post(url, body, callBack);
    }

    private static void post(String url, RequestBody body, final MyCallBack callBack) {
        Request request = new Request.Builder().url(baseUrl(url)).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callBack.onFailure(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                String text;
                try (ResponseBody responseBody = response.body()) {
                    // Every HTTP status, errors included, reaches onResponse with its body text.
                    // Only transport or read failures go to onFailure.
                    text = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    callBack.onFailure(e);
                    return;
                }
                // Runs after the try block has closed the body, so the callback holds only the
                // string.
                callBack.onResponse(text);
            }
        });
    }

    /**
     * 有 app.api.base 时，把 url 的 scheme://host[:port] 换成它。
     */
    static String baseUrl(String url) {
        String base = System.getProperty(BASE_PROPERTY);
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        // Trailing slashes are dropped so that the base plus a path starting with "/" never
        // doubles the slash.
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int path = scheme + 3;
        while (path < url.length() && "/?#".indexOf(url.charAt(path)) < 0) {
            path++;
        }
        return base + url.substring(path);
    }
}
