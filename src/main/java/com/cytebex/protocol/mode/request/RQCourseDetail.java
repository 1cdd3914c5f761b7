/*
 * Request body selecting one course's details for a user, with a tag id and three flags.
 */
package com.cytebex.protocol.mode.request;

/**
 * 申请单个课程详细信息
 *
 */
public class RQCourseDetail {
    /**
     * isAll, isMarked and hasNote are kept as Strings, not booleans; nothing here parses them or
     * restricts them to a fixed set of values.
     */
    private String courseId,userName,tagId,isAll,isMarked,hasNote;

    /**
     * Six positional String parameters in field order; a transposed pair such as isMarked and
     * hasNote compiles silently and is stored under the wrong field.
     */
    public static RQCourseDetail build(String courseId,String userName,String tagId,String isAll,String isMarked,String hasNote){
        RQCourseDetail rqCourseDetail = new RQCourseDetail();
        rqCourseDetail.setCourseId(courseId);
        rqCourseDetail.setUserName(userName);
        rqCourseDetail.setTagId(tagId);
        rqCourseDetail.setIsAll(isAll);
        rqCourseDetail.setIsMarked(isMarked);
        rqCourseDetail.setHasNote(hasNote);
        return rqCourseDetail;
    }
    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getHasNote() {
        return hasNote;
    }

    public void setHasNote(String hasNote) {
        this.hasNote = hasNote;
    }

    public String getIsAll() {
        return isAll;
    }

    public void setIsAll(String isAll) {
        this.isAll = isAll;
    }

    public String getIsMarked() {
        return isMarked;
    }

    public void setIsMarked(String isMarked) {
        this.isMarked = isMarked;
    }
}
