/*
 * Shows each Note's content in an item_note_layout row. The caller sets the list with setList, and
 * the row count is its size, or zero while it is null.
 */
package com.fenrevel.lesson.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.guokai.app.R;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.cytebex.protocol.mode.common.Note;

import java.util.ArrayList;

public class NoteAdapter1 extends XBRecycleAdapter {

    ArrayList<Note> list;

    public ArrayList<Note> getList() {
        return list;
    }

    public void setList(ArrayList<Note> list) {
        this.list = list;
    }

    public NoteAdapter1(Context context) {
        super(context);
    }

    @Override
    public int getHYItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public RecyclerView.ViewHolder onHYCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_note_layout,null);
        return new NoteHolder(v);
    }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        NoteHolder noteHolder = (NoteHolder)viewHolder;
        Note note = list.get(position);
        noteHolder.tv_note.setText(note.getContent());
        // The row's tag is set to its current position on each bind, so code reading the tag after
        // recycling sees this row's index.
        noteHolder.itemView.setTag(position);
    }

    @Override
    public int getHYItemViewType(int position) {
        // All rows use one layout, so there is one view type.
        return 0;
    }

    /**
     * Finds the row's tv_note view once, when the row is inflated.
     */
    class NoteHolder extends RecyclerView.ViewHolder{
        TextView tv_note;
        public NoteHolder(View itemView) {
            super(itemView);
            tv_note = (TextView) itemView.findViewById(R.id.tv_note);
        }
    }

}
