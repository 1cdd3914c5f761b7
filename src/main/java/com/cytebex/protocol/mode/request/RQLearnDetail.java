/*
 * Request keyed by userName, courseId and tClzName. build takes them in that order, all as
 * Strings, so a swapped argument still compiles. It holds the first three fields of
 * RQAppraiseList, without paging.
 */
package com.cytebex.protocol.mode.request;

public class RQLearnDetail {

    private String userName;
    private String courseId;
    /**
     * The accessors are gettClzName and settClzName, with a lowercase t.
     */
    private String tClzName;

    public static RQLearnDetail build(String userName, String courseId, String tClzName) {
        RQLearnDetail rqLearnDetail = new RQLearnDetail();
        rqLearnDetail.setUserName(userName);
        rqLearnDetail.setCourseId(courseId);
        rqLearnDetail.settClzName(tClzName);
        return rqLearnDetail;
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
}
