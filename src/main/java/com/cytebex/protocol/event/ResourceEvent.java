package com.cytebex.protocol.event;

/**
 * Posted by PlusWindow with the chosen resource type and path; nothing subscribes to it.
 */
public class ResourceEvent {

    private String type;
    private String path;

    public void setType(String type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
