package com.fenrevel.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cytebex.protocol.mode.common.Error;
import com.fenrevel.core.annotation.HYUIAnnotationParser;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.util.XBToastUtil;
import com.guokai.app.R;

/**
 * Base of every screen. onCreate binds the HY annotations (layout, views, clicks), makes the
 * layout's @id/toolbar the action bar and registers the activity on the bus until onDestroy, so
 * subclasses can use their views and receive events right after super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The layout's @id/toolbar, or null when it has none.
     */
    protected Toolbar toolbar;

    private MaterialDialog loadingDialog;

    private boolean registered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HYUIAnnotationParser.parserActivity(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        BusProvider.getInstance().register(this);
        registered = true;
        ActivityManager.getInstance().addActivity(this);
    }

    /**
     * The activity title is applied to the action bar once more after onCreate; a title that
     * onCreate set on the toolbar itself is kept.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        CharSequence title = toolbar != null ? toolbar.getTitle() : null;
        super.onPostCreate(savedInstanceState);
        if (title != null) {
            toolbar.setTitle(title);
        }
    }

    public Activity getActivity() {
        return this;
    }

    public void showLoading() {
        showLoading(getString(R.string.loading));
    }

    /**
     * Shows a modal progress dialog with this text, or changes the text of the one showing.
     */
    public void showLoading(String text) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setContent(text);
            return;
        }
        loadingDialog = new MaterialDialog.Builder(this).content(text).progress(true, 0)
                .canceledOnTouchOutside(false).show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void requestError(Error error) {
        XBToastUtil.showToast(this, error.getErrorMsg());
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        if (registered) {
            BusProvider.getInstance().unregister(this);
            registered = false;
        }
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
