/*
 * One question as it is read and answered. The server fields have getters only, and the
 * AnswerSheet can be replaced. attachments holds the question's own files, while answerAttachments
 * holds the files picked for the answer.
 */
package com.cytebex.protocol.mode.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * One question. answer is the key (sent only once the exam is complete); answerAttachments are
 * the files the user picked, kept on the client.
 */
public class Practice {

    private String questionId;
    private String testType;
    private String content;
    /**
     * points is a String, so code that adds up marks must parse it first.
     */
    private String points;
    private String answer;
    private ArrayList<Option> optionList;
    private AnswerSheet answerSheet;
    private List<Attachment> attachments;
    /**
     * Uses a Vector, whose methods are each synchronized, and starts null, so a caller must set a
     * list before adding to it.
     */
    private Vector<Attachment> answerAttachments;

    public String getQuestionId() {
        return questionId;
    }

    public String getTestType() {
        return testType;
    }

    public String getContent() {
        return content;
    }

    public String getPoints() {
        return points;
    }

    public String getAnswer() {
        return answer;
    }

    public ArrayList<Option> getOptionList() {
        return optionList;
    }

    public AnswerSheet getAnswerSheet() {
        return answerSheet;
    }

    public void setAnswerSheet(AnswerSheet answerSheet) {
        this.answerSheet = answerSheet;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public Vector<Attachment> getAnswerAttachments() {
        return answerAttachments;
    }

    public void setAnswerAttachments(Vector<Attachment> answerAttachments) {
        this.answerAttachments = answerAttachments;
    }
}
