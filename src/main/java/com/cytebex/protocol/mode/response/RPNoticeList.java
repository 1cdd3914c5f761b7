/*
 * Extends Protocol with one NoticeList field; the notices are carried as a NoticeList object, not
 * as a Java collection.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.NoticeList;
import com.cytebex.protocol.mode.common.Protocol;

public class RPNoticeList extends Protocol {
    private NoticeList noticeList;

    public NoticeList getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(NoticeList noticeList) {
        this.noticeList = noticeList;
    }
}
