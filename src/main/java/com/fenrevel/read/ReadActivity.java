package com.fenrevel.read;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.FilePicker;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.guokai.app.R;
import com.fenrevel.app.BaseActivity;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYView;

/**
 * In-app PDF reader. Shows the local pdf file of the "path" extra with MuPDF, titled with the
 * "name" extra.
 */
@HYLayout(R.layout.scr_activity_read_layout)
public class ReadActivity extends BaseActivity implements FilePicker.FilePickerSupport {

    @HYView(R.id.rl_preview)
    RelativeLayout rl_preview;
    @HYView(R.id.tv_result)
    TextView tv_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity title is what the toolbar, set up by BaseActivity, shows.
        setTitle(getIntent().getStringExtra("name"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        displayPdf(getIntent().getStringExtra("path"));
    }

    /**
     * The toolbar's back arrow closes the reader.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void performPickFor(FilePicker picker) {

    }

    /**
     * A file that cannot be opened, or has no pages, leaves the failure text in place of the
     * document.
     */
    private void displayPdf(String path) {
        try {
            MuPDFCore core = new MuPDFCore(this, path);
            if (core.countPages() == 0) {
                tv_result.setText(getString(R.string.preview_faile));
                return;
            }
            MuPDFReaderView docView = new MuPDFReaderView(this);
            docView.setAdapter(new MuPDFPageAdapter(this, this, core));
            rl_preview.removeAllViews();
            rl_preview.addView(docView);
        } catch (Exception e) {
            tv_result.setText(getString(R.string.preview_faile));
        }
    }

    public static void launch(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
