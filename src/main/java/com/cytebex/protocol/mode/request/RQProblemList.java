/*
 * Request model for one page of problems, scoped to a course or to a key point. build() stores all
 * four strings in a fresh instance in argument order, and the paging values stay text and are not
 * validated.
 */
package com.cytebex.protocol.mode.request;

public class RQProblemList {

    private String courseId;
    private String keyPointId;
    private String pageNo;
    private String pageSize;

    /**
     * Give either courseId or keyPointId; the other stays null and is not sent.
     */
    public static RQProblemList build(String courseId, String keyPointId, String pageNo, String pageSize) {
        RQProblemList rqProblemList = new RQProblemList();
        // Both scope setters run unconditionally, so passing both ids stores both. Choosing one is
        // left to the caller, and the id that is passed as null stays null.
        rqProblemList.setCourseId(courseId);
        rqProblemList.setKeyPointId(keyPointId);
        rqProblemList.setPageNo(pageNo);
        rqProblemList.setPageSize(pageSize);
        return rqProblemList;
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
