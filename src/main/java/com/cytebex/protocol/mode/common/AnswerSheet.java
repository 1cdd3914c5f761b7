/*
 * Holds one answer both as the client fills it and as it comes back. answer and answerTxt have
 * getters and setters, while score, picture and attachmentList have only getters and stay null
 * unless filled from outside this class.
 */
package com.cytebex.protocol.mode.common;

import java.util.List;

/**
 * The user's answer to one question; the server fills score and attachmentList once graded.
 */
public class AnswerSheet {

    private String answer;
    private String answerTxt;
    private String score;
    private String picture;
    private List<Attachment> attachmentList;

    /**
     * Returns an empty sheet with every field null; callers set answer or answerTxt afterwards.
     */
    public static AnswerSheet build() {
        return new AnswerSheet();
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerTxt() {
        return answerTxt;
    }

    public void setAnswerTxt(String answerTxt) {
        this.answerTxt = answerTxt;
    }

    public String getScore() {
        return score;
    }

    public String getPicture() {
        return picture;
    }

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }
}
