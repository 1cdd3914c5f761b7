/*
 * Shows a paged list of appraisals for the current user's course and teaching class. Pages are
 * requested through ApiClient, and results come back as Otto events to the @Subscribe handlers
 * rather than as callbacks. On success, appraiseList advances pageNo and either replaces or
 * extends the adapter's list, showing a loading footer while fewer items are held than the
 * reported record count. Pull-to-refresh and an AppraiseFlush event both call reset to restart
 * from page 1. Scrolling to the end loads the next page, with mIsRequest holding off repeat scroll
 * requests until a response or error arrives.
 */
package com.fenrevel.lesson.course;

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
import com.fenrevel.core.annotation.HYOnClick;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.util.XBDisplayUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.widget.adapter.DividerItemDecoration;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.lesson.adapter.AppraiseAdapter;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.event.AppraiseFlush;
import com.cytebex.protocol.mode.request.RQAppraiseList;
import com.cytebex.protocol.mode.response.RPAppraiseList;

@HYLayout(R.layout.fragment_appraises_list_layout)
public class AppraisesListFragment extends BaseFragment {

    @HYView(R.id.rv_list)
    RecyclerView rv_list;
    @HYView(R.id.fab)
    XBTextView fab;
    @HYView(R.id.pb_load)
    ProgressWheel pb_load;
    @HYView(R.id.flush)
    PullRefreshLayout flush;

    /**
     * Counts pages loaded successfully; 0 means none yet, so callers request pageNo + 1 and the
     * response handler increments it.
     */
    int pageNo = 0;
    int pageSize = 10;

    AppraiseAdapter appraiseAdapter;
    LinearLayoutManager linearLayoutManager;

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecycleView();
        request(pageNo + 1);
    }

    public void reset() {
        // Existing items stay visible until the response arrives; because pageNo restarts at 0,
        // the next success makes it 1 and replaces the list instead of appending.
        pageNo = 0;
        request(pageNo + 1);
    }

    public void request(int page) {
        ApiClient.getInstance().getAppraiseList(RQAppraiseList.build(UserInfoData.getInstance().getUserName(),
                UserInfoData.getInstance().getCourseId(),
                UserInfoData.getInstance().getTeachingClassName(),
                String.valueOf(page),
                String.valueOf(pageSize)));
    }

    public void initRecycleView() {

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);
        appraiseAdapter = new AppraiseAdapter(getActivity());
        rv_list.setAdapter(appraiseAdapter);
        rv_list.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, XBDisplayUtil.dp2Px(getActivity(), 1.0F), Color.parseColor("#f5f5f5")));

        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Load the next page when scrolling down past the threshold
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // The footer row is left out of the count. With 10 items plus a footer,
                // getItemCount is 11 and totalItemCount is 10, so reaching position 10 (the
                // footer) triggers a load. With no footer, the last position is 9, the condition
                // cannot hold, and no further page is requested.
                int totalItemCount = linearLayoutManager.getItemCount() - (appraiseAdapter.mShowFooter ? 1 : 0);
                // Only downward scrolling (dy > 0) triggers a load.
                if (!mIsRequest && lastVisibleItem >= totalItemCount && dy > 0) {
                    mIsRequest = true;
                    request(pageNo + 1);
                }
            }
        });

        flush.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reset();
            }
        });
    }


    @Subscribe
    public void appraiseFlush(AppraiseFlush appraiseFlush) {
        // The spinner is turned on here because this refresh comes from an event, not a pull
        // gesture.
        flush.setRefreshing(true);
        reset();
    }

    boolean mIsRequest;

    @Subscribe
    public void appraiseList(RPAppraiseList appraiseList) {
        // These are cleared before the success check, so a failed response also lets scrolling
        // request again.
        mIsRequest = false;
        flush.setRefreshing(false);
        pb_load.setVisibility(View.GONE);
        if (appraiseList.isSuccessFlg()) {
            pageNo++;
            fab.setVisibility(View.VISIBLE);

            if (appraiseList.getItems().size() > 0) {

                hideError(appraiseAdapter);
                // pageNo is 1 only for the first page after creation or reset, which replaces any
                // earlier list.
                if (pageNo == 1) {
                    appraiseAdapter.setList(appraiseList.getItems());
                } else {
                    if (appraiseAdapter.getList() == null) {
                        appraiseAdapter.setList(appraiseList.getItems());
                    } else {
                        appraiseAdapter.getList().addAll(appraiseList.getItems());
                    }
                }
                // For example, with 25 records, 10 held shows the footer, and after the third page
                // 25 held hides it.
                if (appraiseAdapter.getList().size() < appraiseList.getRecords()) {
                    appraiseAdapter.showFooter();
                } else {
                    appraiseAdapter.hideFooter();
                }
            } else {
                // An empty page still advanced pageNo above.
                showError(appraiseAdapter, getString(R.string.empty_appraise));
            }
        } else {
            fab.setVisibility(View.GONE);
            // A failure before any page has loaded shows the empty message; later failures keep
            // the list and toast the server's message.
            if (pageNo == 0) {
                showError(appraiseAdapter, getString(R.string.empty_appraise));
            }else {
                XBToastUtil.showToast(getActivity(),appraiseList.getErrMsg());
            }
        }

        // A single refresh covers every branch above.
        appraiseAdapter.notifyDataSetChanged();
    }


    @Subscribe
    public void error(com.cytebex.protocol.mode.common.Error error) {

        // Error events are shared by all requests, so only errors tagged with this request's class
        // name are handled.
        if (RQAppraiseList.class.getSimpleName().equals(error.getClassName())) {
            pb_load.setVisibility(View.GONE);
            flush.setRefreshing(false);
            requestError(error);
            mIsRequest = false;
            fab.setVisibility(View.GONE);
        }
    }


    @HYOnClick(R.id.fab)
    public void onClick(View view) {
        // Opens the posting screen in main_content on top of this list.
        add(getActivity().getSupportFragmentManager(), R.id.main_content, PostAppraiseFragment.newInstance());
    }


    public static Fragment newInstance() {
        return new AppraisesListFragment();
    }
}
