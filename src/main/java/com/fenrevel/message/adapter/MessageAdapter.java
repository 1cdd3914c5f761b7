/*
 * Binds a list of Notice records to RecyclerView rows through the XBRecycleAdapter hooks, using
 * one layout and one view type for every row. The caller hands the list in with setList, and the
 * count hook reports its size. Each bind copies a notice's creation time, content and type name
 * into the row's text views.
 */
package com.fenrevel.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.guokai.app.R;
import com.fenrevel.core.util.XBTimeUtil;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.mode.common.Notice;

import java.util.ArrayList;

public class MessageAdapter extends XBRecycleAdapter {

    /**
     * Looks up the row's child views once per inflated row, so binding does no view lookups.
     */
    class MessageHolder extends RecyclerView.ViewHolder {

        XBTextView tv_type;

        TextView tv_title;
        TextView tv_date;
        TextView tv_type_text;
        public MessageHolder(View itemView) {
            super(itemView);
            tv_type = (XBTextView)itemView.findViewById(R.id.tv_type);
            tv_date = (TextView)itemView.findViewById(R.id.tv_date);
            tv_type_text = (TextView) itemView.findViewById(R.id.tv_type_text);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }


    private ArrayList<Notice> list ;

    public ArrayList<Notice>  getList() {
        return list;
    }

    /**
     * Only stores the reference; the caller must notify the adapter for the rows to refresh.
     */
    public void setList(ArrayList<Notice>list) {
        this.list = list;
    }

    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getHYItemCount() {
        // A null list counts as empty, so no bind runs before setList has supplied a list.
        return list == null?0:list.size();
    }

    @Override
    public RecyclerView.ViewHolder onHYCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_messgae_layout, null);
            return new MessageHolder(v);
         }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageHolder messageHolder = (MessageHolder)holder;
        Notice notice = list.get(position);
        messageHolder.tv_date.setText(XBTimeUtil.getDate(notice.getCreateLongtime()));
        messageHolder.tv_title.setText(notice.getContent());
        messageHolder.tv_type_text.setText(notice.getNoticeTypeName());
        // The tag holds the adapter position, so code handed the row view can tell which notice it
        // shows.
        messageHolder.itemView.setTag(position);
    }

    @Override
    public int getHYItemViewType(int position) {
        return 0;
    }

}
