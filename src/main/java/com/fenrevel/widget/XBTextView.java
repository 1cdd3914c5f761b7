/*
 * A TextView whose three constructors each apply the typeface held in XBApplication.font, whether
 * the view is built from code or from layout attributes.
 */
package com.fenrevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenrevel.app.XBApplication;

public class XBTextView extends TextView {
    public XBTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The font is read once, while the view is built, so later changes to XBApplication.font
        // do not reach existing views.
        setTypeface(XBApplication.font);
    }

    public XBTextView(Context context) {
        super(context);
        setTypeface(XBApplication.font);
    }

    public XBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(XBApplication.font);
    }
}
