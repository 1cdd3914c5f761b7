/*
 * Request model to stop following a resource: build() stores the resource id and the user name in
 * a fresh instance.
 */
package com.cytebex.protocol.mode.request;

public class RQUnFollow {

    private String resId;
    private String userName;

    public static RQUnFollow build(String resId, String userName) {
        RQUnFollow rqUnFollow = new RQUnFollow();
        // build() takes the resource id first and the user name second, the reverse of the other
        // two-field requests here. Two swapped Strings would not be caught.
        rqUnFollow.setResId(resId);
        rqUnFollow.setUserName(userName);
        return rqUnFollow;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
