/*
 * Callback with two no-argument hooks, onBottom and onChange, for implementers to fill in.
 */
package com.fenrevel.core.widget.listener;

public interface OnBottomListener {
    public void onBottom();
    public void onChange();
}
