/*
 * Request body for signing in, holding only the user name, which the factory stores unchecked.
 */
package com.cytebex.protocol.mode.request;

/**
 * 课程签到
 *
 */
public class RQSign {
    private String userName;

    public static RQSign build(String userName){
        RQSign rqSign = new RQSign();
        rqSign.setUserName(userName);
        return rqSign;
    }
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
