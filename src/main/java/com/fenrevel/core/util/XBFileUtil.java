package com.fenrevel.core.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class XBFileUtil {

    public static void mkdir(File file, String dirName) {
        File fileDir = new File(file, dirName);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
    }

    public static void mkdir(String dirPath) {
        if (!TextUtils.isEmpty(dirPath)) {
            File fileDir = new File(dirPath);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
        }
    }

    /**
     * 判断文件是否已经存在
     *
     * @param filePath
     * @return
     */
    public static boolean isFileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File fileDir = new File(filePath);
        return fileDir.exists();
    }

    /**
     * 获取文件大小
     *
     * @param filePath
     * @return
     */
    public static long getFileSize(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        File fileDir = new File(filePath);
        // File.length gives 0 for a missing file as well as an empty one, so 0 does not tell the
        // two apart.
        return fileDir.length();
    }

    /**
     * 删除文件
     *
     * @param filePath
     */
    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        // delete returns false when the file is absent or cannot be removed, and a non-empty
        // directory is not removed.
        return file.delete();
    }

    public static boolean rename(String oldFilePath, String newFilePath) {
        File dirFrom = new File(oldFilePath);
        File dirTo = new File(newFilePath);
        boolean result = false;
        try {
            // Any exception from renameTo leaves result false, so callers only ever see a boolean.
            result = dirFrom.renameTo(dirTo);
        } catch (Exception e) {
        }
        return result;
    }

    public static String getMimeType(File file) {
        String suffix = getSuffix(file);
        if (suffix == null) {
            return "file/*";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        if (type != null && !type.isEmpty()) {
            return type;
        }
        return "file/*";
    }

    /**
     * 获取文件名的后缀名
     */
    private static String getSuffix(File file) {
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }
        String fileName = file.getName();
        // A name ending in a dot, such as "notes.", has nothing after the dot to look up.
        if (fileName.equals("") || fileName.endsWith(".")) {
            return null;
        }
        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            // Example: "Photo.JPG" gives index 5 and suffix "jpg". Locale.US keeps the lowercasing
            // independent of the device language.
            return fileName.substring(index + 1).toLowerCase(Locale.US);
        } else {
            return null;
        }
    }

}
