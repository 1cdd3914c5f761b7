/*
 * Paged request keyed by userName, courseId and tClzName, with pageNo and pageSize as Strings.
 * build takes all five in that order. Because every parameter is a String, a swapped pair still
 * compiles, so callers must keep the order.
 */
package com.cytebex.protocol.mode.request;

public class RQAppraiseList {

    private String userName;
    private String courseId;
    /**
     * The lowercase t before Clz gives the accessors gettClzName and settClzName; the same naming
     * appears in Notify and RQLearnDetail.
     */
    private String tClzName;
    private String pageNo;
    private String pageSize;

    public static RQAppraiseList build(String userName, String courseId, String tClzName, String pageNo, String pageSize) {
        RQAppraiseList rqAppraiseList = new RQAppraiseList();
        rqAppraiseList.setUserName(userName);
        rqAppraiseList.setCourseId(courseId);
        rqAppraiseList.settClzName(tClzName);
        rqAppraiseList.setPageNo(pageNo);
        rqAppraiseList.setPageSize(pageSize);
        return rqAppraiseList;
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

    public String gettClzName() {
        return tClzName;
    }

    public void settClzName(String tClzName) {
        this.tClzName = tClzName;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
