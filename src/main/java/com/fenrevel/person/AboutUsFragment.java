/*
 * A fragment with no logic of its own beyond showing the navigation icon once its view is created
 * and reporting the about_us string as its title; PersonActivity places it through newInstance in
 * ABOUT_US mode.
 */
package com.fenrevel.person;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.guokai.app.R;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;

/**
 * 关于我们
 */
@HYLayout(R.layout.fragment_about_us_layout)
public class AboutUsFragment extends BaseFragment{

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showNavigationIcon();
    }

    public static Fragment newInstance(){
        return new AboutUsFragment();
    }

    @Override
    public String getTitle() {
        return getString(R.string.about_us);
    }
}
