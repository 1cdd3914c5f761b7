/*
 * Request naming a noteId and a userName. build sets them in that order, and because both are
 * Strings, reversed arguments still compile.
 */
package com.cytebex.protocol.mode.request;

public class RQDeleteNote {

    private String noteId;
    private String userName;

    public static RQDeleteNote build(String noteId, String userName) {
        RQDeleteNote rqDeleteNote = new RQDeleteNote();
        rqDeleteNote.setNoteId(noteId);
        rqDeleteNote.setUserName(userName);
        return rqDeleteNote;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
