/*
 * Request pairing resId with userName. build sets both in that order and stores the values
 * unchecked, so null passes through.
 */
package com.cytebex.protocol.mode.request;

public class RQFollow {

    private String resId;
    private String userName;

    public static RQFollow build(String resId, String userName) {
        RQFollow rqFollow = new RQFollow();
        rqFollow.setResId(resId);
        rqFollow.setUserName(userName);
        return rqFollow;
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
