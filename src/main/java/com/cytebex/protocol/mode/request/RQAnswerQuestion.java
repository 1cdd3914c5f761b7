/*
 * Request body holding answer content together with the inqueryId it refers to and the user name.
 */
package com.cytebex.protocol.mode.request;

public class RQAnswerQuestion {
    private String content,inqueryId,userName;

    /**
     * Parameters come as inqueryId, user name, content, while the setters run in a different
     * order; each setter touches only its own field, so the order of those calls has no effect.
     * Values are stored unchecked.
     */
    public static RQAnswerQuestion build(String inqueryId,String userName,String content){
        RQAnswerQuestion rqAnswerQuestion = new RQAnswerQuestion();
        rqAnswerQuestion.setInqueryId(inqueryId);
        rqAnswerQuestion.setContent(content);
        rqAnswerQuestion.setUserName(userName);
        return rqAnswerQuestion;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getInqueryId() {
        return inqueryId;
    }

    public void setInqueryId(String inqueryId) {
        this.inqueryId = inqueryId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
