/*
 * Lists questions page by page and lets the user post a new question from et_content. The list
 * covers the user's course, or a single key point when the arguments carry "keyPoint". request
 * builds the problem-list call from keyPoint and pageNo, and the Otto handlers getProblemList and
 * handleError put the results into the adapter. addQuestion reloads page 1 after a successful
 * post. Tapping a row adds a QuestionDetailFragment for that question. The request paths, the
 * scroll and refresh listeners and the handlers share pageNo and mIsRequest as paging state.
 */
package com.fenrevel.question;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.baoyz.widget.PullRefreshLayout;
import com.guokai.app.R;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYOnClick;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.util.XBDisplayUtil;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.widget.adapter.DividerItemDecoration;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.question.adapter.QuestionListAdapter;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.request.RQAddQuestion;
import com.cytebex.protocol.mode.request.RQProblemList;
import com.cytebex.protocol.mode.response.RPAddQuestion;
import com.cytebex.protocol.mode.response.RPProblemList;

@HYLayout(R.layout.fragment_question_list_layout)
public class QuestionListFragment extends BaseFragment
{

    @HYView(R.id.refresh)
    PullRefreshLayout refresh;
    @HYView(R.id.rv_list)
    RecyclerView rv_list;
    @HYView(R.id.et_content)
    EditText et_content;
    @HYView(R.id.pb_load)
    ProgressBar pb_load;

    LinearLayoutManager linearLayoutManager;
    QuestionListAdapter questionListAdapter;
    boolean mIsRequest;
    /**
     * Null unless the arguments hold "keyPoint"; it selects the filter in request and is sent with
     * each new question.
     */
    String keyPoint;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        showNavigationIcon();
        // The plain list made by newInstance() has no arguments, hence the null check.
        if(getArguments()!= null)
        {
            keyPoint = getArguments().getString("keyPoint");
        }
        initRecycleView();
        request();
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.question_list);
    }


    /**
     * 1-based page last requested; the handlers compare it with 1 to choose between replacing and
     * appending.
     */
    int pageNo = 1;
    int pageSize = 15;

    public void initRecycleView()
    {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        rv_list.setLayoutManager(linearLayoutManager);
        questionListAdapter = new QuestionListAdapter(getActivity()) {
            @Override
            public void onHYBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
                super.onHYBindViewHolder(holder, position);
                // The position is stored on the row view and read back in the click listener,
                // which looks the question up in getList() at that index.
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = XBStringUtil.toInt(v.getTag().toString());
                        Bundle bundle = new Bundle();
                        // QuestionDetailFragment reads inqueryId from this bundle to load the
                        // question and its answers.
                        bundle.putString("inqueryId",questionListAdapter.getList().get(pos).getInqueryId());
                        bundle.putString("head",questionListAdapter.getList().get(pos).getCreator().getAvatarImgUrl());
                        bundle.putString("name",questionListAdapter.getList().get(pos).getCreator().getUserName());
                        QuestionListFragment.this.add(QuestionListFragment.this.getFragmentManager(), R.id.main_content, QuestionDetailFragment.newInstance(bundle));
                    }
                });
            }
        };
        rv_list.setAdapter(questionListAdapter);
        // Draws a divider 1dp thick, converted to pixels by dp2Px, in colour #ebebeb between the
        // rows.
        rv_list.addItemDecoration(new DividerItemDecoration(
                getActivity(), 1, XBDisplayUtil.dp2Px(getActivity(), 1.0F),
                Color.parseColor("#ebebeb")));

        refresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Refresh restarts at page 1 so getProblemList replaces the list.
                pageNo = 1;
                request();
            }
        });

        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener()
        {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // With mShowFooter set and getItemCount at 16, this gives 15, so reaching position
                // 15 while scrolling down requests the next page; with the flag clear the count
                // equals getItemCount, which findLastVisibleItemPosition cannot reach, so no
                // further page is requested.
                int totalItemCount = linearLayoutManager.getItemCount() - (questionListAdapter.mShowFooter ? 1 :0);
                if (!mIsRequest && lastVisibleItem >= totalItemCount  && dy > 0)
                {
                    pageNo += 1;
                    request();
                }
            }
        });
    }

    public void request()
    {
        mIsRequest = true;
        // A key-point list sends a null course id; otherwise the user's course id goes with a null
        // key point; both use the same pageNo and pageSize.
        if(keyPoint!=null)
        {
            ApiClient.getInstance().getProblemList(RQProblemList.build(null, keyPoint, String.valueOf(pageNo), String.valueOf(pageSize)));
        }
        else
        {
            ApiClient.getInstance().getProblemList(RQProblemList.build(UserInfoData.getInstance().getCourseId(), null, String.valueOf(pageNo), String.valueOf(pageSize)));
        }

    }

    @Subscribe
    public void getProblemList(RPProblemList mode)
    {
        refresh.setRefreshing(false);
        mIsRequest = false;
        // The progress bar is hidden on every list response or list error, whether or not it
        // succeeded.
        pb_load.setVisibility(View.GONE);
        if (mode.isSuccessFlg())
        {
            if (mode.getInqueryList().size() > 0)
            {
                hideError(questionListAdapter);
                if (pageNo == 1)
                {
                    questionListAdapter.setList(mode.getInqueryList());
                }
                else
                {
                    questionListAdapter.getList().addAll(mode.getInqueryList());
                }
                // The footer shows while fewer questions are loaded than getTotalCnt: with 20 in
                // total and pages of 15, page 1 keeps it, and page 2 brings the list to 20 and
                // hides it.
                if (questionListAdapter.getList().size() < mode.getTotalCnt())
                {
                    questionListAdapter.showFooter();
                }
                else
                {
                    questionListAdapter.hideFooter();
                }
                questionListAdapter.hideHead();
                questionListAdapter.notifyDataSetChanged();
            }
            else
            {
                // An empty first page clears the list and shows the empty message; an empty later
                // page only hides the footer.
                if(pageNo == 1)
                {
                    questionListAdapter.setList(null);
                    showError(questionListAdapter,getString(R.string.empty_question));
                }
                else
                {
                    questionListAdapter.hideFooter();
                }
            }
        }
        else
        {
            if (pageNo == 1)
            {
                //加载第一页
                questionListAdapter.showHead();
                questionListAdapter.setHeadText(mode.getErrMsg());
                questionListAdapter.setHeadImageRes(R.mipmap.ic_error);
            }
            else
            {
                // pageNo stays advanced after a failed later page; with the footer hidden,
                // scrolling requests nothing more until a refresh or a new question resets it.
                questionListAdapter.hideFooter();
                XBToastUtil.showToast(getActivity(),mode.getErrMsg());
            }
        }

    }
    @Subscribe
    public void handleError(com.cytebex.protocol.mode.common.Error mode)
    {
        // Errors are matched by the simple class name of the failed request, so list failures and
        // post failures are handled separately.
        if (RQProblemList.class.getSimpleName().equals(mode.getClassName()))
        {
            mIsRequest = false;
            refresh.setRefreshing(false);
            pb_load.setVisibility(View.GONE);
            // A failed first page clears the list and shows the error in its header; a failed
            // later page keeps the loaded questions, as in getProblemList.
            if (pageNo == 1)
            {
                questionListAdapter.setList(null);
                questionListAdapter.showHead();
                questionListAdapter.setHeadText(mode.getErrorMsg());
                questionListAdapter.setHeadImageRes(R.mipmap.ic_error);
            }
            else
            {
                questionListAdapter.hideFooter();
            }
            questionListAdapter.notifyDataSetChanged();
            requestError(mode);
        }
        if (RQAddQuestion.class.getSimpleName().equals(mode.getClassName()))
        {
            // Hides the loading dialog that onClick showed before sending the post.
            hideLoading();
            requestError(mode);
        }
    }


    @HYOnClick({R.id.btn_send})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_send:
                String content = et_content.getText().toString();
                // Empty input is rejected locally and no request is sent; whitespace-only text
                // still passes this check.
                if (TextUtils.isEmpty(content))
                {
                    XBToastUtil.showToast(getActivity(), R.string.answer_miss_content);
                }
                else
                {
                    showLoading(getString(R.string.loading));
                    // keyPoint is null here when the list was opened for the course.
                    ApiClient.getInstance().addQuestion(RQAddQuestion.build(keyPoint, UserInfoData.getInstance().getUserName(), content));
                }
                break;
        }
    }

    @Subscribe
    public void addQuestion(RPAddQuestion mode)
    {
        hideLoading();
        if (mode.isSuccessFlg())
        {
            pageNo = 1;
            request();
            et_content.setText("");
            XBToastUtil.showToast(getActivity(),getString(R.string.post_success));
        }
        else
        {
            XBToastUtil.showToast(getActivity(),mode.getErrMsg());
        }

    }

    public static Fragment newInstance()
    {
        // Without arguments keyPoint stays null, so the course list is shown.
        return new QuestionListFragment();
    }

    //用于知识点的提问
    public static Fragment newInstance(Bundle bundle)
    {
        // The bundle is expected to hold "keyPoint"; without that key the fragment behaves like
        // the plain course list.
        Fragment f = new QuestionListFragment();
        f.setArguments(bundle);
        return f;
    }

}
