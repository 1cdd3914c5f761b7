/*
 * Lists bookmarks as RecyclerView rows that show their key-point names and reacts to a tap on a
 * row. The tap copies the bookmark's key point into a new Knowledge, posts it on the event bus as
 * a lesson-content event, and records its id as the current knowledge in UserInfoData. The list
 * comes in through setList, and the count reports 0 while it is null. Every row uses one view
 * type, and the shared knowledge row layout is reused with its status view hidden.
 */
package com.fenrevel.lesson.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.guokai.app.R;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.fenrevel.data.UserInfoData;
import com.cytebex.protocol.event.LessonContentEvent;
import com.cytebex.protocol.mode.common.BookMark;
import com.cytebex.protocol.mode.common.Knowledge;

import java.util.ArrayList;

public class BookMarkAdapter extends XBRecycleAdapter {
    private ArrayList<BookMark> list;

    public ArrayList<BookMark> getList() {
        return list;
    }

    public void setList(ArrayList<BookMark> list) {
        this.list = list;
    }

    public BookMarkAdapter(Context context) {
        super(context);
    }

    @Override
    public int getHYItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public RecyclerView.ViewHolder onHYCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_knowledge_layout, null);
        return new BookMarkHolder(view);
    }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookMarkHolder bookMarkHolder = (BookMarkHolder) holder;
        BookMark bookMark = list.get(position);
        bookMarkHolder.tv_knowledge.setText(bookMark.getKeyPoint().getKeyPointName());
        // Hidden on every bind, so no row, recycled or new, shows the status indicator.
        bookMarkHolder.view_status.setVisibility(View.GONE);
        // The position is stored on the row and rewritten on each bind, so a recycled view's click
        // handler reads the position it currently shows.
        bookMarkHolder.itemView.setTag(position);
        bookMarkHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is read back through its string form. The list is indexed at tap time,
                // so the tap uses whatever list is held when it happens.
                int pos = XBStringUtil.toInt(v.getTag().toString());
                // Only the key point's id, name, mandatory and passed flags, and resource list are
                // carried over; the bookmark itself is not sent.
                Knowledge knowledge = new Knowledge();
                knowledge.setKeyPointId(list.get(pos).getKeyPoint().getKeyPointId());
                knowledge.setKeyPointName(list.get(pos).getKeyPoint().getKeyPointName());
                knowledge.setMandatory(list.get(pos).getKeyPoint().getMandatory());
                knowledge.setPassed(list.get(pos).getKeyPoint().getPassed());
                knowledge.setResourceList(list.get(pos).getKeyPoint().getResourceList());
                BusProvider.getInstance().post(LessonContentEvent.build(knowledge));
                // The key point id is stored after the event is posted.
                UserInfoData.getInstance().storeCurrentKnowLedge(list.get(pos).getKeyPoint().getKeyPointId());
            }
        });
    }

    @Override
    public int getHYItemViewType(int position) {
        return 0;
    }

    class BookMarkHolder extends RecyclerView.ViewHolder {
        View view_status;
        TextView tv_knowledge;

        public BookMarkHolder(View itemView) {
            super(itemView);
            view_status = itemView.findViewById(R.id.view_status);
            tv_knowledge = (TextView) itemView.findViewById(R.id.tv_knowledge);
        }
    }
}
