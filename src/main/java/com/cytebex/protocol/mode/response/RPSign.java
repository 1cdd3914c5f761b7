/*
 * Extends Protocol with a list of Sign objects exposed through a getter and setter.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Protocol;
import com.cytebex.protocol.mode.common.Sign;

import java.util.ArrayList;

public class RPSign extends Protocol {

    /**
     * Package-private, so classes in this package can reach it without the accessors.
     */
    ArrayList<Sign> items;

    public ArrayList<Sign> getItems() {
        return items;
    }

    public void setItems(ArrayList<Sign> items) {
        this.items = items;
    }
}
