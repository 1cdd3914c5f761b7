/*
 * Request body for attaching note content to a key point on behalf of a user.
 */
package com.cytebex.protocol.mode.request;

public class RQAddNote {
    private String content,keyPointId,userName;

    /**
     * Argument order is key point id, user name, content; all three are Strings, so a misordered
     * call compiles and stores values in the wrong fields. Nothing is validated.
     */
    public static RQAddNote build(String keyPointId,String userName,String content){
        RQAddNote rqAddNote = new RQAddNote();
        rqAddNote.setKeyPointId(keyPointId);
        rqAddNote.setUserName(userName);
        rqAddNote.setContent(content);
        return rqAddNote;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
}
