/*
 * The list of Problem arrives through setList. The count and each bind read it, and every row is a
 * QuestionHolder built from one layout. Binding fills the avatar, the name, the time, an optional
 * subject, the content and the formatted reply count from one Problem.
 */
package com.fenrevel.question.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.guokai.app.R;
import com.fenrevel.core.util.XBImageLoader;
import com.fenrevel.core.widget.RoundImageView;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.cytebex.protocol.mode.common.Problem;

import java.util.ArrayList;

/**
 * One row per Problem: the asker's avatar and name, the time, the subject, the content and the
 * reply count. Row clicks are set by the fragment after super.onHYBindViewHolder.
 */
public class QuestionListAdapter extends XBRecycleAdapter {

    /**
     * Null until setList is called, and the count then reports zero. setList stores the reference
     * without notifying, so callers refresh the adapter after changing it.
     */
    private ArrayList<Problem> list;

    public ArrayList<Problem> getList() {
        return list;
    }

    public void setList(ArrayList<Problem> list) {
        this.list = list;
    }

    public QuestionListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getHYItemViewType(int position) {
        // A single view type means every holder passed to onHYBindViewHolder is a QuestionHolder.
        return 0;
    }

    @Override
    public int getHYItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public RecyclerView.ViewHolder onHYCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.scr_item_question_layout, parent, false);
        return new QuestionHolder(view);
    }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuestionHolder questionHolder = (QuestionHolder) holder;
        // The position must be inside the list, and getCreator must be non-null for the name and
        // avatar lines.
        Problem problem = list.get(position);
        questionHolder.tv_name.setText(problem.getCreator().getUserName());
        XBImageLoader.getInstance().request(problem.getCreator().getAvatarImgUrl(), questionHolder.iv_head);
        questionHolder.tv_time.setText(problem.getRelativeTime());
        // A question without a subject shows its content only.
        questionHolder.tv_title.setVisibility(TextUtils.isEmpty(problem.getSubject()) ? View.GONE : View.VISIBLE);
        // The text is set even when hidden, so a recycled row that was showing a subject doesn't
        // keep the old one.
        questionHolder.tv_title.setText(problem.getSubject());
        questionHolder.tv_content.setText(problem.getContent());
        // getReplyNo is the format argument of scr_reply_count, so that string's placeholder must
        // match its type.
        questionHolder.tv_size.setText(mContext.getString(R.string.scr_reply_count, problem.getReplyNo()));
    }

    class QuestionHolder extends RecyclerView.ViewHolder {
        RoundImageView iv_head;
        TextView tv_name, tv_time, tv_title, tv_content, tv_size;

        /**
         * Each view is found once here, so binding a reused row only sets values.
         */
        public QuestionHolder(View itemView) {
            super(itemView);
            iv_head = (RoundImageView) itemView.findViewById(R.id.iv_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_size = (TextView) itemView.findViewById(R.id.tv_size);
        }
    }
}
