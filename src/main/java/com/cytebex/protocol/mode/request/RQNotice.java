/*
 * Request body that identifies a single notice by its id; the factory stores the id unchecked,
 * null included.
 */
package com.cytebex.protocol.mode.request;

/**
 * 消息
 *
 */
public class RQNotice {
    private String noticeId;

    public static RQNotice build(String noticeId){
        RQNotice rqNotice = new RQNotice();
        rqNotice.setNoticeId(noticeId);
        return rqNotice;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }
}
