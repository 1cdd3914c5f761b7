/*
 * Request model for a page of tasks for a user in a course, tagged with tClzName. build() copies
 * all five arguments through the setters into a new instance, and each getter returns its field
 * unchanged.
 */
package com.cytebex.protocol.mode.request;

public class RQTaskList {

    /**
     * The accessors are named gettClzName and settClzName, keeping the field's lower-case t, and
     * build() calls the setter by that exact name.
     */
    private String tClzName;
    private String userName;
    private String courseId;
    /**
     * The paging values are primitive ints, so they read as 0 when build() is bypassed and nothing
     * sets them.
     */
    private int pageNo;
    private int pageSize;

    public static RQTaskList build(String tClzName, String userName, String courseId, int pageNo, int pageSize) {
        RQTaskList rqTaskList = new RQTaskList();
        rqTaskList.settClzName(tClzName);
        rqTaskList.setUserName(userName);
        rqTaskList.setCourseId(courseId);
        rqTaskList.setPageNo(pageNo);
        rqTaskList.setPageSize(pageSize);
        return rqTaskList;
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

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
