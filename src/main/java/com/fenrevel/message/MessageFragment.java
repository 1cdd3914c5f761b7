/*
 * Shows the signed-in user's notices in a paged, pull-to-refresh list that can be filtered by
 * notice type. Each request goes through the shared ApiClient with the current pageNo, pageSize
 * and type, and its answer arrives on the event bus in notifyList or handleError, which reset the
 * refresh, progress and mIsRequest state. Scrolling down onto the footer loads the next page, a
 * MessageFliter event sets or clears type and reloads page 1, and a DeleteNotice event removes the
 * matching item. Tapping a notice acknowledges it and posts a Notify built from it.
 */
package com.fenrevel.message;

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
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.message.adapter.MessageAdapter;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.event.DeleteNotice;
import com.cytebex.protocol.event.MessageFliter;
import com.cytebex.protocol.mode.common.Notice;
import com.cytebex.protocol.mode.common.Notify;
import com.cytebex.protocol.mode.request.RQAckNotice;
import com.cytebex.protocol.mode.request.RQNoticeList;
import com.cytebex.protocol.mode.response.RPNoticeList;

import java.util.ArrayList;

@HYLayout(R.layout.fragment_message_layout)
public class MessageFragment extends BaseFragment {

    @HYView(R.id.rv_list)
    RecyclerView rv_list;

    @HYView(R.id.refresh)
    PullRefreshLayout refresh;

    @HYView(R.id.pb_load)
    ProgressWheel pb_load;

    @HYView(R.id.fab)
    XBTextView fab;

    @HYView(R.id.line)
    View line;

    /**
     * 消息适配器
     */
    MessageAdapter messageAdapter;

    /**
     * 布局管理器
     */
    LinearLayoutManager linearLayoutManager;

    /**
     * 当前是否请求
     */
    boolean mIsRequest;


    /**
     * 消息列表
     */
    ArrayList<Notice> noticeList;


    /**
     * The page last asked for: raised before a scroll load and lowered again when that page fails,
     * so the next scroll asks for the same page.
     */
    private int pageNo = 1;

    private int pageSize = 10;

    /**
     * Null means no filter; it is read at request time, so it also applies to pages loaded by
     * scrolling.
     */
    private String type;


    ApiClient apiClient;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This separate client is used only to acknowledge tapped notices; list requests go
        // through the shared instance.
        apiClient = new ApiClient();
        initRecycleView();
        line.setVisibility(View.GONE);
        // The progress wheel stays visible until the first answer or error hides it.
        pb_load.setVisibility(View.VISIBLE);
        request(pageNo, pageSize);
        refresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes notifyList replace the list instead of appending to
                // it.
                pageNo = 1;
                pageSize = 10;
                // A pull clears the type filter, as its icon shows.
                type = null;
                request(pageNo, pageSize);
                fab.setText(R.string.fa_search);
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageActivity.launch(getActivity());
            }
        });
    }


    public void request(int pageNo, int pageSize) {
        // Page number and size are sent as strings next to the user name and the current type.
        ApiClient.getInstance().getNoticeList(RQNoticeList.build(UserInfoData.getInstance().getUserName(), String.valueOf(pageNo), String.valueOf(pageSize), type));
    }

    public void initRecycleView() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        rv_list.setLayoutManager(linearLayoutManager);
        rv_list.getItemAnimator().setChangeDuration(100);
        rv_list.getItemAnimator().setMoveDuration(200);
        messageAdapter = new MessageAdapter(getActivity()) {
            @Override
            public void onHYBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onHYBindViewHolder(holder, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the item position as text, which is parsed to index into
                        // the adapter's list.
                        int p = XBStringUtil.toInt(v.getTag().toString());
                        Notice notice = messageAdapter.getList().get(p);
                        Notify notify = new Notify();
                        // When there is a target, its id is used, except for
                        // NOTIFICATION_TEACHING, whose notice id goes into noticeId, where
                        // MainActivity1 reads it. Without a target, the notice id goes into the
                        // separate noticeId field.
                        if (notice.getTargetId() != null) {
                            notify.setId(notice.getTargetId());
                            if ("NOTIFICATION_TEACHING".equals(notice.getNoticeType())) {
                                notify.setNoticeId(notice.getNoticeId());
                            }
                        } else {
                            notify.setNoticeId(notice.getNoticeId());
                        }
                        // Only TASK_PREP notices carry tClzName over into the Notify.
                        if ("TASK_PREP".equals(notice.getNoticeType())) {
                            notify.settClzName(notice.gettClzName());
                        }
                        // The acknowledgement is sent before the Notify is posted, whatever the
                        // bus subscribers then do.
                        apiClient.ackMessage(RQAckNotice.build(notice.getNoticeId(), UserInfoData.getInstance().getUserName()), 1);
                        notify.setContent(notice.getContent());
                        notify.setTitle(notice.getTitle());
                        notify.setType(notice.getNoticeType());
                        BusProvider.getInstance().post(notify);
                    }
                });
            }
        };
        rv_list.setAdapter(messageAdapter);
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // With the footer shown, this leaves the footer out. For example, 10 notices plus
                // the footer give 11 - 1 = 10, the footer's position. Without the footer, it is the
                // full item count.
                int totalItemCount = linearLayoutManager.getItemCount() - (messageAdapter.mShowFooter ? 1 : 0);
                // Without the footer the last position is at most count - 1, below totalItemCount,
                // so only a shown footer can start a load; dy > 0 limits it to downward scrolls.
                if (!mIsRequest && lastVisibleItem >= totalItemCount && dy > 0) {
                    mIsRequest = true;
                    pageNo++;
                    request(pageNo, pageSize);
                }
            }
        });
    }


    @Subscribe
    public void notifyList(RPNoticeList rpNoticeList) {
        refresh.setRefreshing(false);
        pb_load.setVisibility(View.GONE);
        mIsRequest = false;
        hideLoading();
        if (rpNoticeList.isSuccessFlg()) {
            if (rpNoticeList.getNoticeList().getItems().size() > 0) {
                hideError(messageAdapter);
                // Page 1 replaces the adapter's list; later pages are appended to it.
                if (pageNo == 1) {
                    messageAdapter.setList(rpNoticeList.getNoticeList().getItems());
                } else {
                    messageAdapter.getList().addAll(rpNoticeList.getNoticeList().getItems());
                }
                // More pages remain while fewer notices are loaded than the paginator's total. For
                // example, 20 loaded of 25 shows the footer, and the page bringing the count to 25
                // hides it.
                if (messageAdapter.getList().size() < rpNoticeList.getNoticeList().getPaginator().getItems()) {
                    messageAdapter.showFooter();
                } else {
                    messageAdapter.hideFooter();
                }
            } else {
                // An empty first page clears the list and shows the empty message. An empty later
                // page only hides the footer and keeps the loaded notices.
                if (pageNo == 1) {
                    messageAdapter.setList(null);
                    showError(messageAdapter, getString(R.string.empty_message));
                } else {
                    messageAdapter.hideFooter();
                }
            }
        } else {
            // A failure on page 1 shows the empty state. On a later page it only shows a toast,
            // the loaded items are kept, and the next scroll asks for that page again.
            if (pageNo == 1) {
                messageAdapter.setList(null);
                showError(messageAdapter, getString(R.string.empty_message));
            } else {
                XBToastUtil.showToast(getActivity(), rpNoticeList.getErrMsg());
                pageNo--;
            }
        }
        // This keeps the last unfiltered list so it can be restored when the filter is cleared.
        if (type == null) {
            noticeList = messageAdapter.getList();
        }
        messageAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void messageFliter(MessageFliter messageFliter) {
        type = messageFliter.getType();
        // Clearing the filter shows the saved unfiltered list at once, while page 1 is fetched
        // again to refresh it.
        if (type == null) {
            messageAdapter.setList(noticeList);
            fab.setText(R.string.fa_search);
        } else {
            fab.setText(R.string.fa_star_o);
        }
        // The filter always restarts from page 1 so the answer replaces the current list.
        pageNo = 1;
        pageSize = 10;
        showLoading("筛选中");
        request(pageNo, pageSize);
    }

    @Subscribe
    public void deleteNotice(DeleteNotice deleteNotice) {
        Notice notice;
        if (messageAdapter.getList() != null) {
            // Searches the list by notice id and removes only the first match; with no match or no
            // list nothing changes.
            for (int i = 0; i < messageAdapter.getList().size(); i++) {
                notice = messageAdapter.getList().get(i);
                if (notice.getNoticeId().equals(deleteNotice.getNoticeId())) {
                    messageAdapter.getList().remove(i);
                    messageAdapter.notifyDataSetChanged();
                    return;
                }
            }
        } else {
            return;
        }
    }

    /**
     * 显示错误
     */
    public void showError(String text) {
        messageAdapter.setList(null);
        messageAdapter.showHead();
        messageAdapter.setHeadText(text);
    }

    @Subscribe
    public void handleError(com.cytebex.protocol.mode.common.Error error) {
        // Other requests report errors on the same bus, so only those raised by RQNoticeList are
        // handled here.
        if (RQNoticeList.class.getSimpleName().equals(error.getClassName())) {
            pb_load.setVisibility(View.GONE);
            refresh.setRefreshing(false);
            mIsRequest = false;
            hideLoading();
            // A failed later page keeps the loaded notices, and the next scroll asks for it again.
            if (pageNo == 1) {
                showError(error.getErrorMsg());
            } else {
                pageNo--;
            }
            // Runs after the local paging and loading state has been reset.
            requestError(error);
        }
    }

    public static Fragment newInstance() {
        return new MessageFragment();
    }


    @Override
    public String getTitle() {
        return getString(R.string.message);
    }
}
