/*
 * launch starts the screen with no extras. onCreate puts a new OfflineFragment into the shared
 * container layout.
 */
package com.fenrevel.offline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.guokai.app.R;
import com.fenrevel.app.BaseActivity;
import com.fenrevel.core.annotation.HYLayout;

/**
 * Hosts the offline downloads list, OfflineFragment, in R.id.main_content.
 */
@HYLayout(R.layout.activity_common_layout)
public class OfflineActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the restored fragment is swapped for a new one, so the container holds
        // only one.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, OfflineFragment.newInstance()).commit();
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, OfflineActivity.class);
        context.startActivity(intent);
    }
}
