/*
 * Shows a list of NoticeType entries in a RecyclerView as filter rows, plus one extra row after
 * them. Each bind writes either the type's attribute value or, on the extra row, a fixed label
 * into the row text. It also stores the position as the tag of the row's RelativeLayout.
 */
package com.fenrevel.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.guokai.app.R;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.mode.common.NoticeType;

import java.util.ArrayList;

public class MessageFliterAdapter extends XBRecycleAdapter {

    public MessageFliterAdapter(Context context) {
        super(context);
    }

    private ArrayList<NoticeType> list;

    public ArrayList<NoticeType> getList() {
        return list;
    }

    /**
     * Stores the reference without refreshing; the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setList(ArrayList<NoticeType> list) {
        this.list = list;
    }

    @Override
    public int getHYItemCount() {
        // One more than the list size, for the trailing row: 3 types give 4 rows, with positions 0
        // to 2 for the types and 3 for the extra one. A null list gives 0 and no extra row, so
        // bind never reads a null list.
        return list==null?0:list.size()+1;
    }

    @Override
    public RecyclerView.ViewHolder onHYCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_fliter_layout,null);
        return new NoticeHolder(view);
    }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoticeHolder noticeHolder = (NoticeHolder)holder;
        // The tag is set before the branch, so the extra row also carries its position.
        noticeHolder.rl_mark.setTag(position);
        // the extra last item selects all notice types
        if(position==list.size()){
            noticeHolder.tv_mark.setText("全部");
        }else{
            NoticeType noticeType = list.get(position);
            noticeHolder.tv_mark.setText(noticeType.getAttrValue());
        }
        // Every row, the extra one included, gets the same background on each bind.
        noticeHolder.iv_mark.setBackgroundResource(R.drawable.shape_round_light_white_layout);
    }

    @Override
    public int getHYItemViewType(int position) {
        return 0;
    }

    public class NoticeHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_mark;
        XBTextView iv_mark;
        TextView tv_mark;
        public NoticeHolder(View itemView) {
            super(itemView);
            iv_mark = (XBTextView)itemView.findViewById(R.id.iv_mark);
            tv_mark = (TextView)itemView.findViewById(R.id.tv_mark);
            rl_mark = (RelativeLayout)itemView.findViewById(R.id.rl_mark);
        }
    }
}
