/*
 * Banner image loader that hands each item to Glide with center-crop scaling and one image shown
 * both while loading and on error.
 */
package com.example.liansuocahsohi.uitls;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.liansuocahsohi.R;
import com.youth.banner.loader.ImageLoader;

/**
 * 轮播图的图片加载：用 Glide 加载每一项（地址、资源等 Glide 能读的都行）。
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.zanweitu)
                .error(R.mipmap.zanweitu);
        // Glide.with(context) binds the request to the lifecycle Glide finds for that context, so
        // the load stops with it.
        Glide.with(context)
                .load(path)
                .apply(options)
                .into(imageView);
    }
}
