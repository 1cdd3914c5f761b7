/*
 * Extends Protocol with a list of AppraiseItem objects, exposed through a getter and setter.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.AppraiseItem;
import com.cytebex.protocol.mode.common.Protocol;

import java.util.ArrayList;

public class RPAppraiseItem extends Protocol {
    /**
     * Package-private, so classes in this package can reach it without the accessors; the setter
     * stores the caller's list itself.
     */
    ArrayList<AppraiseItem> items;

    public ArrayList<AppraiseItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<AppraiseItem> items) {
        this.items = items;
    }
}
