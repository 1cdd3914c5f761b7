/*
 * A caller hands the replies in through setList, and the count and each bind read that same list.
 * All rows use one layout and one holder, reached through XBRecycleAdapter's HY hooks.
 */
package com.fenrevel.question.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.guokai.app.R;
import com.fenrevel.core.util.XBImageLoader;
import com.fenrevel.core.widget.RoundImageView;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.cytebex.protocol.mode.common.Reply;

import java.util.ArrayList;

/**
 * One row per answer to a question: the author's avatar and name, the time and the content.
 */
public class QuestionDetailAdapter extends XBRecycleAdapter {

    /**
     * Null until setList is called, and the count treats null as empty. setList only stores the
     * reference and does not notify, so the caller refreshes the adapter after changing it.
     */
    private ArrayList<Reply> list;

    public ArrayList<Reply> getList() {
        return list;
    }

    public void setList(ArrayList<Reply> list) {
        this.list = list;
    }

    public QuestionDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public int getHYItemViewType(int position) {
        // With one view type, every holder is a ReplyHolder, so the cast in onHYBindViewHolder
        // holds.
        return 0;
    }

    @Override
    public int getHYItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public RecyclerView.ViewHolder onHYCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.scr_item_reply_layout, parent, false);
        return new ReplyHolder(view);
    }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReplyHolder replyHolder = (ReplyHolder) holder;
        // Position indexes the list directly, and getCreator must be non-null for the name and
        // avatar lines below.
        Reply reply = list.get(position);
        replyHolder.tv_name.setText(reply.getCreator().getUserName());
        // The avatar goes into a RoundImageView, so any image shows as a circle.
        XBImageLoader.getInstance().request(reply.getCreator().getAvatarImgUrl(), replyHolder.iv_head);
        replyHolder.tv_time.setText(reply.getRelativeTime());
        replyHolder.tv_content.setText(reply.getContent());
    }

    class ReplyHolder extends RecyclerView.ViewHolder {
        RoundImageView iv_head;
        TextView tv_name, tv_time, tv_content;

        public ReplyHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so binding a recycled row only sets values.
            iv_head = (RoundImageView) itemView.findViewById(R.id.iv_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
