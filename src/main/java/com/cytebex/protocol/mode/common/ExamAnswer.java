/*
 * An answer record that is only written here: all five fields have setters and none has a getter,
 * so code in this class only fills it.
 */
package com.cytebex.protocol.mode.common;

import java.util.List;

/**
 * One answer sent in RQSubmitExam / RQSubmitPractice; picture is a Base64 JPEG.
 */
public class ExamAnswer {

    private String questionId;
    private String answer;
    private String answerTxt;
    private String picture;
    /**
     * Uses the same Attachment type as AnswerSheet.attachmentList, so a list read from a sheet can
     * be passed in without conversion.
     */
    private List<Attachment> attachmentList;

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswerTxt(String answerTxt) {
        this.answerTxt = answerTxt;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }
}
