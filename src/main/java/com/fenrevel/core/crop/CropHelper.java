/*
 * Drives a capture or pick, then an optional crop, then an optional compress, with one CropParams
 * shared by every step. The caller starts a camera or gallery intent with REQUEST_CAMERA or
 * REQUEST_PICK and passes each activity result to handleResult. handleResult checks whether
 * params.uri was filled, and when it was not it copies a returned content URI into it. It then
 * either asks the handler to start the crop activity with REQUEST_CROP or finishes. Finishing
 * reports params.uri through onPhotoCropped, or with params.compress writes a scaled JPEG to a new
 * cache file and reports that file through onCompressed.
 */
package com.fenrevel.core.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.fenrevel.core.util.XBPhotoUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Builds the camera, gallery and crop intents for a CropParams and turns their results into
 * CropHandler calls. The picture always ends up in the file at params.uri.
 */
public class CropHelper {

    /**
     * Request codes the caller must use when starting these intents, since handleResult ignores
     * results for any other code.
     */
    public static final int REQUEST_CROP = 127;
    public static final int REQUEST_CAMERA = 128;
    public static final int REQUEST_PICK = 129;

    private static final String CROP_CACHE_FOLDER = "crop";

    /**
     * A new file:// URI for a JPEG in the crop cache folder on external storage.
     */
    public static Uri generateUri() {
        File folder = new File(Environment.getExternalStorageDirectory(), CROP_CACHE_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The name carries the current time in milliseconds, so two calls within the same
        // millisecond return the same URI.
        return Uri.fromFile(new File(folder, "image-" + System.currentTimeMillis() + ".jpg"));
    }

    public static Intent buildCameraIntent(CropParams params) {
        // The camera writes the photo straight to params.uri, and handleResult later opens
        // params.uri.getPath() as a local file, so the URI needs to be a file URI such as
        // generateUri returns.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    /**
     * With params.enable the picker is asked to crop into params.uri; pickers that ignore this are
     * handled in handleResult.
     */
    public static Intent buildGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(params.type);
        if (params.enable) {
            putCropExtras(intent, params);
        }
        return intent;
    }

    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        // Results for other request codes belong to the caller and are left alone; with no handler
        // there is nobody to report to.
        if (handler == null || (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA && requestCode != REQUEST_PICK)) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCancel();
            return;
        }
        // Any result code other than OK or CANCELED is dropped without a callback.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        CropParams params = handler.getCropParams();
        if (params == null) {
            handler.onFailed("CropParams is null");
            return;
        }
        // The output file is probed by length: a missing file gives 0, the same as an empty one,
        // so both count as nothing written.
        File output = new File(params.uri.getPath());
        if (requestCode == REQUEST_CAMERA) {
            // For the camera the returned Intent is not consulted at all; only the file the camera
            // wrote decides success.
            if (output.length() > 0) {
                cropOrFinish(handler, params);
            } else {
                handler.onFailed("No photo taken");
            }
            return;
        }
        if (output.length() > 0) {
            // The picker or the crop activity wrote params.uri itself.
            finish(handler, params);
            return;
        }
        // Otherwise the result is a content URI to copy into params.uri.
        if (data == null || data.getData() == null || !copy(params, data.getData(), output)) {
            handler.onFailed("No image returned");
            return;
        }
        // A freshly picked image still has to go through the crop step, while a crop result that
        // arrived as a content URI is already cropped and only needs finishing.
        if (requestCode == REQUEST_PICK) {
            cropOrFinish(handler, params);
        } else {
            finish(handler, params);
        }
    }

    /**
     * Crops params.uri in place when params.enable. A device without a crop activity keeps the
     * uncropped picture.
     */
    private static void cropOrFinish(CropHandler handler, CropParams params) {
        if (!params.enable) {
            finish(handler, params);
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(params.uri, params.type);
        // The URI permission flags let the crop app read the file and write its result back; that
        // result returns to handleResult under REQUEST_CROP.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        putCropExtras(intent, params);
        // Without a context the crop activity cannot be looked up, so the picture is also finished
        // uncropped in that case.
        if (params.context != null && intent.resolveActivity(params.context.getPackageManager()) != null) {
            handler.handleIntent(intent, REQUEST_CROP);
        } else {
            finish(handler, params);
        }
    }

    private static void finish(CropHandler handler, CropParams params) {
        // Uncompressed, the handler gets params.uri itself; compressed, it gets a different file
        // and params.uri is left unchanged.
        if (!params.compress) {
            handler.onPhotoCropped(params.uri);
            return;
        }
        // Example: a 4000x3000 photo with compressWidth 800 and compressHeight 600 is decoded with
        // sample size 4 to 1000x750 and then scaled to 800x600.
        Bitmap bitmap = XBPhotoUtil.getImageThumbnail(params.uri.getPath(), params.compressWidth, params.compressHeight);
        if (bitmap == null) {
            handler.onFailed("Image cannot be decoded");
            return;
        }
        // The compressed copy goes to a fresh cache URI, so params.uri keeps the full-size
        // picture.
        Uri compressed = generateUri();
        OutputStream out = null;
        try {
            out = new FileOutputStream(compressed.getPath());
            bitmap.compress(Bitmap.CompressFormat.JPEG, params.compressQuality, out);
        } catch (IOException e) {
            handler.onFailed(e.getMessage());
            return;
        } finally {
            // The stream is closed and the bitmap recycled on both the success and the failure
            // path; onCompressed is reached only when no IOException occurred.
            close(out);
            bitmap.recycle();
        }
        handler.onCompressed(compressed);
    }

    private static void putCropExtras(Intent intent, CropParams params) {
        // The same extras serve the gallery intent and the crop intent; EXTRA_OUTPUT points both
        // at params.uri so either one can write the result file directly.
        intent.putExtra("crop", params.crop)
                .putExtra("scale", params.scale)
                .putExtra("aspectX", params.aspectX)
                .putExtra("aspectY", params.aspectY)
                .putExtra("outputX", params.outputX)
                .putExtra("outputY", params.outputY)
                .putExtra("return-data", params.returnData)
                .putExtra("outputFormat", params.outputFormat)
                .putExtra("noFaceDetection", params.noFaceDetection)
                .putExtra("scaleUpIfNeeded", params.scaleUpIfNeeded)
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    private static boolean copy(CropParams params, Uri source, File target) {
        // The content resolver comes from params.context, so without a context the copy reports
        // failure and handleResult calls onFailed.
        if (params.context == null) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = params.context.getContentResolver().openInputStream(source);
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed on every return path, including the early false when the
            // resolver gives no stream.
            close(in);
            close(out);
        }
    }

    /**
     * Close failures are ignored, so cleanup never replaces the result the caller is about to
     * return.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
