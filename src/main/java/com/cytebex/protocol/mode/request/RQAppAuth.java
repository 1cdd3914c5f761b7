/*
 * Request carrying appId, appKey and userName. It has no build method, so each field is set
 * through its setter, and any field left unset stays null.
 */
package com.cytebex.protocol.mode.request;

public class RQAppAuth {

    private String appId;
    private String appKey;
    private String userName;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
