/*
 * Data holder for a course: id, name, cover image URL, introduction text, update number, version
 * string and chief teacher, each with direct getters and setters.
 */
package com.cytebex.protocol.mode.common;

public class Course {

    private ChiefTeacher chiefTeacher;
    /**
     * Stored as a long but exposed as a String by getCourseId, while setCourseId takes a long, so
     * the two accessors use different types.
     */
    private long courseId;
    private String courseName;
    private String coverImgUrl;
    private String introductionTxt;
    private String updateNo;
    private String verNum;

    /**
     * Converts with String.valueOf on each call, so an id of 123 reads as "123" and the result is
     * never null.
     */
    public String getCourseId() {
        return String.valueOf(courseId);
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public String getVerNum() {
        return verNum;
    }

    public void setVerNum(String verNum) {
        this.verNum = verNum;
    }

    public ChiefTeacher getChiefTeacher() {
        return chiefTeacher;
    }

    public void setChiefTeacher(ChiefTeacher chiefTeacher) {
        this.chiefTeacher = chiefTeacher;
    }

    public String getIntroductionTxt() {
        return introductionTxt;
    }

    public void setIntroductionTxt(String introductionTxt) {
        this.introductionTxt = introductionTxt;
    }

    public String getUpdateNo() {
        return updateNo;
    }

    public void setUpdateNo(String updateNo) {
        this.updateNo = updateNo;
    }
}
