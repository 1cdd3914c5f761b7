/*
 * Request model for one page of a user's notes, narrowed by course and key point. build() stores
 * its five string arguments in a fresh instance through the setters, and nothing parses the paging
 * values, so they stay text.
 */
package com.cytebex.protocol.mode.request;

public class RQNoteList {

    /**
     * Page size and page number are Strings, unlike RQProjectList's ints, so a value such as "10"
     * is kept exactly as written and is never range-checked.
     */
    private String pageSize;
    private String pageNum;
    private String userName;
    private String courseId;
    private String keyPointId;

    /**
     * pageNum is sent as the pageNo query.
     */
    public static RQNoteList build(String pageSize, String pageNum, String userName, String courseId, String keyPointId) {
        RQNoteList rqNoteList = new RQNoteList();
        rqNoteList.setPageSize(pageSize);
        rqNoteList.setPageNum(pageNum);
        rqNoteList.setUserName(userName);
        rqNoteList.setCourseId(courseId);
        rqNoteList.setKeyPointId(keyPointId);
        return rqNoteList;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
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

    public String getKeyPointId() {
        return keyPointId;
    }

    public void setKeyPointId(String keyPointId) {
        this.keyPointId = keyPointId;
    }
}
