// Small stand-in for the unserved 1.x banner library (com.youth.banner), written for this app.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Shows one banner item in an ImageView; the app's GlideImageLoader extends it. */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
