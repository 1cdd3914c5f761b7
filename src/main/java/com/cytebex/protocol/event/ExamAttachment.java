/*
 * Event payload that ties the path of a picked file to the id of the question it belongs to.
 */
package com.cytebex.protocol.event;

/**
 * A file picked for a subjective question.
 */
public class ExamAttachment {

    private String path;
    private String questionId;

    /**
     * Stores both arguments as given, with no check, so a null path or id is passed on to whoever
     * reads the event.
     */
    public static ExamAttachment build(String path, String questionId) {
        ExamAttachment examAttachment = new ExamAttachment();
        examAttachment.setPath(path);
        examAttachment.setQuestionId(questionId);
        return examAttachment;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }
}
