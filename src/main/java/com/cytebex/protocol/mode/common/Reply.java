package com.cytebex.protocol.mode.common;

/**
 * One answer to a question (RPAnswerList items).
 */
public class Reply {

    /**
     * Sent by the server; the client does not read it.
     */
    private String replyId;
    private String content;
    private String relativeTime;
    private Creator creator;

    public String getContent() {
        return content;
    }

    public String getRelativeTime() {
        return relativeTime;
    }

    public Creator getCreator() {
        return creator;
    }
}
