/*
 * Request body asking for practice items on one key point for a user.
 */
package com.cytebex.protocol.mode.request;

/**
 * 申请重点练习题
 *
 */
public class RQPractice {
    private String keyPointId,userName;

    /**
     * Key point id comes first, then user name; both are Strings, so swapping them compiles and is
     * stored as given.
     */
    public static RQPractice build(String keyPointId,String userName){
        RQPractice rqPractice = new RQPractice();
        rqPractice.setKeyPointId(keyPointId);
        rqPractice.setUserName(userName);
        return rqPractice;
    }

    public String getKeyPointId() {
        return keyPointId;
    }

    public void setKeyPointId(String keyPointId) {
        this.keyPointId = keyPointId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
