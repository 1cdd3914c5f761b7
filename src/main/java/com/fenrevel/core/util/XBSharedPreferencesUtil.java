/*
 * Keeps one SharedPreferences editor in static fields so that writes can be chained and then saved
 * with commit. A load overload must run first: it binds the editor to the named file, or to DATA
 * when no name is given. Each later load replaces the editor, dropping any writes that were not
 * committed. The put and remove calls return the shared instance for chaining, and every method on
 * that instance is static.
 */
package com.fenrevel.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public class XBSharedPreferencesUtil {

    private static XBSharedPreferencesUtil mSharedPreferencesUtil;
    private static SharedPreferences.Editor mEditor;
    private static final String DATA = "hoolay";

    public static void load(Context context, String file) {
        mSharedPreferencesUtil = new XBSharedPreferencesUtil();
        mEditor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
    }

    /**
     * Reads come from a fresh SharedPreferences handle and do not pass through the static editor,
     * so values put but not yet committed are not visible here.
     */
    public static SharedPreferences getSharedPreferences(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void load(Context context) {
        mSharedPreferencesUtil = new XBSharedPreferencesUtil();
        mEditor = context.getSharedPreferences(DATA, Context.MODE_PRIVATE).edit();
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(DATA, Context.MODE_PRIVATE);
    }

    public static XBSharedPreferencesUtil putString(String key, String value) {
        mEditor.putString(key, value);
        return mSharedPreferencesUtil;
    }

    public static XBSharedPreferencesUtil putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
        return mSharedPreferencesUtil;
    }

    public static XBSharedPreferencesUtil remove(String key) {
        mEditor.remove(key);
        return mSharedPreferencesUtil;
    }

    public static void commit() {
        if (mEditor != null) {
            // commit writes synchronously on the calling thread, and its success flag is not
            // passed on to the caller.
            mEditor.commit();
        }
    }

}
