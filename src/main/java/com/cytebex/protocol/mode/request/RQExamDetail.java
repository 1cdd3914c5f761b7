/*
 * Request with an examId and a userName, the same shape as RQHeartService. build sets them in that
 * order, and because both are Strings, the compiler does not catch a swap.
 */
package com.cytebex.protocol.mode.request;

public class RQExamDetail {

    private String examId;
    private String userName;

    public static RQExamDetail build(String examId, String userName) {
        RQExamDetail rqExamDetail = new RQExamDetail();
        rqExamDetail.setExamId(examId);
        rqExamDetail.setUserName(userName);
        return rqExamDetail;
    }

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
