/*
 * Extends Protocol with a list of TeachingClass objects exposed through a getter and setter.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Protocol;
import com.cytebex.protocol.mode.common.TeachingClass;

import java.util.ArrayList;

public class RPTeachingClassList extends Protocol {
    /**
     * Null until setItems runs; the setter keeps the caller's list.
     */
    private ArrayList<TeachingClass> items;

    public ArrayList<TeachingClass> getItems() {
        return items;
    }

    public void setItems(ArrayList<TeachingClass> items) {
        this.items = items;
    }
}
