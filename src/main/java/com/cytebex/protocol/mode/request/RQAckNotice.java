/*
 * Request pairing a noticeId with a userName; build sets both in one call. Values are stored
 * unchecked, so null passes through.
 */
package com.cytebex.protocol.mode.request;

public class RQAckNotice {

    private String noticeId;
    private String userName;

    public static RQAckNotice build(String noticeId, String userName) {
        RQAckNotice rqAckNotice = new RQAckNotice();
        rqAckNotice.setNoticeId(noticeId);
        rqAckNotice.setUserName(userName);
        return rqAckNotice;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
