/*
 * Shows a list of TagConfig entries as rows, each with a round badge (iv_mark) and a name label
 * (tv_mark). A caller supplies the list through setTagList, and the row count follows its size.
 * Each bind styles the badge from the entry's tag id. Ids above 5 get the name's first character
 * on a light white shape, while a fixed set of smaller ids each get their own coloured shape and
 * string resource. Every row uses one layout and one view type.
 */
package com.fenrevel.lesson.adapter;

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
import com.cytebex.protocol.mode.common.TagConfig;

import java.util.List;

public class FliterAdapter extends XBRecycleAdapter implements View.OnClickListener {

    public List<TagConfig> getTagList(){
        return tagList;
    }
    /**
     * Held by reference and read on every bind; while it is null the adapter reports zero rows
     * instead of failing.
     */
    private List<TagConfig> tagList;

    public void setTagList(List<TagConfig> tagList){
        this.tagList = tagList;
    }

    public FliterAdapter(Context context) {
        super(context);
    }

    @Override
    public int getHYItemCount() {
        return tagList == null ? 0 : tagList.size();
    }

    @Override
    public RecyclerView.ViewHolder onHYCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_fliter_layout,null);
        return new TagHolder(view);
    }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TagHolder tagHolder  = (TagHolder)viewHolder;
        TagConfig tagConfig = tagList.get(position);
        // The container carries the bound TagConfig, so code reading rl_mark's tag gets this row's
        // entry even after the holder has been reused.
        tagHolder.rl_mark.setTag(tagConfig);
        // Visibility is set in both branches because holders are recycled: a row hidden for id -4
        // would otherwise stay hidden when reused for another entry.
        if(tagConfig.getTagId() == -4){
            tagHolder.itemView.setVisibility(View.INVISIBLE);
        }else{
            tagHolder.itemView.setVisibility(View.VISIBLE);
        }
        // Ids above 5 take the generic style. For example, a tag named "Math" with id 8 shows "M"
        // in the badge and "Math" as the label. A null or empty name leaves the badge text blank
        // instead of calling substring on it.
        if(tagConfig.getTagId() > 5){
            if(tagConfig.getTagName() != null && tagConfig.getTagName().length() > 0) {
                tagHolder.iv_mark.setText(tagConfig.getTagName().substring(0, 1));
            } else {
                tagHolder.iv_mark.setText("");
            }
            tagHolder.iv_mark.setBackgroundResource(R.drawable.shape_round_light_white_layout);
            tagHolder.tv_mark.setText(tagConfig.getTagName());
        }else{
            // Ids 5 and below pick a fixed background and badge text per id. Values with no case
            // here, such as 0 or -4, change neither view, so those views keep whatever an earlier
            // binding put there.
            switch (tagConfig.getTagId()){
                case 1:
                    tagHolder.iv_mark.setBackgroundResource(R.drawable.shape_round_light_green_layout);
                    tagHolder.tv_mark.setText(tagConfig.getTagName());
                    tagHolder.iv_mark.setText(R.string.fa_trello);
                    break;
                case 2:
                    tagHolder.iv_mark.setBackgroundResource(R.drawable.shape_round_blue_layout);
                    tagHolder.tv_mark.setText(tagConfig.getTagName());
                    tagHolder.iv_mark.setText(R.string.fa_reddit);
                    break;
                case 3:
                    tagHolder.iv_mark.setBackgroundResource(R.drawable.shape_round_yellow_layout);
                    tagHolder.tv_mark.setText(tagConfig.getTagName());
                    tagHolder.iv_mark.setText(R.string.fa_video_camera);
                    break;
                case 4:
                    tagHolder.iv_mark.setBackgroundResource(R.drawable.shape_round_green_layout);
                    tagHolder.tv_mark.setText(tagConfig.getTagName());
                    tagHolder.iv_mark.setText(R.string.fa_youtube_play);
                    break;
                case 5:
                    tagHolder.iv_mark.setBackgroundResource(R.drawable.shape_round_pink_layout);
                    tagHolder.tv_mark.setText(tagConfig.getTagName());
                    tagHolder.iv_mark.setText(R.string.fa_book);
                    break;
                case -1:
                    tagHolder.iv_mark.setBackgroundResource(R.drawable.shape_round_red_layout);
                    tagHolder.tv_mark.setText(tagConfig.getTagName());
                    tagHolder.iv_mark.setText(R.string.fa_eye);
                    break;
                case -2:
                    tagHolder.iv_mark.setBackgroundResource(R.drawable.shape_round_orange_layout);
                    tagHolder.tv_mark.setText(tagConfig.getTagName());
                    tagHolder.iv_mark.setText(R.string.fa_edit);
                    break;
                case -3:
                    tagHolder.iv_mark.setBackgroundResource(R.drawable.shape_round_violet_layout);
                    tagHolder.tv_mark.setText(tagConfig.getTagName());
                    tagHolder.iv_mark.setText(R.string.fa_search);
                    break;

            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Looks up the three child views once per inflated row, so binding only has to set their
     * contents.
     */
    public class TagHolder extends RecyclerView.ViewHolder{
        XBTextView iv_mark;
        TextView tv_mark;
        public RelativeLayout rl_mark;
        public TagHolder(View itemView) {
            super(itemView);
            iv_mark = (XBTextView) itemView.findViewById(R.id.iv_mark);
            tv_mark = (TextView) itemView.findViewById(R.id.tv_mark);
            rl_mark = (RelativeLayout) itemView.findViewById(R.id.rl_mark);
        }
    }

    @Override
    public int getHYItemViewType(int position) {
        return 0;
    }
}
