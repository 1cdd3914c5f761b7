package com.fenrevel.app;

import android.app.Application;
import android.graphics.Typeface;

import com.fenrevel.core.util.XBImageLoader;
import com.guokai.app.R;

/**
 * Sets up what the rest of the app reads statically: the application context, the icon font,
 * the image loader and the storage folders.
 */
public class XBApplication extends Application {

    public static XBApplication mXBApplication;

    /**
     * FontAwesome 4, shown by XBTextView; the fa_* strings are its glyphs.
     */
    public static Typeface font;

    @Override
    public void onCreate() {
        super.onCreate();
        mXBApplication = this;
        font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        XBImageLoader.getInstance().init(this, R.drawable.fw_image_loading, R.mipmap.ic_error);
        SDCardConstant.init();
    }
}
