package com.fenrevel.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.guokai.app.R;
import com.fenrevel.app.BaseActivity;
import com.fenrevel.core.annotation.HYLayout;

/**
 * Hosts the notice filter, MessageFliterFragment, in R.id.main_content. The fragment posts the
 * chosen MessageFliter and finishes this activity itself.
 */
@HYLayout(R.layout.activity_common_layout)
public class MessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, MessageFliterFragment.newInstance()).commit();
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        context.startActivity(intent);
    }
}
