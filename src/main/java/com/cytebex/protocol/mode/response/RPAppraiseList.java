/*
 * Extends Protocol with a list of Appraise objects and an int record count, each behind a plain
 * getter and setter.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Appraise;
import com.cytebex.protocol.mode.common.Protocol;

import java.util.ArrayList;

public class RPAppraiseList extends Protocol {
    private ArrayList<Appraise> items;
    /**
     * Set separately from items, so nothing here ties it to items.size(); it stays 0 until
     * setRecords runs.
     */
    private int records;

    public ArrayList<Appraise> getItems() {
        return items;
    }

    public void setItems(ArrayList<Appraise> items) {
        this.items = items;
    }

    public int getRecords() {
        return records;
    }

    public void setRecords(int records) {
        this.records = records;
    }
}
