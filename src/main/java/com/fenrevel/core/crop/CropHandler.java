/*
 * Callback contract for cropping: it supplies CropParams, takes result intents, and reports
 * cropped, compressed, cancelled or failed outcomes.
 */
package com.fenrevel.core.crop;

import android.content.Intent;
import android.net.Uri;

public interface CropHandler {

    CropParams getCropParams();

    void handleIntent(Intent intent, int requestCode);

    void onPhotoCropped(Uri uri);

    void onCompressed(Uri uri);

    void onCancel();

    void onFailed(String message);
}
