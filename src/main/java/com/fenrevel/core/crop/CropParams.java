/*
 * Mutable settings for an image crop request. The constructor fills every field with defaults: a
 * square 1:1 aspect, 900x900 output and JPEG format, with compression off but preset to quality 90
 * at 720x1280. It then takes an output Uri from CropHelper. Callers change the public fields
 * directly afterwards.
 */
package com.fenrevel.core.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class CropParams {
    public static final String CROP_TYPE = "image/*";
    public static final int DEFAULT_ASPECT = 1;

    public static final int DEFAULT_OUTPUT = 900;
    /**
     * toString on the enum constant gives its name, so the format is stored as the text "JPEG".
     */
    public static final String OUTPUT_FORMAT = Bitmap.CompressFormat.JPEG.toString();
    public static final int DEFAULT_COMPRESS_QUALITY = 90;
    public static final int DEFAULT_COMPRESS_WIDTH = 720;
    public static final int DEFAULT_COMPRESS_HEIGHT = 1280;

    public Uri uri;
    public Context context;
    public String type;
    public int aspectX;
    public int aspectY;
    public String crop;
    public boolean scale;
    public boolean returnData;
    public int outputX;
    public int outputY;
    public boolean noFaceDetection;
    public String outputFormat;
    public boolean scaleUpIfNeeded;
    public boolean enable;
    public boolean rotateToCorrectDirection;
    public boolean compress;
    public int compressQuality;
    public int compressWidth;
    public int compressHeight;

    public CropParams(Context context) {
        this.context = context;
        type = CROP_TYPE;
        outputFormat = OUTPUT_FORMAT;
        // The crop flag is kept as the string "true", not a boolean, unlike the other switches.
        crop = "true";
        scale = true;
        returnData = false;
        noFaceDetection = true;
        scaleUpIfNeeded = true;
        enable = true;
        rotateToCorrectDirection = false;
        compress = false;
        compressQuality = DEFAULT_COMPRESS_QUALITY;
        compressWidth = DEFAULT_COMPRESS_WIDTH;
        compressHeight = DEFAULT_COMPRESS_HEIGHT;
        aspectX = DEFAULT_ASPECT;
        aspectY = DEFAULT_ASPECT;
        outputX = DEFAULT_OUTPUT;
        outputY = DEFAULT_OUTPUT;
        refreshUri();
    }

    /**
     * Replaces uri with whatever CropHelper.generateUri returns at the time of the call; the
     * constructor calls it once.
     */
    public void refreshUri() {
        uri = CropHelper.generateUri();
    }

}
