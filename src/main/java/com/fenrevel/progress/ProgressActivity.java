/*
 * Hosts ProgressFragment in the main_content container and passes it a mode read from the
 * launching intent. launch sends no mode extra, so the mode falls back to NO_BACK. launchBack sets
 * BACK, which makes the fragment show its navigation icon.
 */
package com.fenrevel.progress;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.guokai.app.R;
import com.fenrevel.app.BaseActivity;
import com.fenrevel.core.annotation.HYLayout;

@HYLayout(R.layout.activity_common_layout)
public class ProgressActivity extends BaseActivity{

    /**
     * Values carried in the "mode" intent extra and fragment argument; only BACK changes anything,
     * in ProgressFragment.onViewCreated.
     */
    public static final int NO_BACK = 0;
    public static final int BACK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent without the extra, as sent by launch, yields NO_BACK (0).
        int mode = getIntent().getIntExtra("mode",NO_BACK);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, ProgressFragment.newInstance(mode))
                .commit();

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
            }
        });
    }

    public static void launch(Context context){
        Intent intent = new Intent(context,ProgressActivity.class);
        context.startActivity(intent);
    }

    public static void launchBack(Context context){
        Intent intent = new Intent(context,ProgressActivity.class);
        intent.putExtra("mode",BACK);
        context.startActivity(intent);
    }
}
