/*
 * Request body for learning progress, holding only a user name that the factory stores as given,
 * null included.
 */
package com.cytebex.protocol.mode.request;

public class RQLearnProgress {

    private String userName;

    public static RQLearnProgress build(String userName){
        RQLearnProgress rqLearnProgress = new RQLearnProgress();
        rqLearnProgress.setUserName(userName);
        return rqLearnProgress;
    }
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
