/*
 * A lazily created singleton that loads images into ImageViews. The plain request overloads use
 * Glide, and the overloads that report back through a Callback use Picasso. init must run first,
 * because it stores the Context that both libraries start from and the default placeholder and
 * error resources. Those resources stay 0 until init sets them. The request overloads ignore a
 * null or empty URL, but requestLocal has no such check.
 */
package com.fenrevel.core.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public class XBImageLoader {

    private static XBImageLoader mXBImageLoader;

    private XBImageLoader() {
    }

    public static XBImageLoader getInstance() {
        if (mXBImageLoader == null) {
            mXBImageLoader = new XBImageLoader();
        }
        return mXBImageLoader;
    }

    private Context context;

    private int loadingRes = 0;
    private int errorRes = 0;

    public void init(Context context, int loadingRes, int errorRes) {
        this.context = context;
        this.loadingRes = loadingRes;
        this.errorRes = errorRes;
    }

    public void request(String url, ImageView imageview) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).placeholder(loadingRes).error(errorRes).into(imageview);
        }
    }

    /**
     * The loadingRes and errorRes passed here shadow the fields, so this call uses the caller's
     * placeholders and leaves the defaults unchanged.
     */
    public void request(String url, ImageView imageview, int loadingRes, int errorRes) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).placeholder(loadingRes).error(errorRes).into(imageview);
        }
    }

    public void request(String url, ImageView imageview, Callback callback) {
        if (!TextUtils.isEmpty(url)) {
            // Picasso calls the callback when the load succeeds or fails, after the error image is
            // set.
            Picasso.with(context).load(url).placeholder(loadingRes).error(errorRes).into(imageview, callback);
        }
    }

    public void requestLocal(File file,ImageView imageview, Callback callback) {
        Picasso.with(context).load(file).placeholder(loadingRes).error(errorRes).into(imageview, callback);
    }
}
