/*
 * Lists projects for the current user page by page and lets the user apply for one. Page requests
 * of pageSize items go out through ApiClient, and replies arrive on the event bus in projectList
 * or error. mIsRequest keeps at most one page request in flight, pageNo names the next page to ask
 * for, and mReset holds back a refresh or reload until the pending page has returned. Scrolling to
 * the footer loads the next page. Clicking a project that has no application asks for confirmation
 * and then posts an apply request, whose success reloads from page 1.
 */
package com.fenrevel.person;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baoyz.widget.PullRefreshLayout;
import com.guokai.app.R;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.dialog.XBMaterialDialog;
import com.fenrevel.core.util.XBDisplayUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.widget.adapter.DividerItemDecoration;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.person.adapter.ProjectListAdapter;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.request.RQPostProject;
import com.cytebex.protocol.mode.request.RQProjectList;
import com.cytebex.protocol.mode.response.RPPostProject;
import com.cytebex.protocol.mode.response.RPProjectList;

@HYLayout(R.layout.fragment_project_list_layout)
public class ProjectListFragment extends BaseFragment {
    @HYView(R.id.rv_list)
    RecyclerView rv_list;
    @HYView(R.id.refresh)
    PullRefreshLayout refresh;
    ProjectListAdapter projectListAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * True while a page request is pending. It is set before each request and cleared by that
     * request's reply or error, so the scroll listener does not send a second one meanwhile.
     */
    boolean mIsRequest;
    /**
     * Set by a reset while a page is still loading. That page's reply or error then starts the
     * reset, so a late page is never taken for the first one.
     */
    boolean mReset;

    /**
     * The next page to request. While it is 1, the next successful page replaces the list instead
     * of extending it.
     */
    private int pageNo = 1;
    private int pageSize = 10;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showNavigationIcon();
        //初始化Recycleview
        initRecycleview();
        showLoading();
        refresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reset();
            }
        });
        // The first page is requested with the spinner shown and mIsRequest set, so a scroll in
        // the meantime is ignored and a refresh is deferred.
        refresh.setRefreshing(true);
        mIsRequest = true;
        request(pageNo);

        rv_list.addItemDecoration(new DividerItemDecoration(
                getActivity(), LinearLayoutManager.VERTICAL, XBDisplayUtil.dp2Px(getActivity(), 10.0F), Color.WHITE));
    }

    /**
     * 初始化recyclerview.
     */
    public void initRecycleview() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);
        projectListAdapter = new ProjectListAdapter(getActivity()) {
            @Override
            public void onHYBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
                super.onHYBindViewHolder(viewHolder, position);
                ProjectHolder projectHolder = (ProjectHolder) viewHolder;
                // The position is stored on the view so the click listener reads the position from
                // this binding.
                projectHolder.itemView.setTag(position);
                projectHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int p = (int) view.getTag();
                        // Only projects with no application yet open the confirm dialog; a click
                        // on any other project does nothing.
                        if (projectListAdapter.getList().get(p).getTrainApplication() == null) {
                            XBToastUtil.showCommonDialog(mContext, "确定申请该项目吗？", "确定", "取消", new XBMaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(XBMaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    showLoading();
                                    // The reply arrives in applyProject, or in error on failure.
                                    ApiClient.getInstance().postProject(
                                            RQPostProject.build(UserInfoData.getInstance().getUserName(), projectListAdapter.getList().get(p).getCurrId()));
                                }

                                @Override
                                public void onNegative(XBMaterialDialog dialog) {
                                    super.onNegative(dialog);
                                }
                            });
                        }

                    }
                });
            }
        };

        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // With the footer shown this leaves the footer out (11 - 1 for 11 items), so the
                // next page is requested once the footer is visible. With the footer hidden, the
                // last visible index never reaches the count, so no further page is requested.
                int totalItemCount = linearLayoutManager.getItemCount()
                        - (projectListAdapter.mShowFooter ? 1 : 0);
                if (!mIsRequest && lastVisibleItem >= totalItemCount && dy > 0) {
                    mIsRequest = true;
                    // pageNo already points at the next page after each successful load
                    request(pageNo);
                }
            }
        });
        rv_list.setAdapter(projectListAdapter);
    }

    public void reset() {
        // A reset while a page is pending only sets mReset; that page's reply or error calls reset
        // again.
        if (mIsRequest) {
            mReset = true;
            return;
        }
        mIsRequest = true;
        pageNo = 1;
        request(pageNo);
    }

    /**
     * 请求项目列表数据.
     */
    public void request(int page) {
        ApiClient.getInstance().projectList(RQProjectList.build(UserInfoData.getInstance().getUserName(), page,
                pageSize));
    }

    @Subscribe
    public void projectList(RPProjectList rpProjectList) {
        hideLoading();
        // Cleared before the mReset check so that the deferred reset below runs instead of
        // deferring itself again.
        mIsRequest = false;
        if (mReset) {
            mReset = false;
            reset();
            return;
        }
        refresh.setRefreshing(false);
        if (rpProjectList.isSuccessFlg()) {
            if (rpProjectList.getItems().size() > 0) {
                hideError(projectListAdapter);
                // Page 1 replaces the list, as it does after a reset; later pages append to it.
                if (pageNo == 1) {
                    projectListAdapter.setList(rpProjectList.getItems());
                } else {
                    projectListAdapter.getList().addAll(rpProjectList.getItems());
                }
                // The footer stays while fewer items are loaded than getRecords reports. With 25
                // records, pages of 10 and 10 leave it shown, and a third page of 5 brings the
                // count to 25 and hides it.
                if (projectListAdapter.getList().size() < rpProjectList.getRecords()) {
                    projectListAdapter.showFooter();
                } else {
                    projectListAdapter.hideFooter();
                }
                pageNo += 1;
            } else if (pageNo == 1) {
                showError(projectListAdapter, getString(R.string.empty_project));
            } else {
                // An empty later page only ends the paging and keeps the loaded projects.
                projectListAdapter.hideFooter();
            }
            projectListAdapter.notifyDataSetChanged();
        } else {
            // A failed first page shows the error view; a failed later page only shows a toast and
            // keeps the list.
            if (pageNo == 1) {
                showError(projectListAdapter, getString(R.string.empty_project));
            } else {
                XBToastUtil.showToast(getActivity(), rpProjectList.getErrMsg());
            }
        }
    }

    @Subscribe
    public void applyProject(RPPostProject rpPostProject) {
        hideLoading();
        if (rpPostProject.isSuccessFlg()) {
            // A successful application reloads the list from page 1 with the spinner shown, or
            // defers the reload if a page is still pending.
            refresh.setRefreshing(true);
            reset();
        } else {
            XBToastUtil.showToast(getActivity(), rpPostProject.getErrMsg());
        }
    }

    @Subscribe
    public void error(com.cytebex.protocol.mode.common.Error error) {
        if (RQProjectList.class.getSimpleName().equals(error.getClassName())) {
            hideLoading();
            mIsRequest = false;
            if (mReset) {
                mReset = false;
                reset();
                return;
            }
            refresh.setRefreshing(false);
            requestError(error);
            // A failed later page keeps the loaded projects, as in projectList.
            if (pageNo == 1) {
                showError(projectListAdapter, error.getErrorMsg());
            }
        }
        // An apply failure only hides the loading indicator; requestError is not called for it.
        if (RQPostProject.class.getSimpleName().equals(error.getClassName())) {
            hideLoading();
        }
    }

    public static Fragment newInstance() {
        return new ProjectListFragment();
    }

    @Override
    public String getTitle() {
        return getString(R.string.apply_lesson);
    }
}
