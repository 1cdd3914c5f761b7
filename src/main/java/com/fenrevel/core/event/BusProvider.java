/*
 * Hands out one lazily created Otto Bus that every caller of getInstance shares.
 */
package com.fenrevel.core.event;

import com.squareup.otto.Bus;

public class BusProvider {

    private BusProvider() {
    }

    public static Bus getInstance() {
        if (mBus == null) {
            mBus = new Bus();
        }
        return mBus;
    }

    private static Bus mBus ;

}
