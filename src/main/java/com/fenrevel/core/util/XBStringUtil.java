package com.fenrevel.core.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class XBStringUtil {

    /**
     * Text to int. A decimal such as "85.5" is cut to 85; null or text that is not a number gives 0.
     */
    public static int toInt(String str) {
        return (int) toLong(str);
    }

    /**
     * Text to long. A decimal is cut toward zero; null or text that is not a number gives 0.
     */
    public static long toLong(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(str.trim());
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }

    /**
     * 文件大小转为 B/KB/MB/GB 文本
     */
    public static String formetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readInputStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Reads a UTF-8 text file; a missing or unreadable file gives null.
     */
    public static String readData(File file) {
        try {
            return readInputStream(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes data as UTF-8 to path, replacing the file. A missing parent folder is created.
     */
    public static void writeData(String path, String data) throws IOException {
        new File(path).getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(data.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
