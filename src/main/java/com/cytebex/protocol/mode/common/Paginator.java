package com.cytebex.protocol.mode.common;

/**
 * Paging block of NoticeList: items is the total count.
 */
public class Paginator {

    private int items;

    public int getItems() {
        return items;
    }
}
