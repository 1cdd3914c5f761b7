/*
 * Shows the search screen, whose layout comes from the HYLayout annotation; onCreate only calls
 * the base activity.
 */
package com.fenrevel.lesson;

import android.os.Bundle;

import com.guokai.app.R;
import com.fenrevel.app.BaseActivity;
import com.fenrevel.core.annotation.HYLayout;

@HYLayout(R.layout.activity_search_layout)
public class SearchActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
