/*
 * Displays a single image on a black full-screen dialog, loading remote images through the shared
 * XBImageLoader and local files through Glide into the same ImageView.
 */
package com.fenrevel.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenrevel.core.util.XBImageLoader;

import java.io.File;

/**
 * Shows one image, remote (setUrl) or local (setPath), over the whole screen; a tap closes it.
 */
public class XBImageDialog extends Dialog {

    private ImageView imageView;

    public XBImageDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        imageView = new ImageView(context);
        // FIT_CENTER keeps the aspect ratio, so the black background fills the unused edges.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The ImageView is the whole content, so a tap anywhere on the image closes the dialog.
        setContentView(imageView);
    }

    public void setUrl(String url) {
        XBImageLoader.getInstance().request(url, imageView);
    }

    public void setPath(String path) {
        Glide.with(getContext()).load(new File(path)).into(imageView);
    }
}
