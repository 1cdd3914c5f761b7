/*
 * Subclass of XBRecycleAdapter whose hooks report zero items, create no holder (returning null),
 * bind nothing and give view type 0 for every position; TreeNodeHolder only passes its view to the
 * base holder.
 */
package com.fenrevel.lesson.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenrevel.core.widget.adapter.XBRecycleAdapter;

public class ChapterNewAdapter extends XBRecycleAdapter{
    public ChapterNewAdapter(Context context) {
        super(context);
    }

    @Override
    public int getHYItemCount() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onHYCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    class TreeNodeHolder extends RecyclerView.ViewHolder{
        public TreeNodeHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getHYItemViewType(int position) {
        return 0;
    }
}
