/*
 * Request body for the exam list; it carries just the user name, set by the factory without
 * validation.
 */
package com.cytebex.protocol.mode.request;

/**
 * 申请考试列表
 *
 */
public class RQExamList {
    private String userName;

    public static RQExamList build(String userName){
        RQExamList rqExamList = new RQExamList();
        rqExamList.setUserName(userName);
        return rqExamList;
    }
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
