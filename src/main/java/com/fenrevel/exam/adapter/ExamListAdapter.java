/*
 * Binds a list of exams to rows that show the exam name, its date and two colour bars, one for
 * exam type and one for status. The type bar is green for "TEST" and red for anything else, and
 * the status text and bar follow the three known status values.
 */
package com.fenrevel.exam.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.guokai.app.R;
import com.fenrevel.core.util.XBTimeUtil;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.cytebex.protocol.mode.common.Exam;

import java.util.ArrayList;

public class ExamListAdapter extends XBRecycleAdapter {

    private ArrayList<Exam> list;
    public ArrayList<Exam> getList() {
        return list;
    }
    public void setList(ArrayList<Exam> list) {
        this.list = list;
    }

    public ExamListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getHYItemViewType(int position) {
        return 0;
    }

    @Override
    public int getHYItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public RecyclerView.ViewHolder onHYCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_exam_list_layout, null);
        return new ExamHolder(view);
    }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ExamHolder examHolder = (ExamHolder) holder;

        Exam exam = list.get(position);

        examHolder.tv_title.setText(exam.getExamName());
        // The date is the exam's test time formatted by XBTimeUtil.getDate, placed after the
        // localized exam time label and a space.
        examHolder.tv_term.setText(mContext.getString(R.string.exam_time) + " " + XBTimeUtil.getDate(exam.getTestLongTime()));

        // Switching on a String needs a non-null value, so getExamType and getExamStatus must not
        // return null. The default label comes first but still runs only when no case matches.
        switch (exam.getExamType()) {
            default:
                examHolder.view_type.setBackgroundColor(mContext.getResources().getColor(R.color.xb_red));
                break;
            case "TEST":
                examHolder.view_type.setBackgroundColor(mContext.getResources().getColor(R.color.xb_green));
                break;
        }

        // ONGOING and NOT_START both use red and differ only in the text, while COMPLETE uses
        // blue. Any other status sets neither view, so a recycled row keeps what it showed for its
        // previous exam.
        switch (exam.getExamStatus()) {
            case "ONGOING":
                examHolder.tv_minute.setText(mContext.getString(R.string.started));
                examHolder.view_status.setBackgroundColor(mContext.getResources().getColor(R.color.xb_red));
                break;
            case "NOT_START":
                examHolder.tv_minute.setText(mContext.getString(R.string.not_started));
                examHolder.view_status.setBackgroundColor(mContext.getResources().getColor(R.color.xb_red));
                break;
            case "COMPLETE":
                examHolder.tv_minute.setText(mContext.getString(R.string.view));
                examHolder.view_status.setBackgroundColor(mContext.getResources().getColor(R.color.xb_blue));
                break;

        }


    }


    /**
     * Looks up the row's views once per inflated row, so binding does not search the view tree
     * again.
     */
    class ExamHolder extends RecyclerView.ViewHolder {

        View view_type, view_status;
        TextView tv_title, tv_term, tv_minute;

        public ExamHolder(View itemView) {
            super(itemView);

            view_type = itemView.findViewById(R.id.view_type);
            view_status = itemView.findViewById(R.id.view_status);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_term = (TextView) itemView.findViewById(R.id.tv_term);
            tv_minute = (TextView) itemView.findViewById(R.id.tv_minute);
        }
    }
}
