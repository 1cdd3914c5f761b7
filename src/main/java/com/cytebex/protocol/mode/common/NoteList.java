/*
 * Wrapper holding the list of Note items, read-only here.
 */
package com.cytebex.protocol.mode.common;

import java.util.ArrayList;

public class NoteList {

    private ArrayList<Note> items;

    public ArrayList<Note> getItems() {
        return items;
    }
}
