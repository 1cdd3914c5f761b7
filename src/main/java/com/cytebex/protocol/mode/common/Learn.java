/*
 * Data holder for one learner's results in a course: the course and teaching class, attendance
 * figures, exam and regular scores, progress, class and overall rank, a total score and a list of
 * Score entries. Every accessor reads or writes its field directly, with no derived values.
 */
package com.cytebex.protocol.mode.common;

import java.util.ArrayList;

/**
 * 学习
 */
public class Learn {

    private Course course; // 课程
    /**
     * Attendance figures are kept as strings, so any arithmetic on them needs parsing first.
     */
    private String attendenceNo; // 考勤次数
    private String attendenceSum; // 总考勤值
    private String examScore; // 考试成绩
    private String peacetimeScore; // 平时成绩
    private String process; // 学习进度
    private String rank; // 在班级排名
    /**
     * totalScore is the only numeric score field. examScore and peacetimeScore stay strings, and
     * nothing here computes the total from them.
     */
    private float totalScore; // 总成绩
    private TeachingClz teachingClz; // 教学班
    /**
     * Rank values are strings as well, so comparing two ranks compares text unless they are
     * parsed.
     */
    private String totaRank;//总排名
    /**
     * Null until set; no default list is created.
     */
    private ArrayList<Score> scoreList; //分数列表

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public String getAttendenceNo() {
        return attendenceNo;
    }

    public void setAttendenceNo(String attendenceNo) {
        this.attendenceNo = attendenceNo;
    }

    public String getAttendenceSum() {
        return attendenceSum;
    }

    public void setAttendenceSum(String attendenceSum) {
        this.attendenceSum = attendenceSum;
    }

    public String getExamScore() {
        return examScore;
    }

    public void setExamScore(String examScore) {
        this.examScore = examScore;
    }

    public String getPeacetimeScore() {
        return peacetimeScore;
    }

    public void setPeacetimeScore(String peacetimeScore) {
        this.peacetimeScore = peacetimeScore;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public float getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(float totalScore) {
        this.totalScore = totalScore;
    }

    public TeachingClz getTeachingClz() {
        return teachingClz;
    }

    public void setTeachingClz(TeachingClz teachingClz) {
        this.teachingClz = teachingClz;
    }

    public String getTotaRank() {
        return totaRank;
    }

    public void setTotaRank(String totaRank) {
        this.totaRank = totaRank;
    }

    public ArrayList<Score> getScoreList() {
        return scoreList;
    }

    public void setScoreList(ArrayList<Score> scoreList) {
        this.scoreList = scoreList;
    }
}
