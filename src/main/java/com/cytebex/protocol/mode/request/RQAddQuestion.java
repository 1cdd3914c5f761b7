/*
 * Request carrying a key point id, a user name and content text.
 */
package com.cytebex.protocol.mode.request;

public class RQAddQuestion {

    private String keyPointId;
    private String userName;
    private String content;

    /**
     * All three parameters are Strings, so swapped arguments still compile; the order is
     * keyPointId, userName, content.
     */
    public static RQAddQuestion build(String keyPointId, String userName, String content) {
        RQAddQuestion rqAddQuestion = new RQAddQuestion();
        rqAddQuestion.setKeyPointId(keyPointId);
        rqAddQuestion.setUserName(userName);
        rqAddQuestion.setContent(content);
        return rqAddQuestion;
    }

    public String getKeyPointId() {
        return keyPointId;
    }

    public void setKeyPointId(String keyPointId) {
        this.keyPointId = keyPointId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
