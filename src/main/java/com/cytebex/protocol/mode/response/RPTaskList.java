/*
 * Response for a page of tasks: the Task entries in items and the int records, which is 0 when
 * never set.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Protocol;
import com.cytebex.protocol.mode.common.Task;
import java.util.ArrayList;

public class RPTaskList extends Protocol {

    private ArrayList<Task> items;
    private int records;

    public ArrayList<Task> getItems() {
        return items;
    }

    public int getRecords() {
        return records;
    }
}
