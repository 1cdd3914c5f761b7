/*
 * Request with a noticeId and a userName, the same two fields as RQAckNotice. build sets them in
 * that order, and because both are Strings, swapped arguments still compile.
 */
package com.cytebex.protocol.mode.request;

public class RQDeleteNotice {

    private String noticeId;
    private String userName;

    public static RQDeleteNotice build(String noticeId, String userName) {
        RQDeleteNotice rqDeleteNotice = new RQDeleteNotice();
        rqDeleteNotice.setNoticeId(noticeId);
        rqDeleteNotice.setUserName(userName);
        return rqDeleteNotice;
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
