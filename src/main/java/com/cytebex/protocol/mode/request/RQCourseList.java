/*
 * Request body for the course list, holding only the user name, which the factory stores
 * unchecked, null included.
 */
package com.cytebex.protocol.mode.request;

/**
 * 申请课程列表
 *
 */
public class RQCourseList {

    private String userName;

    public static RQCourseList build(String userName) {
        RQCourseList rqCourseList = new RQCourseList();
        rqCourseList.setUserName(userName);
        return rqCourseList;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
