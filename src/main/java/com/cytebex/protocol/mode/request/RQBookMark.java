/*
 * Request pairing userName with courseId; both are set through setters because there is no build
 * method.
 */
package com.cytebex.protocol.mode.request;

public class RQBookMark {

    private String userName;
    private String courseId;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }
}
