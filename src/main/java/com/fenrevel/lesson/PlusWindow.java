/*
 * Full-screen popup menu offering the resource kinds of one knowledge point, with kinds that have
 * no resource drawn grey. The expected order is constructor, init (window size and course folder),
 * scanResource (builds the views, sets the knowledge point, animates the items in) and then
 * showMoreWindow. A tap on a kind goes through onClick to showDialog, which builds a path for each
 * matching resource. A single match posts a ResourceEvent on the bus and closes the window.
 * Several matches open a chooser dialog whose items post the same event when tapped.
 */
package com.fenrevel.lesson;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.guokai.app.R;
import com.fenrevel.anim.KickBackAnimator;
import com.fenrevel.app.SDCardConstant;
import com.fenrevel.core.dialog.XBDialog;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.util.XBDisplayUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.lesson.course.FastBlur;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.event.ResourceEvent;
import com.cytebex.protocol.mode.common.Knowledge;
import com.cytebex.protocol.mode.common.Resource;

import java.io.File;

public class PlusWindow extends PopupWindow implements View.OnClickListener {

    RelativeLayout tv_weike;
    RelativeLayout tv_pdf;
    RelativeLayout tv_video;
    RelativeLayout tv_flash;
    RelativeLayout tv_h5;
    RelativeLayout tv_practice;
    RelativeLayout rl_close;
    XBTextView iv_pdf, iv_weike, iv_video, iv_h5, iv_flash, iv_practice;
    /**
     * Top of the visible display frame, used as the y offset when the window is shown.
     */
    private int statusBarHeight;
    private XBDialog mModAvastDialog;
    private Bitmap mBitmap = null;
    /**
     * Cached blurred screenshot; once set, blur() returns it without capturing the screen again.
     */
    private Bitmap overlay = null;

    private Handler mHandler = new Handler();

    /**
     * 当前知识点
     */
    private Knowledge knowledge;

    String coursePath;

    /**
     * Recomputed on every scanResource call and used only to grey out items.
     */
    boolean isPDF = false;
    boolean isPPT = false;
    boolean isVIDEO = false;
    boolean isWEIKE = false;
    boolean isFLASH = false;

    Context c;

    /**
     * 8 dp converted to pixels once, used as padding of the chooser dialog.
     */
    int dp8;

    public PlusWindow(Context context) {
        super(context);
        c = context;
        dp8 = XBDisplayUtil.dp2Px(c, 8);
    }


    /**
     * The context is cast to Activity here, so the window must be built with an activity context.
     * coursePath is set only here, so init must run before any resource is chosen.
     */
    public void init() {
        Rect frame = new Rect();
        ((Activity) c).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;
        this.setWidth(XBDisplayUtil.getWidth(c));
        this.setHeight(XBDisplayUtil.getHeigth(c));

        // The course folder is the resource directory plus a separator and the current user's
        // course name; showDialog appends key point and resource names to it.
        coursePath = SDCardConstant.RESOURSE.getAbsolutePath() + File.separator + UserInfoData.getInstance().getCourseName();
    }

    /**
     * 在底部显示菜单窗口
     *
     * @param parent
     * @param bottomMargin
     */
    public void showMoreWindow(View parent, int bottomMargin) {
        // With Gravity.BOTTOM, the y value moves the window up from the bottom edge by the status
        // bar height measured in init.
        this.showAtLocation(parent, Gravity.BOTTOM, 0, statusBarHeight);
    }


    /**
     * 菜单显示动画
     *
     * @param layout
     */
    private void showAnimation(ViewGroup layout) {
        // Items start 50 ms apart: pdf at 0 ms, weike at 50 ms and so on up to practice at 250 ms.
        int i = 0;
        startAnimation(tv_pdf, i);
        startAnimation(tv_weike, i + 1);
        startAnimation(tv_video, i + 2);
        startAnimation(tv_flash, i + 3);
        startAnimation(tv_h5, i + 4);
        startAnimation(tv_practice, i + 5);
    }


    /**
     * Each item becomes visible after i * 50 ms, for example 150 ms for i = 3. It then slides from
     * 600 px below its place up to 0 over 300 ms, with KickBackAnimator as the value evaluator.
     */
    public void startAnimation(final View child, int i) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                child.setVisibility(View.VISIBLE);
                ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child, "translationY", (float) 600, 0);
                fadeAnim.setDuration(300);
                KickBackAnimator kickAnimator = new KickBackAnimator();
                kickAnimator.setDuration(150);
                fadeAnim.setEvaluator(kickAnimator);
                fadeAnim.start();
            }
        }, i * 50);
    }

    public void scanResource(Knowledge k) {
        // A new layout is inflated on each call, so the view fields and listeners are bound to
        // fresh views every time.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(c).inflate(R.layout.window_plus_layout, null);

        tv_pdf = (RelativeLayout) layout.findViewById(R.id.tv_pdf);
        tv_weike = (RelativeLayout) layout.findViewById(R.id.tv_weike);
        tv_video = (RelativeLayout) layout.findViewById(R.id.tv_video);
        tv_flash = (RelativeLayout) layout.findViewById(R.id.tv_flash);
        tv_h5 = (RelativeLayout) layout.findViewById(R.id.tv_h5);
        tv_practice = (RelativeLayout) layout.findViewById(R.id.tv_practice);
        rl_close = (RelativeLayout) layout.findViewById(R.id.rl_close);

        tv_pdf.setOnClickListener(this);
        tv_weike.setOnClickListener(this);
        tv_video.setOnClickListener(this);
        tv_flash.setOnClickListener(this);
        tv_h5.setOnClickListener(this);
        tv_practice.setOnClickListener(this);
        rl_close.setOnClickListener(this);

        iv_pdf = (XBTextView) layout.findViewById(R.id.iv_pdf);
        iv_weike = (XBTextView) layout.findViewById(R.id.iv_weike);
        iv_video = (XBTextView) layout.findViewById(R.id.iv_video);
        iv_flash = (XBTextView) layout.findViewById(R.id.iv_flash);
        iv_h5 = (XBTextView) layout.findViewById(R.id.iv_h5);
        iv_practice = (XBTextView) layout.findViewById(R.id.iv_practice);

        // The content view is set before the animation starts, so the posted runnables act on the
        // views that are shown.
        this.setContentView(layout);

        // 计算菜单每个项目的时间差显示
        showAnimation(layout);

        this.setOutsideTouchable(true);
        this.setFocusable(true);

        // showDialog reads this field, so the window must be scanned before any kind is tapped; k
        // and its resource list must be non-null for the loop below.
        knowledge = k;

        // Cleared first so the flags reflect only this knowledge point when the window is reused.
        isPDF = false;
        isFLASH = false;
        isPPT = false;
        isVIDEO = false;
        isWEIKE = false;
        // A kind's flag turns true if at least one resource has that type; duplicates have no
        // further effect.
        for (Resource item : knowledge.getResourceList()) {
            if ("DOCUMENT".equals(item.getResType())) {
                isPDF = true;
            }
            if ("FLASH".equals(item.getResType())) {
                isFLASH = true;
            }
            if ("PPT".equals(item.getResType())) {
                isPPT = true;
            }
            if ("VEDIO".equals(item.getResType())) {
                isVIDEO = true;
            }
            if ("MICRO_COURSE".equals(item.getResType())) {
                isWEIKE = true;
            }
        }

        // Only the five kinds with flags can go grey; the practice item is never greyed.
        if (!isPDF) {
            iv_pdf.setBackgroundResource(R.drawable.shape_round_grey_layout);
        }
        if (!isFLASH) {
            iv_flash.setBackgroundResource(R.drawable.shape_round_grey_layout);
        }
        if (!isPPT) {
            // PPT resources are offered under the h5 item, matching the tv_h5 case in onClick.
            iv_h5.setBackgroundResource(R.drawable.shape_round_grey_layout);
        }
        if (!isVIDEO) {
            iv_video.setBackgroundResource(R.drawable.shape_round_grey_layout);
        }
        if (!isWEIKE) {
            iv_weike.setBackgroundResource(R.drawable.shape_round_grey_layout);
        }


    }

    /**
     * 高斯模糊背景
     *
     * @return
     */
    private Bitmap blur() {
        // Only the first call captures and blurs the screen; later calls reuse the same bitmap.
        if (null != overlay) {
            return overlay;
        }
        System.currentTimeMillis();

        View view = ((Activity) c).getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        mBitmap = view.getDrawingCache();

        float radius = 10;
        float scaleFactor = 8;//图片缩放比例；
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();

        // The capture is shrunk by the scale factor before blurring, for example a 1080 x 1920
        // screen gives a 135 x 240 bitmap.
        overlay = Bitmap.createBitmap((int) (width / scaleFactor), (int) (height / scaleFactor),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // Scaling the canvas by 1/8 draws the full screenshot into the small bitmap, and the
        // filter flag smooths the downscale.
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(mBitmap, 0, 0, paint);

        // The radius of 10 applies to the shrunken bitmap, so the blur spreads much wider once it
        // is shown at full size.
        overlay = FastBlur.doBlur(overlay, (int) radius, true);

        return overlay;
    }

    /**
     * 选择资源
     *
     * @param type
     */
    public void showDialog(final String type) {
        XBDialog.ItemBuilder builder = new XBDialog.ItemBuilder(c);
        // Counts the resources of the requested type; it decides between the chooser, a direct
        // post and nothing.
        int j = 0;
        for (Resource r : knowledge.getResourceList()) {
            if (type.equals(r.getResType())) {
                j++;
                // Item path is coursePath/keyPointName/resName-version, for example key point
                // "Unit1", name "Intro" and version "2" end in ".../Unit1/Intro-2".
                builder.addItem(r.getResName(), coursePath + File.separator + knowledge.getKeyPointName()
                        + File.separator + r.getResName() + "-" + r.getVersion(), new XBDialog.XBDialogItemClickListener() {
                    @Override
                    public void onClick(View v, XBDialog dialog) {
                        ResourceEvent resourceEvent = new ResourceEvent();
                        resourceEvent.setType(type);
                        // The path is read back from the tapped item view's tag rather than
                        // captured from the loop.
                        resourceEvent.setPath(v.getTag().toString());
                        BusProvider.getInstance().post(resourceEvent);
                        dialog.dismiss();
                        // Both the chooser and the popup close after a choice.
                        PlusWindow.this.dismiss();
                    }
                });
            }
        }

        // 多个的时候，用对话框选择
        // A greyed-out kind has none, and its tap does nothing.
        if (j > 1) {
            builder.setPadding(dp8, dp8, dp8, dp8).setContentBackgroundColor(Color.WHITE);
            mModAvastDialog = builder.create();
            mModAvastDialog.show();
        } else if (j == 1) {
            ResourceEvent resourceEvent = new ResourceEvent();
            resourceEvent.setType(type);
            resourceEvent.setPath(builder.getItemContent(0));
            BusProvider.getInstance().post(resourceEvent);
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Each kind item passes its resource type string to showDialog; the close item only
        // dismisses the window.
        switch (v.getId()) {
            case R.id.rl_close:
                dismiss();
                break;
            case R.id.tv_pdf:
                showDialog("DOCUMENT");
                break;
            case R.id.tv_weike:
                showDialog("MICRO_COURSE");
                break;
            case R.id.tv_video:
                showDialog("VEDIO");
                break;
            case R.id.tv_flash:
                showDialog("FLASH");
                break;
            case R.id.tv_h5:
                showDialog("PPT");
                break;
            case R.id.tv_practice:
                // Practice only reacts when no knowledge point is set, by showing a prompt to
                // choose one first.
                if (knowledge == null) {
                    XBToastUtil.showToast(c, "请先选择知识点");
                }
                break;
        }
    }
}
