/*
 * Hosts one of two fragments in the main_content container, chosen by the "mode" int extra: the
 * lesson detail for LESSON and the note list for NOTELIST. The static launch helpers build the
 * intents that set that extra, so callers never write it themselves. The static isShowShare flag
 * is shared by every instance and is cleared on back press.
 */
package com.fenrevel.lesson;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.guokai.app.R;
import com.fenrevel.app.BaseActivity;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.lesson.course.LessonDetailFragment1;
import com.fenrevel.lesson.course.NoteListFragment;

/**
 * 课程Activity
 */
@HYLayout(R.layout.activity_common_layout)
public class LessonActivity extends BaseActivity {

    /**
     * Static, so its value outlives any single activity instance; onBackPressed resets it to
     * false.
     */
    public static boolean isShowShare = false;

    /**
     * 课程
     */
    public static final int LESSON = 0;
    /**
     * 笔记列表
     */
    public static final int NOTELIST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, which is LESSON; any other value matches neither case and
        // leaves the container empty.
        int mode = getIntent().getIntExtra("mode", 0);
        switch (mode) {
            case LESSON:
                // The whole extras bundle is handed to the fragment, so extras such as "page" from
                // launchTaskList reach it unchanged.
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, LessonDetailFragment1.newInstance(getIntent().getExtras())).commit();
                break;
            case NOTELIST:
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, NoteListFragment.newInstance()).commit();
                break;
        }

        //未使用
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reset after super, so it happens even when the back press finishes the activity.
        isShowShare = false;
    }

    /**
     * 发起活动
     *
     * @param context
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, LessonActivity.class);
        intent.putExtra("mode", LESSON);
        context.startActivity(intent);
    }


    /**
     * 任务列表
     *
     * @param context
     */
    public static void launchTaskList(Context context) {
        Intent intent = new Intent(context, LessonActivity.class);
        intent.putExtra("mode", LESSON);
        // Same mode as launch; only this "page" value of 1 differs, and it is read through the
        // extras passed to the lesson fragment.
        intent.putExtra("page", 1);
        context.startActivity(intent);
    }

    /**
     * 笔记列表
     *
     * @param context
     */
    public static void launchNoteList(Context context) {
        Intent intent = new Intent(context, LessonActivity.class);
        intent.putExtra("mode", NOTELIST);
        context.startActivity(intent);
    }


}
