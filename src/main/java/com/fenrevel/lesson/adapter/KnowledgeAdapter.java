/*
 * Inflates item_knowledge_layout1 into KnowLedgeHolder rows, each caching its tv_knowledge text
 * view by id. A Knowledge list is stored through setList and returned by getList, and all rows
 * share a single view type.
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
import com.cytebex.protocol.mode.common.Knowledge;

import java.util.ArrayList;

public class KnowledgeAdapter extends XBRecycleAdapter {

    /**
     * Kept by reference: setList stores the caller's own list, so later changes the caller makes
     * to it are what getList returns.
     */
    private ArrayList<Knowledge> list;

    public ArrayList<Knowledge> getList(){
        return list;
    }

    public void setList(ArrayList<Knowledge> list){
        this.list = list;
    }

    public KnowledgeAdapter(Context context) {
        super(context);
    }

    @Override
    public int getHYItemCount() {
        return 10;
    }

    @Override
    public RecyclerView.ViewHolder onHYCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_knowledge_layout1,null);
        return new KnowLedgeHolder(v);
    }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        KnowLedgeHolder holder = (KnowLedgeHolder)viewHolder;
    }

    @Override
    public int getHYItemViewType(int position) {
        return 0;
    }

    /**
     * Holds the row's tv_knowledge view, found once when the row is inflated so later binds avoid
     * repeated lookups.
     */
    class KnowLedgeHolder extends RecyclerView.ViewHolder{
        TextView tv_knowledge;
        public KnowLedgeHolder(View itemView) {
            super(itemView);
            tv_knowledge = (TextView)itemView.findViewById(R.id.tv_knowledge);
        }
    }
}
