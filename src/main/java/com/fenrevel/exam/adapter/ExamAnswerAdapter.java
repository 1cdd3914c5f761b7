/*
 * Shows a row of numbered checkboxes, one per practice question, checked when that question has an
 * answer. The pos offset lets a page of questions be numbered and reported by their place in the
 * whole list. A tap leaves the check state as it was and posts an ExamNumber event with the
 * absolute question index on the shared event bus.
 */
package com.fenrevel.exam.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.guokai.app.R;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.util.XBDisplayUtil;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.cytebex.protocol.event.ExamNumber;
import com.cytebex.protocol.mode.common.Practice;

import java.util.ArrayList;

public class ExamAnswerAdapter extends XBRecycleAdapter {

    private String examStatus;

    private ArrayList<Practice> list;
    /**
     * Index of this adapter's first question in the whole list, added to each local position for
     * both the label and the posted index.
     */
    private int pos;

    public ArrayList<Practice> getList() {
        return list;
    }

    public void setList(ArrayList<Practice> list) {
        this.list = list;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getExamStatus() {
        return examStatus;
    }

    public void setExamStatus(String examStatus) {
        this.examStatus = examStatus;
    }

    public ExamAnswerAdapter(Context context) {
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

        // The checkbox is inflated without a parent, so its size and margin are set in code: 42 dp
        // wide, 30 dp high, 12 dp on the right.
        CheckBox checkBox = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.exam_answer_checkbox_layout, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(XBDisplayUtil.dp2Px(mContext, 42f), XBDisplayUtil.dp2Px(mContext, 30f));

        layoutParams.setMargins(0, 0, XBDisplayUtil.dp2Px(mContext, 12f), 0);

        checkBox.setLayoutParams(layoutParams);


        return new ExamAnswerHolder(checkBox);
    }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ExamAnswerHolder examAnswerHolder = (ExamAnswerHolder) holder;

        CheckBox checkBox = (CheckBox) examAnswerHolder.itemView;

        // Labels are one-based: with pos 20, the cell at position 0 reads "21".
        checkBox.setText(String.valueOf(pos + position + 1));

        Practice practice = list.get(position);


        // Every non-subjective type counts as answered only when the answer sheet holds a
        // non-empty answer, and a missing sheet means unchecked.
        if ("SUBJECTIVE".equals(practice.getTestType()) || "ASGN_SUBJECTIVE".equals(practice.getTestType())) {
            checkBox.setChecked(isSubjectAnswer(practice));
        } else {
            if (practice.getAnswerSheet() != null) {
                if (TextUtils.isEmpty(practice.getAnswerSheet().getAnswer())) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
            } else {
                checkBox.setChecked(false);

            }
        }


        checkBox.setTag(position);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = XBStringUtil.toInt(v.getTag().toString());

                CheckBox c = (CheckBox) v;

                // CheckBox flips its own state before calling this listener, so flipping it back
                // keeps the box showing the answer state rather than the tap.
                c.setChecked(!c.isChecked());

                ExamNumber examNumber = new ExamNumber();
                // The posted index is zero-based: with pos 20 and p 0 it is 20, one less than the
                // label.
                examNumber.setPosition(pos + p);

                BusProvider.getInstance().post(examNumber);
            }
        });


    }

    /**
     * True when the sheet's answer text is non-empty, when the text is empty but the practice has
     * answer attachments, or when the sheet's own attachment list is non-empty; a null sheet gives
     * false.
     */
    public boolean isSubjectAnswer(Practice practice) {

        boolean answered = false;

        if (practice.getAnswerSheet() != null) {
            if (TextUtils.isEmpty(practice.getAnswerSheet().getAnswerTxt())) {
                if (practice.getAnswerAttachments() != null && practice.getAnswerAttachments().size() > 0) {
                    answered = true;
                }
            } else {
                answered = true;
            }

        }

        if (practice.getAnswerSheet() != null) {
            if (practice.getAnswerSheet().getAttachmentList() != null && practice.getAnswerSheet().getAttachmentList().size() > 0) {
                answered = true;
            }
        }

        return answered;
    }


    class ExamAnswerHolder extends RecyclerView.ViewHolder {

        public ExamAnswerHolder(View itemView) {
            super(itemView);
        }
    }


}
