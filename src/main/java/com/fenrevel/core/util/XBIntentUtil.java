package com.fenrevel.core.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenrevel.core.R;

import java.io.File;

/**
 * Opens local files in other apps through ACTION_VIEW with a file:// URI. When no app can handle
 * the type, a toast says so.
 */
public class XBIntentUtil {

    public static void openDoc(Context context, String path) {
        start(context, view(path, "application/msword"));
    }

    public static void openPPT(Context context, String path) {
        start(context, view(path, "application/vnd.ms-powerpoint"));
    }

    public static void openExcel(Context context, String path) {
        start(context, view(path, "application/vnd.ms-excel"));
    }

    public static void openMP4(Context context, String path) {
        start(context, view(path, "video/mp4"));
    }

    public static void openTxt(Context context, String path) {
        start(context, view(path, "text/plain"));
    }

    /**
     * Opens any file, with the MIME type taken from its extension.
     */
    public static void openFile(Context context, String path) {
        start(context, openFile(path));
    }

    /**
     * The view intent for any file, with the MIME type taken from its extension. The caller starts
     * it.
     */
    public static Intent openFile(String path) {
        return view(path, XBFileUtil.getMimeType(new File(path)));
    }

    private static Intent view(String path, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        return intent;
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            XBToastUtil.showToast(context, R.string.can_not_open);
        }
    }
}
