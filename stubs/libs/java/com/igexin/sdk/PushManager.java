/*
 * Stand-in for com.igexin.sdk.PushManager (Getui push SDK), which no registry serves. It does
 * nothing: no push service is started and no alias is registered.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }

    public void bindAlias(Context context, String alias) {
    }
}
