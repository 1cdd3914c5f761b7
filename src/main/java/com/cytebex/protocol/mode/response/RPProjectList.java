/*
 * Extends Protocol with a list of Project objects and an int record count, each behind a plain
 * getter and setter.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Project;
import com.cytebex.protocol.mode.common.Protocol;

import java.util.ArrayList;

public class RPProjectList extends Protocol {
    private ArrayList<Project> items;
    /**
     * Set separately from items, so nothing here ties it to items.size(); it stays 0 until
     * setRecords runs.
     */
    private int records;

    public ArrayList<Project> getItems() {
        return items;
    }

    public void setItems(ArrayList<Project> items) {
        this.items = items;
    }

    public int getRecords() {
        return records;
    }

    public void setRecords(int records) {
        this.records = records;
    }
}
