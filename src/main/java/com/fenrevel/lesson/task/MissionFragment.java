/*
 * Shows the user's learning tasks as a paged list that loads more on scroll and restarts from page
 * one on pull-to-refresh. request sends the page held in pageNo through the shared ApiClient, and
 * the reply comes back on the event bus to getTaskList, or to handleError on failure. pageNo,
 * mIsRequest and the adapter's footer flag are shared between the scroll listener and those
 * handlers: a further load starts only while the footer is shown and no load is in flight. After
 * each non-empty page the summed unread count is posted on the bus.
 */
package com.fenrevel.lesson.task;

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
import com.fenrevel.core.dialog.XBMaterialDialog;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.lesson.adapter.MissionAdapter;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.event.ShowMissionUnRead;
import com.cytebex.protocol.mode.common.Task;
import com.cytebex.protocol.mode.request.RQTaskList;
import com.cytebex.protocol.mode.response.RPTaskList;

@HYLayout(R.layout.fragment_misson_layout)
public class MissionFragment extends BaseFragment {

    @HYView(R.id.rv_list)
    RecyclerView rv_list;

    @HYView(R.id.pb_load)
    ProgressWheel pb_load;

    @HYView(R.id.flush)
    PullRefreshLayout flush;

    LinearLayoutManager linearLayoutManager;

    int pageNo = 1;
    int pageSize = 10;

    MissionAdapter missionAdapter;

    /**
     * mIsJump asks for a one-time dialog when the list turns out empty; mIsRequest blocks further
     * page loads until a reply or error clears it.
     */
    boolean mIsJump;
    boolean mIsRequest;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mIsJump = getArguments().getBoolean("isJump");

        initRecycleView();
        reset();

    }

    public void initRecycleView() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);

        missionAdapter = new MissionAdapter(getActivity());
        rv_list.setAdapter(missionAdapter);
        rv_list.getItemAnimator().setChangeDuration(100);
        rv_list.getItemAnimator().setMoveDuration(200);
        //listener for rclyclerview to scroll reach to the bottom
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // The footer row is left out of the count, so the check below can pass only when
                // the footer is the last visible row. With 10 tasks and a footer, the count is 11,
                // totalItemCount is 10, and the footer at position 10 triggers a load; without a
                // footer the last position is 9 and nothing loads.
                int totalItemCount = linearLayoutManager.getItemCount() - (missionAdapter.mShowFooter ? 1 : 0);
                // dy > 0 limits loading to downward scrolls.
                if (!mIsRequest && lastVisibleItem >= totalItemCount && dy > 0) {
                    mIsRequest = true;
                    // pageNo is advanced before the request; a failed reply for a later page steps
                    // it back in getTaskList.
                    pageNo++;
                    request();
                }
            }
        });

        //listener for flush
        flush.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reset();
            }
        });
    }

    public void reset() {
        // Page one replaces the whole list when its reply arrives, which is what refresh relies
        // on.
        pageNo = 1;
        request();
    }

    public void request() {
        ApiClient.getInstance().taskList(RQTaskList.build(UserInfoData.getInstance().getTeachingClassName(), UserInfoData.getInstance().getUserName(), UserInfoData.getInstance().getCourseId(), pageNo, pageSize));
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Runs for every task-list reply on the bus; it first ends the spinner, refresh animation and
     * in-flight flag so another load can start.
     */
    @Subscribe
    public void getTaskList(RPTaskList taskList) {
        pb_load.setVisibility(View.GONE);
        flush.setRefreshing(false);
        mIsRequest = false;
        if (!taskList.isSuccessFlg()) {
            // A failed first page shows the empty state. A failed later page only toasts and keeps
            // the loaded rows; the next scroll asks for it again.
            if (pageNo == 1) {
                showError(missionAdapter, getString(R.string.empty_mission));
            } else {
                pageNo--;
                XBToastUtil.showToast(getActivity(), taskList.getErrMsg());
            }
        } else{
            if (taskList.getItems().size() > 0) {
                hideError(missionAdapter);

                if(pageNo==1){
                    missionAdapter.setList(taskList.getItems());
                }else{
                    missionAdapter.getList().addAll(taskList.getItems());
                }


                //show the footer while more records remain on the server
                if (missionAdapter.getList().size() < taskList.getRecords()) {
                    // With 25 records on the server, after two pages of 10 the list holds 20 and
                    // the footer stays; after page three it holds 25, the footer is hidden, and
                    // that also stops scroll loading.
                    missionAdapter.showFooter();
                }else{
                    missionAdapter.hideFooter();
                }


                //post unread number
                BusProvider.getInstance().post(ShowMissionUnRead.build(getUnReadNumber()));

            } else if (pageNo == 1) {
                // An empty first page clears everything loaded so far.
                if (missionAdapter.getList() != null)
                    missionAdapter.getList().clear();
                showError(missionAdapter, getString(R.string.empty_mission));
            } else {
                // An empty later page keeps the loaded tasks; nothing more is left to load.
                missionAdapter.hideFooter();
            }


        }

        // Checked after every reply, whatever its outcome; clearing mIsJump makes the dialog
        // appear at most once per fragment instance.
        if ((missionAdapter.getList() == null || missionAdapter.getList().size() == 0) && mIsJump) {
            XBToastUtil.showCommonDialog(getActivity(), "学习任务已经被删除", getString(R.string.sure), null, new XBMaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(XBMaterialDialog dialog) {
                    super.onPositive(dialog);
                }
            });
            mIsJump = false;
        }


        // One refresh covers every path above, including changes made directly on the adapter's
        // list.
        missionAdapter.notifyDataSetChanged();
    }

    /**
     * Sums the update count of every task loaded so far, across all pages.
     */
    public int getUnReadNumber() {
        int unReadNumber = 0;
        for (Task task : missionAdapter.getList()) {
            unReadNumber = unReadNumber + task.getUpdateNo();
        }
        return unReadNumber;
    }

    /**
     * Errors for all requests share the bus, so only those whose class name matches the task-list
     * request are handled here.
     */
    @Subscribe
    public void handleError(com.cytebex.protocol.mode.common.Error error) {
        if (RQTaskList.class.getSimpleName().equals(error.getClassName())) {
            pb_load.setVisibility(View.GONE);
            flush.setRefreshing(false);
            mIsRequest = false;
            requestError(error);
            showError(missionAdapter,error.getErrorMsg());
        }
    }

    /**
     * isJump is read back in onViewCreated, which needs these arguments to be set.
     */
    public static Fragment newInstance(boolean isJump) {
        Fragment fragment = new MissionFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isJump", isJump);
        fragment.setArguments(bundle);
        return fragment;
    }
}
