/*
 * Plays one video full screen: onCreate reads the "path" extra, attaches a MediaController to the
 * layout's video view, sets the path and starts playback at once. launch copies the caller's
 * bundle into the intent, so that bundle must carry "path".
 */
package com.fenrevel.lesson;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;

import com.guokai.app.R;
import com.fenrevel.app.BaseActivity;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.widget.SunnytechVideoView;

/**
 * 课程视频Activity
 */
@HYLayout(R.layout.activity_lesson_video_layout)
public class LessonVideoActivity extends BaseActivity {

    String mp4;

    @HYView(R.id.videoView)
    SunnytechVideoView videoView;

    MediaController mc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() has to be non-null here, so the activity must be started with extras, as
        // launch does.
        mp4 = getIntent().getExtras().getString("path");
        mc = new MediaController(getActivity());
        //设置视频控制器
        videoView.setMediaController(mc);

        //设置视频路径
        videoView.setVideoPath(mp4);
        //开始播放视频
        videoView.start();
    }

    /**
     * 视频播放页
     *
     * @param context
     */
    public static void launch(Context context, Bundle bundle) {
        Intent intent = new Intent(context, LessonVideoActivity.class);
        // The bundle is copied as is; onCreate reads its "path" string as the video source.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


}
