/*
 * Data holder for a question with its context: the Chapter, Course and KeyPoint it relates to, a
 * subject and content, a creator, a replyNo string and a relative time string. All accessors
 * assign or return their field directly, with no checks.
 */
package com.cytebex.protocol.mode.common;

public class QuestionDetail {

    private Chapter chapter;
    private String content;
    private Course course;
    /**
     * The id is kept as a string; no conversion is applied.
     */
    private String inqueryId;
    private KeyPoint keyPoint;
    /**
     * replyNo is text, so any numeric use needs parsing first.
     */
    private String replyNo;
    /**
     * Stored as given; nothing here recomputes it from a timestamp.
     */
    private String relativeTime;
    private String subject;
    private Creator creator;


    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public String getInqueryId() {
        return inqueryId;
    }

    public void setInqueryId(String inqueryId) {
        this.inqueryId = inqueryId;
    }

    public KeyPoint getKeyPoint() {
        return keyPoint;
    }

    public void setKeyPoint(KeyPoint keyPoint) {
        this.keyPoint = keyPoint;
    }

    public String getRelativeTime() {
        return relativeTime;
    }

    public void setRelativeTime(String relativeTime) {
        this.relativeTime = relativeTime;
    }

    public String getReplyNo() {
        return replyNo;
    }

    public void setReplyNo(String replyNo) {
        this.replyNo = replyNo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Creator getCreator() {
        return creator;
    }

    public void setCreator(Creator creator) {
        this.creator = creator;
    }
}
