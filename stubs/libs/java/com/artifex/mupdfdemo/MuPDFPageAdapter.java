/*
 * Stand-in for com.artifex.mupdfdemo.MuPDFPageAdapter (MuPDF Android demo), which no registry
 * serves. One view per page of the core's document; as nothing is rendered, each page is a text
 * placeholder with the file name and the page number.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MuPDFPageAdapter extends BaseAdapter {

    private final Context context;

    private final MuPDFCore core;

    /** The file picker support serves form fields in the real reader; the stand-in has none. */
    public MuPDFPageAdapter(Context context, FilePicker.FilePickerSupport filePickerSupport, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    @Override
    public int getCount() {
        return core.countPages();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView page = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        page.setGravity(Gravity.CENTER);
        page.setText(core.getFileName() + "\n第" + (position + 1) + "页，共" + getCount() + "页");
        return page;
    }
}
