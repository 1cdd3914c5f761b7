/*
 * Event payload carrying a single notice id. build stores whatever id it is given, null included,
 * and the setter can change it afterwards.
 */
package com.cytebex.protocol.event;

/**
 * 删除通知
 */
public class DeleteNotice {

    private String noticeId;


    public static DeleteNotice build(String noticeId){
        DeleteNotice deleteNotice = new DeleteNotice();
        deleteNotice.setNoticeId(noticeId);
        return deleteNotice;
    }


    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }
}
