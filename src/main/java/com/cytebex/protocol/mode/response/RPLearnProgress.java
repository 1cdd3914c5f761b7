/*
 * Extends Protocol with a list of Learn objects exposed through a getter and setter.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Learn;
import com.cytebex.protocol.mode.common.Protocol;

import java.util.ArrayList;

public class RPLearnProgress extends Protocol {
    /**
     * Null until setItems runs; the setter keeps the caller's list.
     */
    private ArrayList<Learn> items;

    public ArrayList<Learn> getItems() {
        return items;
    }

    public void setItems(ArrayList<Learn> items) {
        this.items = items;
    }
}
