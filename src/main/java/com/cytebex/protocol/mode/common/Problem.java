/*
 * Read-only summary of one posted question: an id, subject, text, relativeTime and replyNo, all
 * kept as Strings, plus the Creator who posted it.
 */
package com.cytebex.protocol.mode.common;

/**
 * One question in the question list; same fields as QuestionDetail.
 */
public class Problem {

    private String inqueryId;
    private String subject;
    private String content;
    private String relativeTime;
    private String replyNo;
    private Creator creator;

    public String getInqueryId() {
        return inqueryId;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public String getRelativeTime() {
        return relativeTime;
    }

    public String getReplyNo() {
        return replyNo;
    }

    public Creator getCreator() {
        return creator;
    }
}
