package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Protocol;
import com.cytebex.protocol.mode.common.Reply;
import java.util.ArrayList;

/**
 * Response for a list of replies: the Reply entries in items and the int records. Both can only be
 * read through getters, as no setters exist.
 */
public class RPAnswerList extends Protocol {

    private ArrayList<Reply> items;
    private int records;

    public ArrayList<Reply> getItems() {
        return items;
    }

    public int getRecords() {
        return records;
    }
}
