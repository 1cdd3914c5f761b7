/*
 * Hosts the exam screens in one activity. The static launch methods put a mode and its arguments
 * into the intent, and onCreate reads the mode back to place the matching fragment in the main
 * content container, passing it the intent's extras. Back presses in exam detail mode are
 * intercepted while the exam is not complete. Confirming the exit saves the answers held in
 * ExamDetailFragment's static list as JSON under the current user's folder, in a file named by the
 * exam id.
 */
package com.fenrevel.exam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.google.gson.Gson;
import com.guokai.app.R;
import com.fenrevel.app.BaseActivity;
import com.fenrevel.app.SDCardConstant;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.dialog.XBMaterialDialog;
import com.fenrevel.core.util.XBFileUtil;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.data.UserInfoData;

import java.io.File;
import java.io.IOException;

@HYLayout(R.layout.activity_common_layout)
public class ExamActivity extends BaseActivity {

    /**
     * Values of the "mode" extra. onCreate picks the fragment from it, and onBackPressed guards
     * only EXAM_DETAIL.
     */
    public static final int EXAM_LIST = 0;
    public static final int EXAM_DETAIL = 1;
    public static final int PRACTICE = 2;
    public static final int PREVIEW = 3;
    public static final int TASK = 4;

    private int mode;

    private String examId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing mode extra falls back to EXAM_LIST. examId is kept for the file name used when
        // saving answers.
        mode = getIntent().getIntExtra("mode", EXAM_LIST);
        examId = getIntent().getStringExtra("id");
        switch (mode) {
            case EXAM_LIST:
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, ExamListFragment.newInstance()).commit();
                break;
            case EXAM_DETAIL:
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, ExamDetailFragment.newInstance(getIntent().getExtras())).commit();
                break;
            case PRACTICE:
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, PracticeFragment.newInstance(getIntent().getExtras())).commit();
                break;
            case PREVIEW:
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, PreviewFragment.newInstance(getIntent().getExtras())).commit();
                break;
            // TASK shows the same detail fragment as EXAM_DETAIL, with extras that also carry
            // actionType. It is not covered by the back-press guard.
            case TASK:
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, ExamDetailFragment.newInstance(getIntent().getExtras())).commit();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
            }
        });
    }

    /**
     * 跳转到考试列表
     * @param context
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ExamActivity.class);
        intent.putExtra("mode", EXAM_LIST);
        context.startActivity(intent);
    }

    /**
     * 跳转到考试详情
     * @param context
     */
    public static void launchExamDetail(Context context, String name, String id) {
        Intent intent = new Intent(context, ExamActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("mode", EXAM_DETAIL);
        context.startActivity(intent);
    }

    /**
     * 跳转到任务考试详情
     * @param context
     */
    public static void launchTaskExamDetail(Context context, String name, String actionType, String id) {
        Intent intent = new Intent(context, ExamActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("actionType", actionType);
        intent.putExtra("mode", TASK);
        context.startActivity(intent);
    }

    /**
     * 跳转到练习
     * @param context
     */
    public static void launchPractice(Context context, String keyPoint) {
        Intent intent = new Intent(context, ExamActivity.class);
        intent.putExtra("keyPoint", keyPoint);
        intent.putExtra("mode", PRACTICE);
        context.startActivity(intent);
    }

    /**
     * 跳转到预览
     * @param context
     */
    public static void launchPreview(Context context, String url) {
        Intent intent = new Intent(context, ExamActivity.class);
        intent.putExtra("path", url);
        intent.putExtra("mode", PREVIEW);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        switch (mode) {
            case EXAM_DETAIL:
                // Comparing from the constant side also treats a null examStatus as unfinished, so
                // the tip is shown instead of leaving.
                if (!"COMPLETE".equals(ExamDetailFragment.examStatus)) {
                    showTip();
                }
                else {
                    super.onBackPressed();
                }
                break;
            default:
                super.onBackPressed();
        }
    }

    /**
     * Asks the user to confirm leaving an unfinished exam. Only the positive button leaves the
     * screen.
     */
    public void showTip() {
        XBToastUtil.showTipDialog(getActivity(), getString(R.string.testing), new XBMaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(XBMaterialDialog dialog) {
                super.onPositive(dialog);
                // The screen is left before the answers are written. An IOException from the write
                // is only printed, so the user leaves the screen either way.
                ExamActivity.super.onBackPressed();
                if (ExamDetailFragment.list != null) {
                    Gson gson = new Gson();
                    String json = gson.toJson(ExamDetailFragment.list);
                    // Creates the user's folder so the write below has a directory. The file path
                    // is the JSON root, then the user name, then examId, giving one file per user
                    // per exam.
                    XBFileUtil.mkdir(SDCardConstant.JSON.getAbsolutePath() + File.separator + UserInfoData.getInstance().getUserName());
                    try {
                        XBStringUtil.writeData(SDCardConstant.JSON.getAbsolutePath() + File.separator + UserInfoData.getInstance().getUserName() + File.separator + examId, json);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNegative(XBMaterialDialog dialog) {
                // Declining keeps the activity on screen with the exam still open.
                super.onNegative(dialog);
            }
        });
    }
}
