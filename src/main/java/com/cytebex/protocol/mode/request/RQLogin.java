/*
 * Request model for a login, holding five strings that build() sets in one step and the getters
 * read back. The caller passes the user name, password and device id. build() adds the app's id
 * and key from AppKey's static fields, so callers never pass those two.
 */
package com.cytebex.protocol.mode.request;

import com.fenrevel.app.AppKey;

public class RQLogin {

    private String userName;
    private String pwd;
    private String deviceId;
    private String appId;
    private String appKey;

    /**
     * The app id and key come from AppKey, as for sign-up.
     */
    public static RQLogin build(String userName, String pwd, String deviceId) {
        RQLogin rqLogin = new RQLogin();
        rqLogin.setUserName(userName);
        rqLogin.setPwd(pwd);
        rqLogin.setDeviceId(deviceId);
        // AppKey's fields are static and not final, so build() uses whatever values they hold at
        // the moment it runs.
        rqLogin.setAppId(AppKey.appId);
        rqLogin.setAppKey(AppKey.appKey);
        return rqLogin;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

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
}
