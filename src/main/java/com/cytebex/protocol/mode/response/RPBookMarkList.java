/*
 * Extends Protocol with a single list of BookMark objects, held under the name bookmarkList.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.BookMark;
import com.cytebex.protocol.mode.common.Protocol;

import java.util.ArrayList;

public class RPBookMarkList extends Protocol {
    /**
     * Null until setBookmarkList runs; the setter keeps the caller's list, not a copy.
     */
    private ArrayList<BookMark> bookmarkList;

    public ArrayList<BookMark> getBookmarkList() {
        return bookmarkList;
    }

    public void setBookmarkList(ArrayList<BookMark> bookmarkList) {
        this.bookmarkList = bookmarkList;
    }
}
