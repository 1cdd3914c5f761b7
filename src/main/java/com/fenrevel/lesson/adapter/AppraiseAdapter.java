/*
 * Binds a list of Appraise records to RecyclerView rows through the XBRecycleAdapter hooks. The
 * caller supplies the list with setList. The item count follows the list's size, and each row is
 * inflated into an AppraiseHolder that caches its child views. Binding then fills those views from
 * the record at that position. Every row uses the same single view type.
 */
package com.fenrevel.lesson.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.guokai.app.R;
import com.fenrevel.core.util.XBImageLoader;
import com.fenrevel.core.widget.RoundImageView;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.cytebex.protocol.mode.common.Appraise;
import com.cytebex.protocol.mode.common.AppraiseDetail;

import java.util.ArrayList;

public class AppraiseAdapter extends XBRecycleAdapter {
    /**
     * Null until setList is called, and getHYItemCount reports 0 while it is null, so no row is
     * bound. setList only stores the reference and requests no refresh itself.
     */
    private ArrayList<Appraise> list;

    public ArrayList<Appraise> getList() {
        return list;
    }

    public void setList(ArrayList<Appraise> list) {
        this.list = list;
    }

    public AppraiseAdapter(Context context) {
        super(context);
    }

    @Override
    public int getHYItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public RecyclerView.ViewHolder onHYCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means layout parameters declared on the row layout's root
        // are not resolved against a parent.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_appraise_list_layout, null);
        return new AppraiseHolder(view);
    }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppraiseHolder appraiseHolder = (AppraiseHolder) holder;
        // The appraiser is dereferenced without a check, so every record must carry one for the
        // name and avatar lines below.
        Appraise appraise = list.get(position);
        appraiseHolder.tv_appraise_content.setText(appraise.getContent());
        appraiseHolder.tv_name.setText(appraise.getAppraiser().getUserName());


        XBImageLoader.getInstance().request(appraise.getAppraiser().getAvatarImgUrl(),appraiseHolder.iv_head);
        // Both branches set the text, so a recycled row never keeps the previous record's time. A
        // null or empty timestamp shows the undefined string resource.
        if(!TextUtils.isEmpty(appraise.getCreateTs())){

            appraiseHolder.tv_time.setText(appraise.getCreateTs());
        }else{
            appraiseHolder.tv_time.setText(mContext.getString(R.string.undefined));

        }

        // Builds name:score pairs, each followed by three spaces. For example, details A scoring 4
        // and B scoring 5 give "A:4   B:5   ". An empty detail list shows an empty line, while a
        // null list shows the empty-score resource.
        String appraise_item = "";
        if (appraise.getAppraiseDtlList() != null) {
            for (AppraiseDetail appraiseDetail : appraise.getAppraiseDtlList()) {
                appraise_item += appraiseDetail.getAppraiseItem().getAppraiseItemName() + ":" + appraiseDetail.getScore() + "   ";
            }
            SpannableString spannableString = new SpannableString(appraise_item);
            appraiseHolder.tv_appraise_item.setText(spannableString);
        } else {
            appraiseHolder.tv_appraise_item.setText(mContext.getString(R.string.empty_appraise_score));
        }
    }

    @Override
    public int getHYItemViewType(int position) {
        return 0;
    }

    /**
     * Looks up each child view once, when the holder is created, so binding reuses the cached
     * references instead of searching the row again.
     */
    class AppraiseHolder extends RecyclerView.ViewHolder {
        TextView tv_appraise_item;
        TextView tv_appraise_content;
        TextView tv_name;
        TextView tv_time;
        RoundImageView iv_head;

        public AppraiseHolder(View itemView) {
            super(itemView);
            tv_appraise_item = (TextView) itemView.findViewById(R.id.tv_appraise_item);
            tv_appraise_content = (TextView) itemView.findViewById(R.id.tv_appraise_content);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_time = (TextView)itemView.findViewById(R.id.tv_time);
            iv_head = (RoundImageView) itemView.findViewById(R.id.iv_head);
        }
    }
}
