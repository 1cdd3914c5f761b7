/*
 * Request body for task details that carries only a user name, stored by the factory without
 * validation or null checks.
 */
package com.cytebex.protocol.mode.request;

/**
 * 申请单个任务详细信息
 *
 */
public class RQTaskDetail {
    private String userName;

    public static RQTaskDetail build(String userName){
        RQTaskDetail rqTaskDetail = new RQTaskDetail();
        rqTaskDetail.setUserName(userName);
        return rqTaskDetail;
    }
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
