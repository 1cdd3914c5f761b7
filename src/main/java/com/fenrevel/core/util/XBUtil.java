package com.fenrevel.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

public class XBUtil {

    private static final String[] VIDEO_SUFFIXES = {".mp4", ".3gp", ".avi", ".mkv", ".flv", ".wmv",
            ".mov", ".rmvb", ".rm", ".mpg", ".mpeg", ".m4v"};

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits. Used to name cache files.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A short vibration, needing the VIBRATE permission.
     */
    public static void vibrator(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    public static boolean isNetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * This build's versionCode as a string, or "0" when the package cannot be read.
     */
    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /**
     * True when the URL ends in a video extension (a query string is ignored).
     */
    public static boolean isVideo(String url) {
        if (url == null) {
            return false;
        }
        String path = url.toLowerCase(Locale.US);
        int query = path.indexOf('?');
        if (query != -1) {
            path = path.substring(0, query);
        }
        for (String suffix : VIDEO_SUFFIXES) {
            if (path.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Full-width characters to half-width: the ideographic space becomes a space and U+FF01 to
     * U+FF5E become their ASCII forms, so mixed text wraps evenly in a TextView.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] >= '\uff01' && c[i] <= '\uff5e') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * Replaces 【】！ with their ASCII forms and drops 『』. Leading spaces are kept.
     */
    public static String stringFilter(String str) {
        return str.replace("【", "[").replace("】", "]").replace("！", "!")
                .replace("『", "").replace("』", "");
    }

    /**
     * A deep copy through Java serialisation, so every element must be Serializable.
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> deepCopy(ArrayList<T> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(src);
        out.close();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        return (ArrayList<T>) in.readObject();
    }
}
