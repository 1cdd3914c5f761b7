/*
 * Request model for changing a note's text: build() copies the user name, the note id and the new
 * content into a fresh instance, and the getters return them unchanged.
 */
package com.cytebex.protocol.mode.request;

public class RQModifyNote {

    private String userName;
    private String noteId;
    private String content;

    public static RQModifyNote build(String userName, String noteId, String content) {
        RQModifyNote rqModifyNote = new RQModifyNote();
        rqModifyNote.setUserName(userName);
        rqModifyNote.setNoteId(noteId);
        // Content is stored as given, and a null or empty string is accepted without any check
        // here.
        rqModifyNote.setContent(content);
        return rqModifyNote;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
