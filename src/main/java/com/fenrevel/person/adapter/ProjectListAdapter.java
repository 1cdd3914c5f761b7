/*
 * Feeds a RecyclerView with training projects: each row shows the project name, one inflated line
 * per course, and an application status. The adapter keeps the list reference it is given and
 * reads it on every bind. All rows use view type 0 and the ProjectHolder layout.
 */
package com.fenrevel.person.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.guokai.app.R;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.cytebex.protocol.mode.common.Course;
import com.cytebex.protocol.mode.common.Project;

import java.util.ArrayList;

/**
 * 培训项目列表
 */
public class ProjectListAdapter extends XBRecycleAdapter {

    ArrayList<Project> list;

    public ArrayList<Project> getList() {
        return list;
    }

    public void setList(ArrayList<Project> list) {
        this.list = list;
    }

    public ProjectListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getHYItemCount() {
        // A null list counts as empty, so the adapter can be attached before setList is called.
        return list == null ? 0 : list.size();
    }

    @Override
    public RecyclerView.ViewHolder onHYCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_project_list_layout, null);
        return new ProjectHolder(view);
    }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ProjectHolder projectHolder = (ProjectHolder) viewHolder;
        Project project = list.get(position);
        projectHolder.tv_project_name.setText(project.getCurrName());
        // Holders are recycled, so course lines from the previous row are cleared before this
        // project's lines are added; without this step, lines would pile up.
        projectHolder.ll_lesson.removeAllViews();
        for (Course course : project.getCourses()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_project_lesson_layout, null);
            TextView tv_lesson = (TextView) view.findViewById(R.id.tv_lesson);
            tv_lesson.setText(course.getCourseName());
            projectHolder.ll_lesson.addView(view);
        }

        // A project with no training application shows the apply label, and otherwise the
        // application's status name is shown.
        if (project.getTrainApplication() == null) {
            projectHolder.tv_pass.setText("申请");
        } else {
            projectHolder.tv_pass.setText(project.getTrainApplication().getStatusName());
        }
        // The row position is kept as the tag of the public rl_pass, so code that handles it can
        // index getList() with the tag.
        projectHolder.rl_pass.setTag(position);
    }

    @Override
    public int getHYItemViewType(int position) {
        return 0;
    }


    public class ProjectHolder extends RecyclerView.ViewHolder {

        TextView tv_project_name;   // 项目名称
        TextView tv_pass;           // 审核状态
        LinearLayout ll_lesson;     // 课程列表
        public RelativeLayout rl_pass;
        public ProjectHolder(View itemView) {
            super(itemView);
            tv_project_name = (TextView) itemView.findViewById(R.id.tv_project_name);
            tv_pass = (TextView) itemView.findViewById(R.id.tv_pass);
            ll_lesson = (LinearLayout) itemView.findViewById(R.id.ll_lesson);
            rl_pass = (RelativeLayout) itemView.findViewById(R.id.rl_pass);

        }
    }
}
