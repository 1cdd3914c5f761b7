/*
 * Shows the signed-in user's exams in a vertical list with pull-to-refresh. The list is requested
 * when the view is created, on a pull, and whenever an ExamFlush event is posted. Each reply or
 * matching error clears the loading indicators, then either fills the adapter or shows a message
 * in the adapter's header row. Tapping a row opens that exam's detail screen unless its status is
 * NOT_START.
 */
package com.fenrevel.exam;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baoyz.widget.PullRefreshLayout;
import com.guokai.app.R;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.util.XBDisplayUtil;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.widget.adapter.DividerItemDecoration;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.exam.adapter.ExamListAdapter;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.event.ExamFlush;
import com.cytebex.protocol.mode.request.RQExamList;
import com.cytebex.protocol.mode.response.RPExamList;

@HYLayout(R.layout.fragment_exam_list_layout)
public class ExamListFragment extends BaseFragment {

    @HYView(R.id.rv_list)
    RecyclerView rv_list;
    ExamListAdapter examListAdapter;
    LinearLayoutManager linearLayoutManager;
    @HYView(R.id.refresh)
    PullRefreshLayout refresh;
    @HYView(R.id.pb_load)
    ProgressWheel pb_load;
    /**
     * Server time in milliseconds from the last successful list reply.
     */
    long currentLongTime;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecycleview();
        // The progress wheel stays visible until getExamList or a matching handleError hides it.
        pb_load.setVisibility(View.VISIBLE);
        ApiClient.getInstance().examList(RQExamList.build(UserInfoData.getInstance().getUserName()));
    }

    public void initRecycleview() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);

        examListAdapter = new ExamListAdapter(getActivity()) {
            @Override
            public void onHYBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onHYBindViewHolder(holder, position);
                // The row's position is stored as a tag at bind time, so the click listener reads
                // the index of the row that was tapped; it is turned into a string and parsed back
                // with XBStringUtil.toInt.
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = XBStringUtil.toInt(v.getTag().toString());
                        // Every status other than NOT_START opens the detail screen, including
                        // completed exams, which the detail screen shows as a review with the
                        // score.
                        if (!"NOT_START".equals(examListAdapter.getList().get(pos).getExamStatus())) {
                            String courseName = examListAdapter.getList().get(pos).getCourse().getCourseName();
                            String examId = examListAdapter.getList().get(pos).getExamId();
                            ExamActivity.launchExamDetail(getActivity(), courseName, examId);
                        } else {
                            XBToastUtil.showToast(getActivity(), R.string.exam_not_start);
                        }
                    }
                });
            }
        };
        rv_list.setAdapter(examListAdapter);
        rv_list.addItemDecoration(new DividerItemDecoration(getActivity(), 1, XBDisplayUtil.dp2Px(getActivity(), 10), Color.parseColor("#ffffff")));

        refresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull sends the same request again; the reply handler stops the spinner.
                ApiClient.getInstance().examList(RQExamList.build(UserInfoData.getInstance().getUserName()));
            }
        });
    }

    @Subscribe
    public void getExamList(RPExamList rpExamList) {
        // Both indicators are cleared first so that any outcome ends the loading state.
        refresh.setRefreshing(false);
        pb_load.setVisibility(View.GONE);
        if (rpExamList.isSuccessFlg()) {
            currentLongTime = rpExamList.getCurrentLongTime();
            examListAdapter.setList(rpExamList.getExamList());
            // An empty list shows the header with the empty_exam message, and a non-empty list
            // hides it; the adapter is redrawn in both cases.
            if (examListAdapter.getHYItemCount() == 0) {
                showError(getString(R.string.empty_exam));
            } else {
                examListAdapter.hideHead();
            }
            examListAdapter.notifyDataSetChanged();
        } else {
            showError(rpExamList.getErrMsg());
        }
    }

    @Subscribe
    public void flush(ExamFlush examFlush) {
        // Shows the refresh spinner from code, as if the user had pulled, while the list is
        // fetched again.
        refresh.setRefreshing(true);
        ApiClient.getInstance().examList(RQExamList.build(UserInfoData.getInstance().getUserName()));
    }

    public void showError(String message) {
        // The adapter's header row doubles as the message area for empty results and errors.
        examListAdapter.showHead();
        examListAdapter.setHeadText(message);
    }

    @Subscribe
    public void handleError(com.cytebex.protocol.mode.common.Error error) {
        // Only errors whose class name equals the simple name of RQExamList are handled here; all
        // other errors are ignored by this fragment.
        if (RQExamList.class.getSimpleName().equals(error.getClassName())) {
            pb_load.setVisibility(View.GONE);
            refresh.setRefreshing(false);
            requestError(error);
            showError(error.getErrorMsg());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static Fragment newInstance() {
        return new ExamListFragment();
    }

    @Override
    public String getTitle() {
        // The title comes from the exam_space string resource.
        return getString(R.string.exam_space);
    }
}
