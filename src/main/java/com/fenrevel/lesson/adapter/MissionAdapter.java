/*
 * Lists Task entries as expandable rows with a name, a status chip, a pre- or post-class label, an
 * update badge and an end-time line. The opened field holds the one expanded position, or -1 when
 * none is expanded. Header taps change it and call notifyItemChanged, and each bind then calls
 * flush to show or hide the row's bottom panel. Pre-class rows fill that panel with clickable
 * knowledge points and an optional practice entry; tapping a post-class header opens the task's
 * exam directly. A pending update count is cleared after posting CourseRedPoint and calling
 * taskDetail.
 */
package com.fenrevel.lesson.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.guokai.app.R;
import com.jauker.widget.BadgeView;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.widget.XBRotateTextView;
import com.fenrevel.core.widget.XBTriangleShapeView;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.exam.ExamActivity;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.event.CourseRedPoint;
import com.cytebex.protocol.event.ShowLessonKnowledge;
import com.cytebex.protocol.mode.common.Knowledge;
import com.cytebex.protocol.mode.common.Task;
import com.cytebex.protocol.mode.request.RQTaskDetail;

import java.util.List;

/**
 * 任务item
 */
public class MissionAdapter extends XBRecycleAdapter {

    private List<Task> list;

    public List<Task> getList(){
        return list;
    }

    public void setList(List<Task> list){
        this.list = list;
    }

    public MissionAdapter(Context context) {
        super(context);
    }

    /**
     * Adapter position of the single expanded row, or -1 when every row is collapsed. Because it
     * is a position, it refers to whatever task currently sits at that index.
     */
    private int opened = -1;
    @Override
    public int getHYItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public RecyclerView.ViewHolder onHYCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_mission_layout,null);
        return new MissionHolder(v);
    }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MissionHolder missionHolder = (MissionHolder)viewHolder;
        // flush runs first so a recycled holder takes this position's expanded state, not the
        // state of the row it showed before.
        missionHolder.flush(position);
        Task task = list.get(position);
        missionHolder.tv_mission_name.setText(task.getTaskName());

        // Only the three listed status strings change the chip; any other value leaves the colour,
        // background and text from the previous binding.
        switch (task.getTaskStatus()){
            case "NOT_START"://未开始
                missionHolder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.xb_green));
                missionHolder.tv_status.setBackgroundResource(R.drawable.shape_test_pass_layout);
                missionHolder.tv_status.setText(mContext.getString(R.string.not_started));
                break;
            case "ONGOING"://进行中
                missionHolder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.xb_orange));
                missionHolder.tv_status.setBackgroundResource(R.drawable.shape_task_start_layout);
                missionHolder.tv_status.setText(mContext.getString(R.string.ongoing));
                break;
            case "COMPLETE"://已关闭
                missionHolder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.xb_green));
                missionHolder.tv_status.setBackgroundResource(R.drawable.shape_test_pass_layout);
                missionHolder.tv_status.setText(mContext.getString(R.string.closed));
                break;
        }

        // The knowledge panel is emptied before it is rebuilt; otherwise a recycled holder would
        // keep adding child views on top of those from earlier binds.
        missionHolder.ll_knowledge.removeAllViews();
        switch (task.getTaskType()){
            case "PRE_CLASS":
                missionHolder.tv_type.setText(mContext.getString(R.string.before_class));
                missionHolder.triangle.setColor(R.color.xb_light_green);

                // Adds one child view per knowledge point. The pass marker shows only for passed
                // points, and the point id is stored as the view's tag for the click handler.
                for (Knowledge knowledge : task.getKpList()){
                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_mission_knowledge_layout,null);
                    TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                    TextView tv_pass = (TextView)view.findViewById(R.id.tv_pass);
                    tv_name.setText(knowledge.getKeyPointName());
                    if(knowledge.isPassed()){
                        tv_pass.setVisibility(View.VISIBLE);
                    }else{
                        tv_pass.setVisibility(View.GONE);
                    }
                    view.setTag(knowledge.getKeyPointId());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The id is read back from the clicked view's tag, so each child posts
                            // ShowLessonKnowledge for its own point.
                            final String keyPointId = v.getTag().toString();
                            BusProvider.getInstance().post(ShowLessonKnowledge.build(keyPointId));//跳转到相应的知识点
                        }
                    });
                    missionHolder.ll_knowledge.addView(view);
                }

                // A practice entry is appended after the knowledge points only when the task has
                // an exam with a non-empty id; clicking it launches the exam, passing "preview".
                if(task.getExam() != null && !TextUtils.isEmpty(task.getExam().getExamId())){
                    View examView = LayoutInflater.from(mContext).inflate(R.layout.item_mission_knowledge_layout,null);
                    TextView tv_name = (TextView) examView.findViewById(R.id.tv_name);
                    tv_name.setText(mContext.getString(R.string.practice));
                    missionHolder.ll_knowledge.addView(examView);
                    examView.setTag(task.getExam().getExamId());
                    examView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String examId = v.getTag().toString();
                            ExamActivity.launchTaskExamDetail(mContext, mContext.getString(R.string.practice), "preview", examId);
                        }
                    });
                }

                break;
            case "POST_CLASS":
                missionHolder.tv_type.setText(mContext.getString(R.string.after_class));
                missionHolder.triangle.setColor(R.color.xb_light_blue);
                break;
        }

        missionHolder.badgeView.setTextColor(Color.parseColor("#d3321b"));
        missionHolder.badgeView.setBadgeCount(task.getUpdateNo());

        // The end-time text is the task's end value followed by a suffix string. The span starts
        // at the end value's length, so only the suffix is drawn at half size. For example, a
        // 10-character end value with a 3-character suffix shrinks indexes 10 to 13.
        SpannableString spannableString = new SpannableString(task.getEndDt() + mContext.getString(R.string.in_end));
        spannableString.setSpan(new RelativeSizeSpan(0.50f), task.getEndDt().length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        missionHolder.tv_time.setText(spannableString);
    }

    @Override
    public int getHYItemViewType(int position) {
        return 0;
    }

    class MissionHolder extends RecyclerView.ViewHolder{

        XBTriangleShapeView triangle;
        RelativeLayout rl_bottom,rl_top;
        LinearLayout ll_top;
        XBRotateTextView tv_type;
        TextView tv_mission_name,
                 tv_time;
        LinearLayout ll_knowledge;
        TextView tv_status;
        BadgeView badgeView;

        public MissionHolder(View itemView) {
            super(itemView);
            triangle = (XBTriangleShapeView)itemView.findViewById(R.id.triangle);
            rl_bottom = (RelativeLayout)itemView.findViewById(R.id.rl_bottom);
            rl_top = (RelativeLayout)itemView.findViewById(R.id.rl_top);
            ll_top = (LinearLayout)itemView.findViewById(R.id.ll_top);
            tv_type = (XBRotateTextView)itemView.findViewById(R.id.tv_type);
            tv_mission_name = (TextView)itemView.findViewById(R.id.tv_mission_name);
            tv_time = (TextView)itemView.findViewById(R.id.tv_time);
            ll_knowledge = (LinearLayout)itemView.findViewById(R.id.ll_knowledge);
            tv_status = (TextView)itemView.findViewById(R.id.tv_status);
            badgeView = (BadgeView)itemView.findViewById(R.id.badgeView);
            // The listener is attached once per holder, so it calls getAdapterPosition to find the
            // task the holder currently shows.
            ll_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Task task = list.get(getAdapterPosition());
                    // A post-class header tap first clears any pending update count: it posts the
                    // red-point event, calls taskDetail, sets the count to 0 and refreshes the
                    // row. It then launches the task's exam, passing "practice".
                    if("POST_CLASS".equals(task.getTaskType())){//课后
                        String examId=task.getExam().getExamId();
                        if(task.getUpdateNo() > 0){
                            BusProvider.getInstance().post(CourseRedPoint.build(UserInfoData.getInstance().getCourseId()));
                            ApiClient.getInstance().taskDetail(task.getTaskId(), RQTaskDetail.build(UserInfoData.getInstance().getUserName()));
                            list.get(getAdapterPosition()).setUpdateNo(0);
                            notifyItemChanged(getAdapterPosition());
                        }

                        ExamActivity.launchTaskExamDetail(mContext, mContext.getString(R.string.practice), "practice",examId);
                    }else{//课前
                        // A pre-class header tap toggles the panel. Tapping the open row collapses
                        // it; tapping another row opens that row and refreshes both the old and
                        // new positions. For example, with opened at 2, tapping row 5 rebinds rows
                        // 2 and 5, so flush hides row 2's panel and shows row 5's.
                        if(opened == getAdapterPosition()){
                            opened = -1;
                            notifyItemChanged(getAdapterPosition());
                        }else{
                            int lastOpen = opened;
                            opened = getAdapterPosition();
                            // The update count is cleared only when a row is opened, not when it
                            // is collapsed, and the event and request are sent only while the
                            // count is above zero.
                            if(list.get(opened).getUpdateNo() > 0){
                                BusProvider.getInstance().post(CourseRedPoint.build(UserInfoData.getInstance().getCourseId()));
                                ApiClient.getInstance().taskDetail(list.get(opened).getTaskId(), RQTaskDetail.build(UserInfoData.getInstance().getUserName()));
                                list.get(opened).setUpdateNo(0);
                            }
                            notifyItemChanged(lastOpen);
                            notifyItemChanged(opened);
                        }
                    }
                }
            });
        }

        /**
         * Shows the bottom panel only when pos equals opened. Because it reads the adapter's
         * shared state, it must run on every bind.
         */
        public void flush(int pos){
            if(pos == opened){
                rl_bottom.setVisibility(View.VISIBLE);
            }else{
                rl_bottom.setVisibility(View.GONE);
            }
        }
    }
}
