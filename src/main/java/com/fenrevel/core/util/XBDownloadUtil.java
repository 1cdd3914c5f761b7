/*
 * Copies an HTTP response body into a local file with HttpURLConnection. downloadFile and
 * downImage both go through download, which creates the parent folder, rejects any status other
 * than 200, streams the body in 8 KB chunks and deletes the partly written file if an IOException
 * occurs. downloadFile swallows the failure while downImage rethrows it.
 */
package com.fenrevel.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking downloads, for worker threads only. Callers treat an existing file as a finished
 * download, so a failed download leaves no file behind.
 */
public class XBDownloadUtil {

    /**
     * Saves url to savePath. Failures are logged and swallowed.
     */
    public static void downloadFile(String url, String savePath) {
        try {
            download(url, savePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike downloadFile, this lets the IOException reach the caller.
     */
    public static void downImage(String url, String savePath) throws IOException {
        download(url, savePath);
    }

    private static void download(String url, String savePath) throws IOException {
        File file = new File(savePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 s to connect and 30 s between reads; a timeout surfaces as an IOException and
        // triggers the cleanup below.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        InputStream in = null;
        OutputStream out = null;
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // The stream is closed before the delete so the file is no longer held open, and set
            // to null so the finally block does not close it twice.
            if (out != null) {
                out.close();
                out = null;
            }
            file.delete();
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            connection.disconnect();
        }
    }
}
