/*
 * Binds TeachingClass entries to lesson rows that show the course cover, a bold title, a teacher
 * line, an indented introduction and an update-count badge. The caller sets the list with setList,
 * and the row count is its size, or zero while it is null. Each bind reads from the entry's course
 * and teacher objects, so both must be present for every entry.
 */
package com.fenrevel.lesson.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.guokai.app.R;
import com.jauker.widget.BadgeView;
import com.fenrevel.core.util.XBImageLoader;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.util.XBUtil;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.cytebex.protocol.mode.common.TeachingClass;

import java.util.ArrayList;

public class LessonAdapter extends XBRecycleAdapter {

    private ArrayList<TeachingClass> list;

    public ArrayList<TeachingClass> getList(){
        return list;
    }

    public void setList(ArrayList<TeachingClass> list){
        this.list = list;
    }

    public LessonAdapter(Context context) {
        super(context);
    }

    @Override
    public int getHYItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public RecyclerView.ViewHolder onHYCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_lesson_layout,null);
        return new LessonHolder(v);
    }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LessonHolder lessonHolder = (LessonHolder)viewHolder;
        TeachingClass teachingClass = list.get(position);
        lessonHolder.tv_title.setText(teachingClass.getCourse().getCourseName());
        lessonHolder.tv_title.getPaint().setFakeBoldText(true);
        // The teacher line is the localized teacher label with the user name appended directly; no
        // separator is added here.
        lessonHolder.tv_teacher.setText(mContext.getString(R.string.teacher) + teachingClass.getTeacher().getUserName());
        // The introduction gets six leading spaces as an indent, then passes through ToDBC and
        // stringFilter before display.
        lessonHolder.tv_content.setText(XBUtil.stringFilter(XBUtil.ToDBC("      " + teachingClass.getCourse().getIntroductionTxt())));
        // The course's update count is converted with XBStringUtil.toInt before it becomes the
        // badge number.
        lessonHolder.badgeView.setBadgeCount(XBStringUtil.toInt(teachingClass.getCourse().getUpdateNo()));

        // The cover is requested by URL into iv_book, with icon_no_book passed for both fallback
        // image arguments.
        XBImageLoader.getInstance().request(teachingClass.getCourse().getCoverImgUrl(),lessonHolder.iv_book,R.mipmap.icon_no_book,R.mipmap.icon_no_book);
    }

    @Override
    public int getHYItemViewType(int position) {
        return 0;
    }

    /**
     * Caches the row's child views, including the badge, by id when the row is inflated.
     */
    class LessonHolder extends RecyclerView.ViewHolder{
        ImageView iv_book;
        TextView tv_title,tv_teacher,
                 tv_content;
        RelativeLayout rl_book;
        BadgeView badgeView;
        public LessonHolder(View itemView) {
            super(itemView);
            iv_book = (ImageView) itemView.findViewById(R.id.iv_book);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_teacher = (TextView) itemView.findViewById(R.id.tv_teacher);
            rl_book = (RelativeLayout) itemView.findViewById(R.id.rl_book);
            badgeView = (BadgeView) itemView.findViewById(R.id.badgeView);

        }
    }
}
