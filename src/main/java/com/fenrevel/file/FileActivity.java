package com.fenrevel.file;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.guokai.app.R;
import com.fenrevel.app.BaseActivity;
import com.fenrevel.core.annotation.HYLayout;

/**
 * Hosts FileListFragment in R.id.main_content. The picked file is sent back on the bus as an
 * ExamAttachment for the question named by the "questionId" extra.
 */
@HYLayout(R.layout.activity_common_layout)
public class FileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment reads "questionId" from the extras bundle.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, FileListFragment.newInstance(getIntent().getExtras())).commit();
    }

    public static void launch(Context context, String questionId) {
        Intent intent = new Intent(context, FileActivity.class);
        intent.putExtra("questionId", questionId);
        context.startActivity(intent);
    }
}
