/*
 * One page of Notice items together with the Paginator block for paging.
 */
package com.cytebex.protocol.mode.common;

import java.util.ArrayList;

public class NoticeList {

    private ArrayList<Notice> items;
    private Paginator paginator;

    public ArrayList<Notice> getItems() {
        return items;
    }

    public Paginator getPaginator() {
        return paginator;
    }
}
