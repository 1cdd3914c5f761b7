package com.fenrevel.app;

import java.io.File;

/**
 * The app's folders under its external files dir (its internal files dir when there is no
 * external storage). The fields are set when the class is first used, which is after
 * XBApplication.onCreate; init() creates the folders.
 */
public class SDCardConstant {

    private static final File ROOT = XBApplication.mXBApplication.getExternalFilesDir(null) != null
            ? XBApplication.mXBApplication.getExternalFilesDir(null) : XBApplication.mXBApplication.getFilesDir();

    /** Downloaded course files, one folder per course name. */
    public static final File RESOURSE = new File(ROOT, "resource");

    /** Cached server replies and saved exam answers. */
    public static final File JSON = new File(ROOT, "json");

    /** Downloaded attachments. */
    public static final File ATTACHMENT = new File(ROOT, "attachment");

    /** Recordings, images of notices and downloaded updates. */
    public static final File TEMP = new File(ROOT, "temp");

    /** Cropped answer photos. */
    public static final File ANSWER = new File(ROOT, "answer");

    public static void init() {
        RESOURSE.mkdirs();
        JSON.mkdirs();
        ATTACHMENT.mkdirs();
        TEMP.mkdirs();
        ANSWER.mkdirs();
    }
}
