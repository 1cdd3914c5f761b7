/*
 * Shows an image file in a crop view and, on the crop button, saves the cropped result on a
 * background thread and hands its path back to the hosting activity. The image is decoded
 * downsampled toward the screen size to limit memory. After saving, the worker messages a handler
 * that hides the loading indicator, sets the result intent and finishes the activity.
 */
package com.fenrevel.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;
import com.guokai.app.R;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.app.SDCardConstant;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYOnClick;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.util.XBDisplayUtil;
import com.fenrevel.core.util.XBPhotoUtil;

import java.io.File;

@HYLayout(R.layout.fragment_crop_layout)
public class CropFragment extends BaseFragment {

    @HYView(R.id.iv_crop)
    CropImageView iv_crop;

    @HYView(R.id.btn_crop)
    Button btn_crop;

    String path;

    String curTime;

    int requestCode;

    int roate;

    double scale;

    Bitmap bmp;

    Bitmap bitmap;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showNavigationIcon();
        path = getArguments().getString("path");
        requestCode = getArguments().getInt("requestCode");
        // With no path there is nothing to crop, so the hosting activity is closed.
        if (path == null) {
            getActivity().finish();
        }
        iv_crop.setImageBitmap(decodeSampledBitmapFromFile(path,
                XBDisplayUtil.getWidth(getActivity()),
                XBDisplayUtil.getHeigth(getActivity())));

    }

    @HYOnClick({R.id.btn_crop})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_crop:
                showLoading("裁剪中");
                new Thread() {
                    @Override
                    public void run() {
                        // curTime is written before the message is sent, so the handler reads the
                        // name of the file just saved.
                        curTime = String.valueOf(System.currentTimeMillis());
                        XBPhotoUtil.saveBitmap(SDCardConstant.ANSWER, curTime, iv_crop.getCroppedImage());
                        handler.sendEmptyMessage(0);
                    }
                }.start();
                break;
        }
    }

    /**
     * Bound to the Looper of the thread that constructs the fragment, so the UI calls here run
     * there rather than on the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            // The fragment may have been detached while saving; without an activity there is
            // nowhere to deliver the result.
            if (getActivity() == null) {
                return;
            }
            Intent data = new Intent();
            // This path must match the file saveBitmap writes: the same directory, curTime as the
            // name, and a .jpg suffix.
            data.putExtra("data", SDCardConstant.ANSWER.getAbsolutePath() + File.separator + curTime + ".jpg");
            getActivity().setResult(requestCode, data);
            getActivity().finish();
        }
    };

    public Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth,
                                              int reqHeight) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Example: a 3000-wide, 4000-high image with 720 by 1280 requested gives halves 1500 and
        // 2000; size 1 passes the loop test, size 2 fails since 1000 is not over 1280, so 2 is
        // returned and the decode is 1500 by 2000.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // 取最大的2的幂作为inSampleSize，保证解析后的宽和高仍大于目标的宽和高
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * The bundle must carry the "path" string and the "requestCode" int read in onViewCreated.
     */
    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new CropFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.crop);
    }
}
