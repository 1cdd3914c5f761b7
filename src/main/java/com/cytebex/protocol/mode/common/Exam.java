/*
 * Data holder for one exam: id, name, type, status and term strings, a test date, a countdown
 * text, a length string and a long time value, plus the Course it belongs to. The getters and
 * setters copy nothing and check nothing.
 */
package com.cytebex.protocol.mode.common;

public class Exam {

    private Course course;
    private String examId;
    /**
     * Length is kept as text; no parsing into a number happens here.
     */
    private String examLength;
    private String examName;
    /**
     * Status is a free string; no fixed set of values is checked here.
     */
    private String examStatus;
    private String examTerm;
    private String examType;
    private String testDate;
    private String countDown;
    /**
     * The only numeric time field in this class. testDate and countDown stay strings, and no
     * method keeps the three consistent with one another.
     */
    private long testLongTime;

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public String getExamLength() {
        return examLength;
    }

    public void setExamLength(String examLength) {
        this.examLength = examLength;
    }

    public String getExamStatus() {
        return examStatus;
    }

    public void setExamStatus(String examStatus) {
        this.examStatus = examStatus;
    }

    public String getExamTerm() {
        return examTerm;
    }

    public void setExamTerm(String examTerm) {
        this.examTerm = examTerm;
    }

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public long getTestLongTime() {
        return testLongTime;
    }

    public void setTestLongTime(long testLongTime) {
        this.testLongTime = testLongTime;
    }

    public String getExamType() {
        return examType;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public String getCountDown() {
        return countDown;
    }

    public void setCountDown(String countDown) {
        this.countDown = countDown;
    }
}
