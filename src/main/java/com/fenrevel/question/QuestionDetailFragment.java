/*
 * Shows one question with its paged answers and lets the user post an answer. initRecycleView
 * reads "inqueryId" from the arguments and sends both the question detail request and the first
 * answer page. Results come back as Otto events to getQuestionDetail, getAnswerList,
 * answerQuestion and handleError, which fill the header views and the adapter. The request paths
 * and the handlers share pageNo and mIsRequest. Pull-to-refresh and a successful answer reset
 * pageNo to 1, scrolling to the footer advances it, and the handlers read it to choose between
 * replacing and appending.
 */
package com.fenrevel.question;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.guokai.app.R;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.dialog.XBMaterialDialog;
import com.fenrevel.core.util.XBImageLoader;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.widget.RoundImageView;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.question.adapter.QuestionDetailAdapter;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.request.RQAnswerList;
import com.cytebex.protocol.mode.request.RQAnswerQuestion;
import com.cytebex.protocol.mode.request.RQQuestionDetail;
import com.cytebex.protocol.mode.response.RPAnswerList;
import com.cytebex.protocol.mode.response.RPAnswerQuestion;
import com.cytebex.protocol.mode.response.RPQuestionDetail;

@HYLayout(R.layout.fragment_question_detail_layout)
public class QuestionDetailFragment extends BaseFragment
{
    @HYView(R.id.rv_list)
    RecyclerView rv_list;

    @HYView(R.id.iv_head)
    RoundImageView iv_head;

    @HYView(R.id.tv_name)
    TextView tv_name;

    @HYView(R.id.tv_time)
    TextView tv_time;

    @HYView(R.id.tv_title)
    TextView tv_title;

    @HYView(R.id.tv_content)
    TextView tv_content;

    @HYView(R.id.tv_edit)
    XBTextView tv_edit;

    @HYView(R.id.refresh)
    PullRefreshLayout refresh;

    LinearLayoutManager linearLayoutManager;
    QuestionDetailAdapter questionDetailAdapter;
    /**
     * True from request until an answer-list response or error arrives; the scroll listener checks
     * it so scrolling does not start another page while one is pending, but pull-to-refresh does
     * not check it.
     */
    boolean mIsRequest;
    /**
     * Set once from the "inqueryId" argument and sent with the detail, answer-list and answer
     * requests.
     */
    String inqueryId;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        showNavigationIcon();
        initRecycleView();

        tv_edit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends the answer only for non-empty text; the outcome arrives in answerQuestion,
                // or in handleError under the RQAnswerQuestion name.
                XBToastUtil.showAnswerDialog(getActivity(), new XBMaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onPositive(XBMaterialDialog dialog, String content)
                    {
                        super.onPositive(dialog);
                        if (TextUtils.isEmpty(content))
                        {
                            XBToastUtil.showToast(getActivity(),getString(R.string.empty_content));
                        }
                        else
                        {
                            ApiClient.getInstance().answerQuestion(RQAnswerQuestion.build(inqueryId, UserInfoData.getInstance().getUserName(), content));
                        }

                    }
                });
            }
        });


        refresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Refresh restarts at page 1 so getAnswerList replaces the list instead of
                // appending to it.
                pageNo = 1;
                request();
            }
        });
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.question_detail);
    }


    /**
     * 1-based page last requested; the handlers read it when a response arrives to choose between
     * replacing and appending.
     */
    int pageNo = 1;
    int pageSize = 15;

    public void request()
    {
        mIsRequest = true;
        ApiClient.getInstance().answerList(RQAnswerList.build(inqueryId, String.valueOf(pageNo), String.valueOf(pageSize)));
    }


    public void initRecycleView()
    {
        // Read before the two requests below, which both send it; the arguments must exist and
        // hold this key, as they do when newInstance receives the activity's extras.
        inqueryId = getArguments().getString("inqueryId");

        linearLayoutManager = new LinearLayoutManager(getActivity());
        rv_list.setLayoutManager(linearLayoutManager);
        questionDetailAdapter = new QuestionDetailAdapter(getActivity());
        rv_list.setAdapter(questionDetailAdapter);


        // One loading indicator covers both requests; whichever response or error arrives first
        // hides it.
        showLoading();
        ApiClient.getInstance().questionDetail(RQQuestionDetail.build(inqueryId));
        // The first answer page is fetched with the same size as later pages while pageNo stays
        // 1, so its response replaces the list.
        request();

        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener()
        {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // With mShowFooter set and getItemCount at 16, this gives 15, so having position
                // 15 visible while scrolling down requests the next page; with the flag clear the
                // count equals getItemCount, which findLastVisibleItemPosition cannot reach, so
                // paging stops.
                int totalItemCount = linearLayoutManager.getItemCount() - (questionDetailAdapter.mShowFooter ? 1 :0);
                if (!mIsRequest && lastVisibleItem >= totalItemCount && dy > 0)
                {
                    pageNo += 1;
                    request();
                }
            }
        });
    }


    @Subscribe
    public void getQuestionDetail(RPQuestionDetail mode)
    {
        // hideLoading runs whether or not the request succeeded; on failure the header views keep
        // their previous text.
        hideLoading();
        if(mode.isSuccessFlg())
        {
            tv_name.setText(mode.getDetail().getCreator().getUserName());
            XBImageLoader.getInstance().request(mode.getDetail().getCreator().getAvatarImgUrl(),iv_head);
            tv_title.setText(mode.getDetail().getContent());
            tv_time.setText(mode.getDetail().getRelativeTime());
            tv_content.setText(mode.getDetail().getContent());
        }
    }

    @Subscribe
    public void getAnswerList(RPAnswerList mode)
    {
        hideLoading();
        refresh.setRefreshing(false);
        mIsRequest = false;
        if (mode.isSuccessFlg())
        {
            if (mode.getItems().size() > 0)
            {
                hideError(questionDetailAdapter);
                if (pageNo == 1)
                {
                    questionDetailAdapter.setList(mode.getItems());
                }
                else
                {
                    questionDetailAdapter.getList().addAll(mode.getItems());
                }
                // The footer stays while fewer answers are loaded than getRecords reports: with 40
                // records and pages of 15, page 2 leaves 30 loaded and keeps the footer, and page
                // 3 brings the list to 40 and hides it.
                if (questionDetailAdapter.getList().size() < mode.getRecords())
                {
                    questionDetailAdapter.showFooter();
                }
                else
                {
                    questionDetailAdapter.hideFooter();
                }
                questionDetailAdapter.hideHead();
                questionDetailAdapter.notifyDataSetChanged();
            }
            else
            {
                // An empty first page clears the list and shows the empty message; an empty later
                // page only hides the footer, which stops scroll paging.
                if(pageNo == 1)
                {
                    questionDetailAdapter.setList(null);
                    showError(questionDetailAdapter,getString(R.string.empty_question));
                }
                else
                {
                    questionDetailAdapter.hideFooter();
                }
            }
        }
        else
        {
            if (pageNo == 1)
            {
                //加载第一页
                questionDetailAdapter.showHead();
                questionDetailAdapter.setHeadText(mode.getErrMsg());
                questionDetailAdapter.setHeadImageRes(R.mipmap.ic_error);
            }
            else
            {
                // pageNo keeps its advanced value; with the footer hidden, scrolling loads no
                // further page until a refresh or a posted answer resets it to 1.
                questionDetailAdapter.hideFooter();
                XBToastUtil.showToast(getActivity(),mode.getErrMsg());
            }
        }

    }

    @Subscribe
    public void answerQuestion(RPAnswerQuestion mode)
    {
        hideLoading();
        if(mode.isSuccessFlg())
        {
            //提交成功
            XBToastUtil.showToast(getActivity(),getString(R.string.post_success));
            // After posting, the answers are fetched again from page 1.
            pageNo = 1;
            request();
        }
        else
        {
            XBToastUtil.showToast(getActivity(),mode.getErrMsg());
        }
    }
    @Subscribe
    public void handleError(com.cytebex.protocol.mode.common.Error error)
    {
        hideLoading();
        // Errors are routed by the simple class name of the failed request; the hideLoading above
        // runs for every error, including one for the detail request, which has no branch of its
        // own.
        if (RQAnswerQuestion.class.getSimpleName().equals(error.getClassName()))
        {
            requestError(error);
        }
        if (RQAnswerList.class.getSimpleName().equals(error.getClassName()))
        {
            // Clearing the flag lets scrolling request pages again after a failure.
            refresh.setRefreshing(false);
            mIsRequest = false;
            // A failed first page clears the list and shows the error in its header; a failed
            // later page keeps the loaded answers, as in getAnswerList.
            if (pageNo == 1)
            {
                questionDetailAdapter.setList(null);
                questionDetailAdapter.showHead();
                questionDetailAdapter.setHeadText(error.getErrorMsg());
                questionDetailAdapter.setHeadImageRes(R.mipmap.ic_error);
            }
            else
            {
                questionDetailAdapter.hideFooter();
            }
            questionDetailAdapter.notifyDataSetChanged();
            requestError(error);
        }

    }

    /**
     * The bundle must contain "inqueryId", which initRecycleView reads without a null check on the
     * arguments.
     */
    public static Fragment newInstance(Bundle bundle)
    {
        Fragment f = new QuestionDetailFragment();
        f.setArguments(bundle);
        return f;
    }
}
