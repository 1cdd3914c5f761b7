/*
 * Request body naming a user, a course id and a tClzName, assembled by one static factory.
 */
package com.cytebex.protocol.mode.request;

public class RQAppraiseItem {
    private String courseId,tClzName,userName;

    /**
     * The parameter order user name, course id, tClzName differs from the field declaration order;
     * with three Strings a misplaced argument compiles and lands in the wrong field.
     */
    public static RQAppraiseItem build(String userName,String courseId, String tClzName){
        RQAppraiseItem rqAppraiseItem = new RQAppraiseItem();
        rqAppraiseItem.setUserName(userName);
        rqAppraiseItem.setCourseId(courseId);
        rqAppraiseItem.settClzName(tClzName);
        return rqAppraiseItem;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String gettClzName() {
        return tClzName;
    }

    public void settClzName(String tClzName) {
        this.tClzName = tClzName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
