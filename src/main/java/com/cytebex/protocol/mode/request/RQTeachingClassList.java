/*
 * Request body for the user's teaching class list; the only field is the user name, which the
 * factory stores as given.
 */
package com.cytebex.protocol.mode.request;

/**
 * 申请我的教学班列表
 *
 */
public class RQTeachingClassList {
    private String userName;

    public static RQTeachingClassList build(String userName){
        RQTeachingClassList rqTeachingClassList = new RQTeachingClassList();
        rqTeachingClassList.setUserName(userName);
        return rqTeachingClassList;
    }
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
