package com.fenrevel.core.util;

import android.content.Context;

/**
 * Density conversions and screen size, both from the resources' display metrics.
 */
public class XBDisplayUtil {

    public static int dp2Px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2Dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Screen width in pixels.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getHeigth(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
