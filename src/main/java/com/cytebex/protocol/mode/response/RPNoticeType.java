/*
 * Extends Protocol with a list of NoticeType objects exposed through a getter and setter.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.NoticeType;
import com.cytebex.protocol.mode.common.Protocol;

import java.util.ArrayList;

public class RPNoticeType extends Protocol {
    /**
     * Null until setNoticeTypeList runs; the setter stores the caller's list, not a copy.
     */
    private ArrayList<NoticeType> noticeTypeList;

    public ArrayList<NoticeType> getNoticeTypeList() {
        return noticeTypeList;
    }

    public void setNoticeTypeList(ArrayList<NoticeType> noticeTypeList) {
        this.noticeTypeList = noticeTypeList;
    }
}
