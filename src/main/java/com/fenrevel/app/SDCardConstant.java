package com.fenrevel.app;

import java.io.File;

/**
 * The app's folders under its external files dir (its internal files dir when there is no
 * external storage). init(), called from XBApplication.onCreate, sets them and creates them.
 */
public class SDCardConstant {

    /** Downloaded course files, one folder per course name. */
    public static File RESOURSE;

    /** Cached server replies and saved exam answers. */
    public static File JSON;

    /** Downloaded attachments. */
    public static File ATTACHMENT;

    /** Recordings, images of notices and downloaded updates. */
    public static File TEMP;

    /** Cropped answer photos. */
    public static File ANSWER;

    public static void init() {
        File root = XBApplication.mXBApplication.getExternalFilesDir(null) != null
                ? XBApplication.mXBApplication.getExternalFilesDir(null) : XBApplication.mXBApplication.getFilesDir();
        RESOURSE = new File(root, "resource");
        JSON = new File(root, "json");
        ATTACHMENT = new File(root, "attachment");
        TEMP = new File(root, "temp");
        ANSWER = new File(root, "answer");
        RESOURSE.mkdirs();
        JSON.mkdirs();
        ATTACHMENT.mkdirs();
        TEMP.mkdirs();
        ANSWER.mkdirs();
    }
}
