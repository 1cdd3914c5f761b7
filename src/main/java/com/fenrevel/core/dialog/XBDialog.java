/*
 * Builds a titleless dialog whose body is a vertical list of text rows inside a ScrollView, so a
 * long list scrolls. ItemBuilder gathers names, contents and listeners in three parallel lists,
 * which addItem keeps at equal length, plus optional padding and background for the list. create()
 * turns entry i of each list into row i.
 */
package com.fenrevel.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrevel.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing items by name. Each row's tag is its item's content, and a click hands the row
 * and the dialog to the item's listener.
 */
public class XBDialog extends Dialog {

    public interface XBDialogItemClickListener {
        void onClick(View v, XBDialog dialog);
    }

    /**
     * Private, so dialogs come only from ItemBuilder.create(); the title feature is removed here,
     * before any content view is set, as Android requires.
     */
    private XBDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class ItemBuilder {
        private Context context;
        private List<String> names = new ArrayList<>();
        private List<String> contents = new ArrayList<>();
        private List<XBDialogItemClickListener> listeners = new ArrayList<>();
        /**
         * Padding for the whole list as left, top, right, bottom; all zero until setPadding is
         * called.
         */
        private int[] padding = new int[4];
        /**
         * Null means the list keeps its default background.
         */
        private Integer backgroundColor;

        public ItemBuilder(Context context) {
            this.context = context;
        }

        public ItemBuilder addItem(String name, String content, XBDialogItemClickListener listener) {
            names.add(name);
            contents.add(content);
            listeners.add(listener);
            return this;
        }

        public ItemBuilder setPadding(int left, int top, int right, int bottom) {
            padding = new int[]{left, top, right, bottom};
            return this;
        }

        public ItemBuilder setContentBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        /**
         * An index outside 0 to item count minus 1 throws IndexOutOfBoundsException from the list.
         */
        public String getItemContent(int index) {
            return contents.get(index);
        }

        public XBDialog create() {
            final XBDialog dialog = new XBDialog(context);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(padding[0], padding[1], padding[2], padding[3]);
            if (backgroundColor != null) {
                content.setBackgroundColor(backgroundColor);
            }
            // 12 dp converted to pixels for the current density; for example a density of 2.0
            // gives 24 px on each side of every row.
            int rowPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            for (int i = 0; i < names.size(); i++) {
                TextView row = new TextView(context);
                row.setText(names.get(i));
                // A listener reads the content back with v.getTag() on the clicked row.
                row.setTag(contents.get(i));
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setPadding(rowPadding, rowPadding, rowPadding, rowPadding);
                row.setBackgroundResource(R.drawable.default_item_selector);
                // Copied to a final local so each anonymous click listener keeps its own row's
                // listener; a null listener makes that row's click do nothing.
                final XBDialogItemClickListener listener = listeners.get(i);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v, dialog);
                        }
                    }
                });
                content.addView(row);
            }
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(content);
            // The dialog is returned without being shown; the caller calls show().
            dialog.setContentView(scrollView);
            return dialog;
        }
    }
}
