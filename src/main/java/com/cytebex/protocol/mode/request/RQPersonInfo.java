/*
 * Request body for personal information, holding only the user name, which the factory stores as
 * given without checks.
 */
package com.cytebex.protocol.mode.request;

/**
 * 个人信息
 *
 */
public class RQPersonInfo {
    private String userName;

    public static RQPersonInfo build(String userName){
        RQPersonInfo rqPersonInfo = new RQPersonInfo();
        rqPersonInfo.setUserName(userName);
        return rqPersonInfo;
    }
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
