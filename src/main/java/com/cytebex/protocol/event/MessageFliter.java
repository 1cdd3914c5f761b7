/*
 * Event payload with the notice type and display name of a chosen filter; build fills both in one
 * call.
 */
package com.cytebex.protocol.event;

/**
 * Notice filter chosen; a null type means all notices.
 */
public class MessageFliter {

    private String type;
    private String name;

    /**
     * Arguments are stored unchanged, so the null-type case reaches readers as given.
     */
    public static MessageFliter build(String type, String name) {
        MessageFliter messageFliter = new MessageFliter();
        messageFliter.setType(type);
        messageFliter.setName(name);
        return messageFliter;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }
}
