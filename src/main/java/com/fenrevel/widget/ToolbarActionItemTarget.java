/*
 * Pairs a Toolbar with the id of one of its menu items; both are fixed when the object is
 * constructed.
 */
package com.fenrevel.widget;

import android.support.annotation.IdRes;
import android.support.v7.widget.Toolbar;

public class ToolbarActionItemTarget {
    private final Toolbar toolbar;
    private final int menuItemId;

    public ToolbarActionItemTarget(Toolbar toolbar, @IdRes int menuItemId) {
        this.toolbar = toolbar;
        this.menuItemId = menuItemId;
    }

}
