/*
 * Request with examId and userName, field for field like RQExamDetail. build sets both in that
 * order, and the two classes stay separate types even though their data match.
 */
package com.cytebex.protocol.mode.request;

public class RQHeartService {

    private String examId;
    private String userName;

    public static RQHeartService build(String examId, String userName) {
        RQHeartService rqHeartService = new RQHeartService();
        rqHeartService.setExamId(examId);
        rqHeartService.setUserName(userName);
        return rqHeartService;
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
