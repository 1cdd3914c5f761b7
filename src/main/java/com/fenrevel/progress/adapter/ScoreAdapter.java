/*
 * Shows one RecyclerView row per Score, with the item name and "score/weight", using the same
 * item_score_layout as the fragment's inline score rows. Unlike that loop, it adds every item,
 * including zero-weight ones, and prints the values as the getters return them, without the int
 * cast. The list is set from outside, and setList does not notify the view.
 */
package com.fenrevel.progress.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.guokai.app.R;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.cytebex.protocol.mode.common.Score;

import java.util.ArrayList;

public class ScoreAdapter extends XBRecycleAdapter {

    private ArrayList<Score> list;

    public ArrayList<Score> getList() {
        return list;
    }

    public void setList(ArrayList<Score> list) {
        this.list = list;
    }

    public ScoreAdapter(Context context) {
        super(context);
    }

    @Override
    public int getHYItemCount() {
        // A null list gives zero rows, so binding never reads the list before setList is called.
        return list == null?0:list.size();
    }

    @Override
    public RecyclerView.ViewHolder onHYCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_score_layout,null);
        return new ScoreHolder(v);
    }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Score score = list.get(position);
        ScoreHolder scoreHolder = (ScoreHolder)holder;
        scoreHolder.tv_common.setText(score.getItemName());
        // Joins score and weight with a slash, without rounding or formatting.
        scoreHolder.tv_usually.setText(score.getScore()+"/"+score.getPower());
    }

    @Override
    public int getHYItemViewType(int position) {
        return 0;
    }

    class ScoreHolder extends RecyclerView.ViewHolder{

        TextView tv_common;
        TextView tv_usually;

        public ScoreHolder(View itemView) {
            super(itemView);
            // The holder looks up both text views once, so binding only sets their text.
            tv_common = (TextView)itemView.findViewById(R.id.tv_common);
            tv_usually = (TextView)itemView.findViewById(R.id.tv_usually);
        }
    }
}
