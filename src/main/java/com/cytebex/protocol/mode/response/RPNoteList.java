/*
 * Extends Protocol with one NoteList field; the list is carried as a NoteList object, not as a
 * Java collection.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.NoteList;
import com.cytebex.protocol.mode.common.Protocol;

public class RPNoteList extends Protocol {
    private NoteList noteList;

    public NoteList getNoteList() {
        return noteList;
    }

    public void setNoteList(NoteList noteList) {
        this.noteList = noteList;
    }
}
