/*
 * A note with an id and its text. Only the text has a setter, so an edit keeps the same id.
 */
package com.cytebex.protocol.mode.common;

public class Note {

    private String noteId;
    private String content;

    public String getNoteId() {
        return noteId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
