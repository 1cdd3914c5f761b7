/*
 * Shows a full-screen popup of resource-type filters for the current course and broadcasts the
 * chosen filter on the event bus. setTagList must be called before init, because init calls
 * initLayout, which iterates tagList; a null list throws a NullPointerException there. initLayout
 * greys out the five built-in type buttons and re-enables only those whose tag id appears in
 * tagList. It puts up to four other tags into custom slots, then starts staggered slide-in
 * animations. Each click posts a ResourceFilter through selectResource or selectTag and then
 * dismisses the window.
 */
package com.fenrevel.lesson;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.guokai.app.R;
import com.fenrevel.anim.KickBackAnimator;
import com.fenrevel.app.SDCardConstant;
import com.fenrevel.core.dialog.XBDialog;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.util.XBDisplayUtil;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.lesson.course.FastBlur;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.event.ResourceFilter;
import com.cytebex.protocol.mode.common.TagConfig;

import java.io.File;
import java.util.List;

/**
 * 搜索窗口
 */

public class SearchWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Cast to Activity in init and blur, so it must be an Activity instance.
     */
    Context context;
    RelativeLayout  rl_pdf,
                    rl_weike,
                    rl_video,
                    rl_flash,
                    rl_h5,
                    tv_practice,
                    rl_close,
                    rl_follow,
                    rl_note,
                    rl_custom_1,
                    rl_custom_2,
                    rl_custom_3,
                    rl_custom_4;
    //背景虚化 和高斯模糊
    private Bitmap mBitmap = null;
    /**
     * Cached result of blur; once set, later calls return it without redrawing the screen.
     */
    private Bitmap overlay = null;

    /**
     * Labels for the four custom slots, filled with the names of tags whose ids fall outside 1 to
     * 5.
     */
    TextView    tv_pdf,
                tv_video,
                tv_h5,
                tv_weike,
                tv_flash,
                tv_custom_1,
                tv_custom_2,
                tv_custom_3,
                tv_custom_4;

    /**
     * Icons whose background drawable shows whether the matching built-in type is available: grey
     * when absent, coloured when tagList contains it.
     */
    XBTextView  iv_pdf,
                iv_video,
                iv_h5,
                iv_weike,
                iv_flash,
                iv_practice;
    String coursePath;
    /**
     * 8dp converted to pixels for the current screen density.
     */
    int dp8;
    private Handler mHandler = new Handler();
    boolean isPDF = false;
    boolean isPPT = false;
    boolean isVIDEO = false;
    boolean isWEIKE = false;
    boolean isFLASH = false;
    /**
     * Used as the vertical offset in showMoreWindow.
     */
    private int statusBarHeight;
    private XBDialog mModAvastDialog;
    private List<TagConfig> tagList;

    public void setTagList(List<TagConfig> tagList) {
        this.tagList = tagList;
    }
    public SearchWindow(Context context) {
        super(context);
        this.context = context;
        dp8 = XBDisplayUtil.dp2Px(context, 8);

    }
    /**
     * Order matters: the window size and status-bar height are taken from the hosting Activity
     * before the layout is built and animated.
     */
    public void init(){
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is the height taken up by the status bar when it is
        // shown.
        statusBarHeight = frame.top;
        setWidth(XBDisplayUtil.getWidth(context));
        setHeight(XBDisplayUtil.getHeigth(context));
        // Resource directory plus the current user's course name, joined with the platform
        // separator.
        coursePath = SDCardConstant.RESOURSE.getAbsolutePath() + File.separator + UserInfoData.getInstance().getCourseName() ;
        initLayout();
    }

    /**
     * With Gravity.BOTTOM the y offset raises the popup from the bottom edge by statusBarHeight;
     * the yOffset argument is not read.
     */
    public void showMoreWindow(View parent, int yOffset) {
        showAtLocation(parent, Gravity.BOTTOM , 0, statusBarHeight);
    }

    /**
     * The seven fixed entries get positions 0 to 6; each custom slot keeps its fixed position 7 to
     * 10 and is animated only if initLayout made it visible.
     */
    private void showAnimation(ViewGroup layout) {
        startAnimation(rl_pdf,0);
        startAnimation(rl_weike,1);
        startAnimation(rl_video,2);
        startAnimation(rl_flash,3);
        startAnimation(rl_h5,4);
        startAnimation(rl_follow,5);
        startAnimation(tv_practice,6);
        if(rl_custom_1.getVisibility()==View.VISIBLE)
            startAnimation(rl_custom_1,7);
        if(rl_custom_2.getVisibility()==View.VISIBLE)
            startAnimation(rl_custom_2,8);
        if(rl_custom_3.getVisibility()==View.VISIBLE)
            startAnimation(rl_custom_3,9);
        if(rl_custom_4.getVisibility()==View.VISIBLE)
            startAnimation(rl_custom_4,10);
    }

    /**
     * The delay comes from position: 50 ms per step, so position 3 starts at 150 ms and position
     * 10 at 500 ms.
     */
    public void startAnimation(final View child,int position){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Made visible inside the delayed task, so the child appears only when its own
                    // slide starts.
                    child.setVisibility(View.VISIBLE);

                    // Slides the child from 600 px below its place up to its laid-out position
                    // over 300 ms.
                    ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child, "translationY", 600, 0);
                    fadeAnim.setDuration(300);
                    KickBackAnimator kickAnimator = new KickBackAnimator();
                    kickAnimator.setDuration(150);
                    // The evaluator replaces linear interpolation of the translation values with
                    // the KickBackAnimator curve.
                    fadeAnim.setEvaluator(kickAnimator);
                    fadeAnim.start();
                }
            }, position*50);


    }

    public void initLayout(){
        // Inflated without a parent, because the popup becomes the root through setContentView
        // below.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.window_search_layout, null);

        rl_pdf=(RelativeLayout)layout.findViewById(R.id.rl_pdf);
        rl_weike=(RelativeLayout)layout.findViewById(R.id.rl_weike);
        rl_video=(RelativeLayout)layout.findViewById(R.id.rl_video);
        rl_flash=(RelativeLayout)layout.findViewById(R.id.rl_flash);
        rl_h5=(RelativeLayout)layout.findViewById(R.id.rl_h5);
        tv_practice=(RelativeLayout) layout.findViewById(R.id.tv_practice);
        rl_close=(RelativeLayout)layout.findViewById(R.id.rl_close);
        rl_follow=(RelativeLayout)layout.findViewById(R.id.rl_follow);
        rl_note=(RelativeLayout)layout.findViewById(R.id.rl_note);
        tv_pdf=(TextView)layout.findViewById(R.id.tv_pdf);
        rl_custom_1 = (RelativeLayout)layout.findViewById(R.id.rl_custom_1);
        rl_custom_2 = (RelativeLayout)layout.findViewById(R.id.rl_custom_2);
        rl_custom_3 = (RelativeLayout)layout.findViewById(R.id.rl_custom_3);
        rl_custom_4 = (RelativeLayout)layout.findViewById(R.id.rl_custom_4);

        tv_custom_1 = (TextView)layout.findViewById(R.id.tv_custom_1);
        tv_custom_2 = (TextView)layout.findViewById(R.id.tv_custom_2);
        tv_custom_3 = (TextView)layout.findViewById(R.id.tv_custom_3);
        tv_custom_4 = (TextView)layout.findViewById(R.id.tv_custom_4);
        rl_close.setOnClickListener(this);
        rl_follow.setOnClickListener(this);
        rl_note.setOnClickListener(this);
        tv_practice.setOnClickListener(this);
        iv_pdf=(XBTextView)layout.findViewById(R.id.iv_pdf);
        iv_weike=(XBTextView)layout.findViewById(R.id.iv_weike);
        iv_video=(XBTextView)layout.findViewById(R.id.iv_video);
        iv_flash=(XBTextView)layout.findViewById(R.id.iv_flash);
        iv_h5=(XBTextView)layout.findViewById(R.id.iv_h5);
        iv_practice=(XBTextView)layout.findViewById(R.id.iv_practice);

        // All five built-in icons start grey and get no click listener; only types found in
        // tagList are coloured and made clickable below.
        iv_pdf.setBackgroundResource(R.drawable.shape_round_grey_layout);
        iv_weike.setBackgroundResource(R.drawable.shape_round_grey_layout);
        iv_video.setBackgroundResource(R.drawable.shape_round_grey_layout);
        iv_flash.setBackgroundResource(R.drawable.shape_round_grey_layout);
        iv_h5.setBackgroundResource(R.drawable.shape_round_grey_layout);
        // Counts tags with unknown ids, which picks the next free custom slot.
        int num=0;
        for (TagConfig tagConfig:tagList){
            switch (tagConfig.getTagId()) {

                case 1: // H5
                    iv_h5.setBackgroundResource(R.drawable.shape_round_light_green_layout);
                    rl_h5.setOnClickListener(this);
                    // The Integer tag id is stored on the view; onClick turns it into a string
                    // such as "1".
                    rl_h5.setTag(tagConfig.getTagId());
                    break;
                case 2: // Flash
                    iv_flash.setBackgroundResource(R.drawable.shape_round_blue_layout);
                    rl_flash.setOnClickListener(this);
                    rl_flash.setTag(tagConfig.getTagId());
                    break;
                case 3: // 微课
                    iv_weike.setBackgroundResource(R.drawable.shape_round_yellow_layout);
                    rl_weike.setOnClickListener(this);
                    rl_weike.setTag(tagConfig.getTagId());
                    break;
                case 4: // 视频
                    iv_video.setBackgroundResource(R.drawable.shape_round_green_layout);
                    rl_video.setOnClickListener(this);
                    rl_video.setTag(tagConfig.getTagId());
                    break;
                case 5: // PDF
                    iv_pdf.setBackgroundResource(R.drawable.shape_round_pink_layout);
                    rl_pdf.setOnClickListener(this);
                    rl_pdf.setTag(tagConfig.getTagId());
                    break;
                default:
                    // A fifth or later unknown tag still increments num but matches no case, so it
                    // is not shown.
                    switch (num){
                        case 0:
                            rl_custom_1.setVisibility(View.VISIBLE);
                            tv_custom_1.setText(tagConfig.getTagName());
                            rl_custom_1.setOnClickListener(this);
                            rl_custom_1.setTag(tagConfig.getTagId());
                            break;
                        case 1:
                            rl_custom_2.setVisibility(View.VISIBLE);
                            tv_custom_2.setText(tagConfig.getTagName());
                            rl_custom_2.setOnClickListener(this);
                            rl_custom_2.setTag(tagConfig.getTagId());
                            break;
                        case 2:
                            rl_custom_3.setVisibility(View.VISIBLE);
                            tv_custom_3.setText(tagConfig.getTagName());
                            rl_custom_3.setOnClickListener(this);
                            rl_custom_3.setTag(tagConfig.getTagId());
                            break;
                        case 3:
                            rl_custom_4.setVisibility(View.VISIBLE);
                            tv_custom_4.setText(tagConfig.getTagName());
                            rl_custom_4.setOnClickListener(this);
                            rl_custom_4.setTag(tagConfig.getTagId());
                            break;
                    }
                    num++;

                    break;
            }

        }

        // Content must be set before showAnimation, which posts delayed tasks against these views.
        this.setContentView(layout);
        showAnimation(layout);
        // Focusable together with outside-touchable lets taps outside the popup dismiss it.
        setOutsideTouchable(true);
        setFocusable(true);

    }



    /**
     * Grabs the decor view's drawing cache, shrinks it by a factor of 8, and blurs it. For
     * example, 1080x1920 becomes 135x240 before FastBlur runs with radius 10.
     */
    private Bitmap blur() {
        if (null != overlay) {
            return overlay;
        }
        long startMs = System.currentTimeMillis();

        View view = ((Activity) context).getWindow().getDecorView();

        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);

        mBitmap = view.getDrawingCache();

        float scaleFactor = 8;
        float radius = 10;

        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        overlay = Bitmap.createBitmap((int) (width / scaleFactor), (int) (height / scaleFactor),
          Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(overlay);
        // Scaling the canvas lets the full-size bitmap draw straight into the smaller overlay; the
        // filter flag smooths the downscale.
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        canvas.drawBitmap(mBitmap, 0, 0, paint);
        overlay = FastBlur.doBlur(overlay, (int) radius, true);

        return overlay;
    }

    /**
     * Posts a filter with only a type; subscribers on the bus decide which resources to show.
     */
    public void selectResource(String resourceName){
        ResourceFilter resourceFilter = new ResourceFilter();
        resourceFilter.setType(resourceName);
        BusProvider.getInstance().post(resourceFilter);
    }
    /**
     * Same as selectResource, but flags the filter as a custom tag, so subscribers can tell
     * custom-tag ids from built-in types.
     */
    public void selectTag(String resourceName){
        ResourceFilter resourceFilter = new ResourceFilter();
        resourceFilter.setType(resourceName);
        resourceFilter.setIsCustom(true);
        BusProvider.getInstance().post(resourceFilter);
    }

    @Override
    public void onClick(View v) {
        // Built-in type buttons send their tag id as text, for example "5" for PDF. Note sends
        // "笔记", follow sends "follow", practice sends null, and custom slots go through selectTag.
        switch(v.getId()){
            case R.id.rl_close:
                dismiss();
                break;
            case R.id.rl_pdf:
                selectResource(v.getTag().toString());
                break;
            case R.id.rl_note:
                selectResource("笔记");
                break;
            case R.id.rl_follow:
                selectResource("follow");
                break;
            case R.id.tv_practice:
                selectResource(null);
                break;

            case R.id.rl_weike:
                selectResource(v.getTag().toString());
                break;
            case R.id.rl_video:
                selectResource(v.getTag().toString());
                break;
            case R.id.rl_flash:
                selectResource(v.getTag().toString());
                break;
            case R.id.rl_h5:
                selectResource(v.getTag().toString());
                break;
            case R.id.rl_custom_1:
                selectTag(v.getTag().toString());
                break;
            case R.id.rl_custom_2:
                selectTag(v.getTag().toString());
                break;
            case R.id.rl_custom_3:
                selectTag(v.getTag().toString());
                break;
            case R.id.rl_custom_4:
                selectTag(v.getTag().toString());
                break;
            default:
                break;
        }
        // Every click closes the window, including clicks that already dismissed it in the
        // rl_close case.
        dismiss();
    }

}
