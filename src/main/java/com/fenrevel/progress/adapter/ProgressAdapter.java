package com.fenrevel.progress.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.guokai.app.R;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.cytebex.protocol.mode.common.Learn;

import java.util.ArrayList;

/**
 * Feeds course-name rows to the progress drawer and marks one of them as selected. The list and
 * the selected index are set from outside. Neither setter notifies the RecyclerView, so the caller
 * must call notifyDataSetChanged to show the change. Every row uses the same view type.
 */
public class ProgressAdapter extends XBRecycleAdapter{

    private ArrayList<Learn> list;

    /**
     * Index into list of the marked row; it starts at 0, matching the fragment showing the first
     * entry after loading.
     */
    private int selectPos = 0;

    public ArrayList<Learn> getList() {
        return list;
    }

    public void setList(ArrayList<Learn> list) {
        this.list = list;
    }

    public int getSelectPos() {
        return selectPos;
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
    }

    public ProgressAdapter(Context context) {
        super(context);
    }

    @Override
    public int getHYItemCount() {
        // A null list gives zero rows, so binding never reads the list before setList is called.
        return list==null?0:list.size();
    }

    @Override
    public RecyclerView.ViewHolder onHYCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_progress_layout,null);
        return new ProgressHolder(view);
    }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProgressHolder progressHolder = (ProgressHolder) holder;
        progressHolder.tv_name.setText(list.get(position).getCourse().getCourseName());
        // Only the row at selectPos shows the marker; INVISIBLE keeps the marker's space, so the
        // row layout doesn't shift between selected and unselected.
        if(selectPos == position){
            progressHolder.view_select.setVisibility(View.VISIBLE);
        }else{
            progressHolder.view_select.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getHYItemViewType(int position) {
        return 0;
    }

    class ProgressHolder extends RecyclerView.ViewHolder{

        View view_select;
        TextView tv_name;

        public ProgressHolder(View itemView) {
            super(itemView);

            view_select = itemView.findViewById(R.id.view_select);
            tv_name = (TextView)itemView.findViewById(R.id.tv_name);
        }
    }
}
