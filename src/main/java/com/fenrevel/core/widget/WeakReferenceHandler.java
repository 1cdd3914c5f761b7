/*
 * A Handler that keeps its Context only through a weak reference and passes every message to
 * handle, which does nothing unless a subclass overrides it.
 */
package com.fenrevel.core.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakReferenceHandler extends Handler {

    WeakReference<Context> mContextReference;

    public WeakReferenceHandler(Context activity) {
        this.mContextReference = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        handle(msg);
    }

    public void handle(Message msg) {

    }
}
