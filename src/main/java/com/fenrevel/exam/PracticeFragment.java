/*
 * Loads a practice set for the knowledge point given in the arguments, shows each question as its
 * own page in a ViewPager and submits all answers at once. onViewCreated requests the practice.
 * The RPPractice reply, delivered through @Subscribe, fills the static question list, shares it
 * with ExamDetailFragment.list, and builds one ProblemFragment per question plus the answer-card
 * grid in the right drawer. Submitting asks for confirmation, builds the answers on a worker
 * thread and then lets the handler send the request. The RPSubmitPractice reply either finishes
 * the activity on a pass or offers a retry that blanks every answer and rebuilds the pages.
 */
package com.fenrevel.exam;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.guokai.app.R;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYOnClick;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.dialog.XBMaterialDialog;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.util.XBDisplayUtil;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.util.XBTimeUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.widget.XBGridLayoutManager;
import com.fenrevel.core.widget.adapter.DividerItemDecoration;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.exam.adapter.ExamAnswerAdapter;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.event.ExamNumber;
import com.cytebex.protocol.event.ExamOpenPost;
import com.cytebex.protocol.event.ExamPageBefore;
import com.cytebex.protocol.event.ExamPageNext;
import com.cytebex.protocol.event.PassKnowledge;
import com.cytebex.protocol.mode.common.Attachment;
import com.cytebex.protocol.mode.common.ExamAnswer;
import com.cytebex.protocol.mode.common.ExamQuestion;
import com.cytebex.protocol.mode.common.Practice;
import com.cytebex.protocol.mode.request.RQHeartService;
import com.cytebex.protocol.mode.request.RQPractice;
import com.cytebex.protocol.mode.request.RQSubmitPractice;
import com.cytebex.protocol.mode.request.RQUploadImage;
import com.cytebex.protocol.mode.response.RPExamDetail;
import com.cytebex.protocol.mode.response.RPHeartService;
import com.cytebex.protocol.mode.response.RPPractice;
import com.cytebex.protocol.mode.response.RPSubmitPractice;
import com.cytebex.protocol.mode.response.RPUploadImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 练习
 */

@HYLayout(R.layout.fragment_exam_detail_layout)
public class PracticeFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    @HYView(R.id.vp_content)
    ViewPager vp_content;
    @HYView(R.id.iv_answer_card)
    XBTextView iv_answer_card;
    @HYView(R.id.dl_right)
    DrawerLayout dl_right;
    @HYView(R.id.rv_singe_sel)
    RecyclerView rv_singe_sel;
    /**
     * Pager adapter over fragments, recreated by initPageAdapter on first load and again on each
     * retry.
     */
    FragmentPagerAdapter fragmentPagerAdapter;
    /**
     * Answer-card grid adapter; it stays null until a practice loads, which is why the card toggle
     * checks it.
     */
    ExamAnswerAdapter singleSelAdapter;
    @HYView(R.id.rl_singe_sel)
    RelativeLayout rl_singe_sel;
    @HYView(R.id.btn_num)
    Button btn_num;
    @HYView(R.id.tv_clock)
    TextView tv_clock;
    /**
     * Created at most once by startTimeCount and cancelled in onDestroy.
     */
    TimeCount timeCount;
    /**
     * Start of the exam in milliseconds; together with examLength it gives the end time used in
     * onTick.
     */
    long testDate;
    /**
     * Exam length in minutes, since onTick multiplies it by 1000 * 60 to get milliseconds.
     */
    long examLength;
    /**
     * Counts ticks since the last heartbeat; onTick resets it at 10, so a heartbeat goes out every
     * ten seconds.
     */
    int time;
    /**
     * Server clock in milliseconds, set by each heartbeat reply and advanced locally by 1000 on
     * every tick.
     */
    long serverTime;
    String name;
    /**
     * One page per question, kept in the same order as list, so page i shows question i.
     */
    List<Fragment> fragments = new ArrayList<>();
    @HYView(R.id.rl_error)
    RelativeLayout rl_error;
    @HYView(R.id.tv_error)
    TextView tv_error;
    String examId;
    String keyPoint;
    /**
     * Written by the worker thread in submit() and read by the handler once the worker sends its
     * message.
     */
    ArrayList<ExamAnswer> answers = new ArrayList<>();

    /**
     * Any message triggers a submit; its content is ignored. Because the handler runs on the
     * looper of the thread that created the fragment, the UI call and the request start there,
     * after the worker has filled answers.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showNavigationIcon();
            ApiClient.getInstance().submitPractice(RQSubmitPractice.build(keyPoint, UserInfoData.getInstance().getUserName(), answers));
        }
    };

    /**
     * Reads the "name", "id" and "keyPoint" arguments, so newInstance must receive them. The
     * practice arrives later in getPractice.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        name = getArguments().getString("name");
        examId = getArguments().getString("id");
        keyPoint = getArguments().getString("keyPoint");
        vp_content.addOnPageChangeListener(this);
        tv_clock.setText(getString(R.string.practice));
        showLoading();
        ApiClient.getInstance().getPractice(RQPractice.build(keyPoint, UserInfoData.getInstance().getUserName()));
        iv_answer_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the answer card, refreshing it only on opening so it shows the answers
                // chosen since it was last seen.
                if (dl_right.isDrawerOpen(Gravity.RIGHT)) {
                    dl_right.closeDrawers();
                } else {
                    dl_right.openDrawer(Gravity.RIGHT);
                    if (singleSelAdapter != null) {
                        singleSelAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        initRecycleView();
    }

    /**
     * Four columns with a 10 dp white divider between the cells.
     */
    public void initRecycleView() {
        XBGridLayoutManager gridLayoutManager = new XBGridLayoutManager(getActivity(), 4);
        rv_singe_sel.setLayoutManager(gridLayoutManager);
        rv_singe_sel.addItemDecoration(new DividerItemDecoration(getActivity(),
                1, XBDisplayUtil.dp2Px(getActivity(), 10.0F), Color.parseColor("#ffffff")));

    }

    /**
     * Static, so one question list is shared by every instance; getPractice also hands it to
     * ExamDetailFragment.
     */
    static ArrayList<Practice> list;


    /**
     * Flattens every group's questions into one list. For example, groups of 3 and 2 questions
     * give 5 questions, pages with "pos" 0 to 4, and a counter reading "1/5". An empty result
     * shows the no-practice message instead of the pager.
     */
    @Subscribe
    public void getPractice(RPPractice rpPractice) {
        hideLoading();
        fragments.clear();
        if (rpPractice.isSuccessFlg()) {
            list = new ArrayList<>();
            for (ExamQuestion examQuestion : rpPractice.getTests()) {
                for (Practice practice : examQuestion.getQuestionList()) {
                    list.add(practice);
                    ExamAnswer examAnswer = new ExamAnswer();
                    examAnswer.setQuestionId(practice.getQuestionId());
                }
            }
            ExamDetailFragment.list = list;
            for (int i = 0; i < list.size(); i++) {
                Bundle bundle = new Bundle();
                bundle.putInt("pos", i);
                bundle.putString("examStatus", "ONGOING");
                fragments.add(ProblemFragment.newInstance(bundle));
            }
            if (list == null || list.size() == 0) {
                showError(getString(R.string.no_practice));
            } else {
                btn_num.setVisibility(View.VISIBLE);
                btn_num.setText("1/" + list.size());
                rl_error.setVisibility(View.GONE);
                initAdapter();
                initPageAdapter();
            }
        } else {
            showError(rpPractice.getErrMsg());
        }
    }

    /**
     * Shows the message and hides the page counter, since no pages exist to count.
     */
    public void showError(String info) {
        rl_error.setVisibility(View.VISIBLE);
        tv_error.setText(info);
        btn_num.setVisibility(View.GONE);
    }

    @Override
    public String getTitle() {
        return null;
    }


    /**
     * Uses getFragmentManager, so the pages live in the host's fragment manager; this is why a
     * retry removes them there before calling this again.
     */
    public void initPageAdapter() {
        fragmentPagerAdapter = new FragmentPagerAdapter(getFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        vp_content.setAdapter(fragmentPagerAdapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Submits only when the confirmation dialog is accepted.
     */
    @HYOnClick({R.id.btn_post})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_post:
                XBToastUtil.showTipDialog(getActivity(), getString(R.string.confirm_submit), new XBMaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(XBMaterialDialog dialog) {
                        super.onPositive(dialog);
                        submit();
                    }
                });
                break;
        }
    }

    private void submit() {
        // Answers are built on a worker thread, because attachment uploads block, then
        // sendEmptyMessage(0) hands the request to the handler. With no loaded list nothing
        // happens and no loading view is shown.
        if (list != null) {
            showLoading();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (list != null) {
                    answers.clear();
                    for (int i = 0; i < list.size(); i++) {
                        Practice practice = list.get(i);
                        ExamAnswer examAnswer = new ExamAnswer();
                        examAnswer.setQuestionId(practice.getQuestionId());
                        // Subjective types send text plus the page's attachments, files on this
                        // device uploaded first and sent by their uploaded URL; a failed upload
                        // stops the submit. All other types send the chosen answer. A question
                        // with no answer sheet still sends an entry holding only its question id.
                        if ("SUBJECTIVE".equals(practice.getTestType()) || "ASGN_SUBJECTIVE".equals(practice.getTestType())) {
                            if (practice.getAnswerSheet() != null) {
                                examAnswer.setAnswerTxt(practice.getAnswerSheet().getAnswerTxt());
                            }
                            if (practice.getAnswerAttachments() != null) {
                                for (Attachment attachment : practice.getAnswerAttachments()) {
                                    // Only an attachment path that names a file on this device is
                                    // uploaded; any other URL is sent as it stands.
                                    if (new File(attachment.getAttachmentUrl()).isFile()) {
                                        RPUploadImage rpUploadImage = ApiClient.getInstance().uploadImage(RQUploadImage.build(UserInfoData.getInstance().getUserName(),
                                                "exam"), new File(attachment.getAttachmentUrl()));
                                        if (rpUploadImage != null) {
                                            // The attachment's URL is replaced in place, so the
                                            // answer list built below carries the uploaded
                                            // address.
                                            attachment.setAttachmentUrl(rpUploadImage.getRelFileUrl());
                                        } else {
                                            // The failure UI is posted to the handler's thread
                                            // because this runs on the worker. Returning here
                                            // means the handler is never sent its message, so
                                            // nothing is submitted.
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideLoading();
                                                    XBToastUtil.showToast(getActivity(), R.string.uploading_failed);
                                                }
                                            });
                                            return;
                                        }
                                    }
                                }
                            }
                            examAnswer.setAttachmentList(practice.getAnswerAttachments());
                        } else {
                            if (practice.getAnswerSheet() != null) {
                                examAnswer.setAnswer(practice.getAnswerSheet().getAnswer());
                            }
                        }
                        answers.add(examAnswer);
                    }
                    // Sent only after every question has an entry, so the handler always sees a
                    // complete answer list.
                    handler.sendEmptyMessage(0);

                }
            }
        }).start();

    }

    /**
     * Fills the grid from the loaded list and passes position 0 to setPos. With no items the whole
     * card panel is hidden and no adapter is attached.
     */
    public void initAdapter() {
        singleSelAdapter = new ExamAnswerAdapter(getActivity());
        singleSelAdapter.setList(list);
        if (singleSelAdapter.getHYItemCount() == 0) {
            rl_singe_sel.setVisibility(View.GONE);
        } else {
            int num = 0;
            singleSelAdapter.setPos(num);
            rv_singe_sel.setAdapter(singleSelAdapter);
        }
    }

    /**
     * Returns the questions whose test type equals type, in list order. It needs list to be loaded
     * and every question to have a non-null type.
     */
    public ArrayList<Practice> getAnswerType(String type) {
        ArrayList<Practice> practiceArrayList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Practice practice = list.get(i);
            if (practice.getTestType().equals(type)) {
                practiceArrayList.add(practice);
            }
        }
        return practiceArrayList;
    }

    /**
     * An ongoing exam sends a heartbeat, and its reply starts the clock; a complete exam shows the
     * score. Any other status leaves the clock text unchanged.
     */
    public void initClock(RPExamDetail rpExamDetail) {
        switch (rpExamDetail.getExam().getExamStatus()) {
            case "ONGOING":
                ApiClient.getInstance().heartService(RQHeartService.build(examId, UserInfoData.getInstance().getUserName()));
                break;
            case "COMPLETE":
                tv_clock.setText(getString(R.string.score) + rpExamDetail.getExamScore());
                break;
        }
    }

    /**
     * 当前页
     *
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
        // Converts the 0-based position to a 1-based counter; position 2 of 5 questions shows
        // "3/5".
        btn_num.setText(position + 1 + "/" + list.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Creates the timer only once, so later heartbeats just update the times it reads. 2000 *
     * 1000000 is 2,000,000,000 ms, still inside int range, which makes it a one-second ticker for
     * about 23 days; onTick decides when to stop.
     */
    public void startTimeCount() {
        if (timeCount == null) {
            timeCount = new TimeCount(2000 * 1000000, 1000);
            timeCount.start();
        }
    }

    class TimeCount extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Remaining time is testDate + examLength * 60000 - serverTime. With a 30-minute exam and
         * serverTime one second before the end, 1000 ms remain and the clock shows; on the next
         * tick it reaches 0 and the timer is cancelled.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            serverTime += 1000;
            time++;
            if ((testDate + examLength * 1000 * 60 - serverTime) <= 0) {
                timeCount.cancel();
            } else {
                String downTime = XBTimeUtil.getDifferenceMinute(serverTime, testDate + examLength * 1000 * 60);
                tv_clock.setText(downTime);
                if (time == 10) {
                    time = 0;
                    ApiClient.getInstance().heartService(RQHeartService.build(examId, UserInfoData.getInstance().getUserName()));
                }
            }
        }

        @Override
        public void onFinish() {
        }
    }


    /**
     * Re-syncs serverTime with the server clock, which corrects drift from the local one-second
     * steps.
     */
    @Subscribe
    public void heartService(RPHeartService rpHeartService) {
        if (rpHeartService.isSuccessFlg()) {
            serverTime = rpHeartService.getCurrentLongTime();
            testDate = rpHeartService.getExam().getTestLongTime();
            examLength = XBStringUtil.toLong(rpHeartService.getExam().getExamLength());
            startTimeCount();
        }
    }

    /**
     * A pass posts PassKnowledge for this keyPoint and closes the activity. A fail offers a retry
     * or leaves. A failed request only shows the server's message.
     */
    @Subscribe
    public void post(RPSubmitPractice rpSubmitPractice) {
        hideLoading();
        if (rpSubmitPractice.isSuccessFlg()) {
            if (rpSubmitPractice.isPassed()) {
                BusProvider.getInstance().post(PassKnowledge.build(keyPoint));
                XBToastUtil.showToast(getActivity(), getString(R.string.pass_test));
                getActivity().finish();
            } else {
                XBToastUtil.showPraticeDialog(getActivity(), new XBMaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(XBMaterialDialog dialog) {
                        super.onPositive(dialog);
                        dl_right.closeDrawer(Gravity.RIGHT);
                        // Clearing every answer sheet means the next submit sends only question
                        // ids unless the user answers again.
                        for (int i = 0; i < list.size(); i++) {
                            Practice practice = list.get(i);
                            practice.setAnswerSheet(null);
                        }
                        // The old pages leave the pager and the fragment manager first, or the
                        // new adapter would find them again by their tags and show them instead.
                        vp_content.setAdapter(null);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        for (Fragment fragment : fragments) {
                            transaction.remove(fragment);
                        }
                        transaction.commitNow();
                        fragments.clear();
                        for (int i = 0; i < list.size(); i++) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("pos", i);
                            bundle.putString("examStatus", "ONGOING");
                            fragments.add(ProblemFragment.newInstance(bundle));
                        }
                        initPageAdapter();
                        // Returns to the first question, and the emptied answer list is refilled
                        // on the next submit.
                        vp_content.setCurrentItem(0);
                        answers.clear();
                    }

                    @Override
                    public void onNegative(XBMaterialDialog dialog) {
                        super.onNegative(dialog);
                        getActivity().finish();
                    }
                });

            }
        } else {
            XBToastUtil.showToast(getActivity(), rpSubmitPractice.getErrMsg());
        }
    }

    /**
     * ViewPager clamps the index, so a next event on the last page stays there.
     */
    @Subscribe
    public void next(ExamPageNext examPageNext) {
        vp_content.setCurrentItem(vp_content.getCurrentItem() + 1);
    }

    /**
     * ViewPager clamps to 0, so a previous event on the first page does nothing.
     */
    @Subscribe
    public void before(ExamPageBefore examPageBefore) {
        vp_content.setCurrentItem(vp_content.getCurrentItem() - 1);
    }

    /**
     * Jumps to the question picked on the answer card and closes the drawer.
     */
    @Subscribe
    public void examNumber(ExamNumber examNumber) {
        vp_content.setCurrentItem(examNumber.getPosition());
        dl_right.closeDrawers();
    }

    /**
     * Needs singleSelAdapter, which only exists after a practice has loaded.
     */
    @Subscribe
    public void post(ExamOpenPost examOpenPost) {
        singleSelAdapter.notifyDataSetChanged();
        dl_right.openDrawer(Gravity.RIGHT);
    }

    /**
     * Hides the loading view for every error, but reports only failures of the practice and submit
     * requests.
     */
    @Subscribe
    public void handleError(com.cytebex.protocol.mode.common.Error error) {
        hideLoading();
        if (RQPractice.class.getSimpleName().equals(error.getClassName())) {
            requestError(error);
        }
        if (RQSubmitPractice.class.getSimpleName().equals(error.getClassName())) {
            requestError(error);
        }
    }

    /**
     * Cancelling stops ticks from writing to tv_clock and sending heartbeats after the fragment is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timeCount != null) {
            timeCount.cancel();
        }
    }


    /**
     * The bundle needs "name", "id" and "keyPoint", which onViewCreated reads.
     */
    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new PracticeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
