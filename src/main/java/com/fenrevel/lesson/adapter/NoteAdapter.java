/*
 * Lists Note entries as text rows in the shared knowledge-row layout, with that layout's status
 * view hidden. Tapping a row passes that note's content to XBToastUtil.showNoteDetailDialog; the
 * note is found through the position stored in the row's tag.
 */
package com.fenrevel.lesson.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.guokai.app.R;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.cytebex.protocol.mode.common.Note;

import java.util.ArrayList;

public class NoteAdapter extends XBRecycleAdapter {

    ArrayList<Note> list;

    public ArrayList<Note> getList() {
        return list;
    }

    public void setList(ArrayList<Note> list) {
        this.list = list;
    }

    public NoteAdapter(Context context) {
        super(context);
    }

    @Override
    public int getHYItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public RecyclerView.ViewHolder onHYCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_knowledge_layout,null);
        return new BookMarkHolder(view);
    }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BookMarkHolder bookMarkHolder = (BookMarkHolder)viewHolder;
        Note note = list.get(position);
        bookMarkHolder.tv_knowledge.setText(note.getContent());
        // The status view from the shared layout is hidden on every bind, so no row shows it.
        bookMarkHolder.view_status.setVisibility(View.GONE);
        // The tag is rewritten on each bind so it always holds the row's current position. The
        // click handler parses it back with XBStringUtil.toInt: for example, tag 3 becomes "3",
        // then 3, and list entry 3 is read.
        bookMarkHolder.itemView.setTag(position);
        // A new listener replaces the previous one on each bind. It reads the position from the
        // clicked view rather than capturing it.
        bookMarkHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = XBStringUtil.toInt(v.getTag().toString());
                XBToastUtil.showNoteDetailDialog(mContext, list.get(p).getContent());
            }
        });
    }

    @Override
    public int getHYItemViewType(int position) {
        return 0;
    }

    class BookMarkHolder extends RecyclerView.ViewHolder{
        TextView tv_knowledge;
        View view_status;
        public BookMarkHolder(View itemView) {
            super(itemView);
            tv_knowledge = (TextView) itemView.findViewById(R.id.tv_knowledge);
            view_status = itemView.findViewById(R.id.view_status);
        }
    }
}
