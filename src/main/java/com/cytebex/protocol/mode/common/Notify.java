/*
 * Serializable so it can be handed on as an extra. id, noticeId, tClzName and type can be read
 * back, while content and title have only setters. All six fields are Strings, so nothing nested
 * stops the object from being serialized.
 */
package com.cytebex.protocol.mode.common;

import java.io.Serializable;

/**
 * A notice to open, handed to MainActivity1 as the "notify" extra or on the bus.
 */
public class Notify implements Serializable {

    private String id;
    private String noticeId;
    /**
     * The lowercase t gives the accessors gettClzName and settClzName, the same names used in
     * RQAppraiseList and RQLearnDetail.
     */
    private String tClzName;
    private String content;
    private String title;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String gettClzName() {
        return tClzName;
    }

    public void settClzName(String tClzName) {
        this.tClzName = tClzName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
