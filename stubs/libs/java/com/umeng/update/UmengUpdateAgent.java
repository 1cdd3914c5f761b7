/*
 * Stand-in for com.umeng.update.UmengUpdateAgent (Umeng auto-update SDK), which no registry
 * serves. It does nothing: no update check is made and nothing goes over the network.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
    }

    public static void update(Context context) {
    }
}
