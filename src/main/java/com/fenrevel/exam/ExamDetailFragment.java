/*
 * Runs one exam screen. It requests the exam detail, and the reply builds the shared question
 * list, one pager page per question, an answer-card grid in a right-hand drawer, and either a
 * server-synced countdown or the score. Bus events from elsewhere (next, previous, jump to a
 * number, open the card) move the pager or toggle the drawer. A submit, confirmed by the user or
 * forced when the countdown runs out, gathers answers on a worker thread and uploads local
 * attachment files; then the handler sends the submit request, and a successful reply closes the
 * screen. A second ticker counts time spent here and reports it as a learning record in onDestroy.
 */
package com.fenrevel.exam;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.guokai.app.R;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.app.SDCardConstant;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYOnClick;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.dialog.XBMaterialDialog;
import com.fenrevel.core.util.XBDisplayUtil;
import com.fenrevel.core.util.XBFileUtil;
import com.fenrevel.core.util.XBPhotoUtil;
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
import com.cytebex.protocol.mode.common.Attachment;
import com.cytebex.protocol.mode.common.ExamAnswer;
import com.cytebex.protocol.mode.common.ExamQuestion;
import com.cytebex.protocol.mode.common.Practice;
import com.cytebex.protocol.mode.request.RQExamDetail;
import com.cytebex.protocol.mode.request.RQHeartService;
import com.cytebex.protocol.mode.request.RQLearnRecord;
import com.cytebex.protocol.mode.request.RQSubmitExam;
import com.cytebex.protocol.mode.request.RQUploadImage;
import com.cytebex.protocol.mode.response.RPExamDetail;
import com.cytebex.protocol.mode.response.RPHeartService;
import com.cytebex.protocol.mode.response.RPSubmitExam;
import com.cytebex.protocol.mode.response.RPUploadImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@HYLayout(R.layout.fragment_exam_detail_layout)
public class ExamDetailFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    @HYView(R.id.btn_num)
    Button btn_num;
    @HYView(R.id.iv_answer_card)
    XBTextView iv_answer_card;
    @HYView(R.id.vp_content)
    ViewPager vp_content;
    @HYView(R.id.btn_post)
    Button btn_post;
    List<Fragment> fragments = new ArrayList<>();
    /**
     * Static, so the question list is held at class level rather than per instance; each
     * ProblemFragment page is handed only its index into it, and submitNoBase64 reads every item's
     * answer sheet and attachments from here.
     */
    static ArrayList<Practice> list;
    @HYView(R.id.rv_singe_sel)
    RecyclerView rv_singe_sel;
    ExamAnswerAdapter singleSelAdapter;
    @HYView(R.id.dl_right)
    DrawerLayout dl_right;
    @HYView(R.id.rl_singe_sel)
    RelativeLayout rl_singe_sel;
    String name;
    String examId;
    /**
     * Server clock in milliseconds, set by each heartbeat reply and advanced by 1000 on every
     * countdown tick in between; testDate is the exam start in milliseconds and examLength is in
     * minutes.
     */
    long serverTime;
    long testDate;
    long examLength;
    TimeCount timeCount;
    String actionType;
    @HYView(R.id.tv_clock)
    TextView tv_clock;
    ArrayList<ExamAnswer> answers = new ArrayList<>();
    String examType;
    static String examStatus;
    /**
     * Countdown ticks since the last heartbeat request; TimeCount resets it at 600.
     */
    int time;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A non-null "actionType" argument is what turns on learning-time tracking further down.
        name = getArguments().getString("name");
        examId = getArguments().getString("id");
        actionType = getArguments().getString("actionType");
        vp_content.addOnPageChangeListener(this);
        showLoading();
        // The reply arrives later through getExamDetail or handleError, and both of them hide the
        // loading indicator shown just before.
        ApiClient.getInstance().examDetail(RQExamDetail.build(examId, UserInfoData.getInstance().getUserName()));
        iv_answer_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the card drawer; on opening it redraws the grid from the current list
                // contents first.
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
        if (actionType != null) {
            startLearnTimeCount();
        }
        initRecycleView();
    }

    public void initRecycleView() {
        // The answer card is a four-column grid.
        XBGridLayoutManager gridLayoutManager = new XBGridLayoutManager(getActivity(), 4);
        rv_singe_sel.setNestedScrollingEnabled(false);
        rv_singe_sel.setLayoutManager(gridLayoutManager);
        rv_singe_sel.setHasFixedSize(true);
        rv_singe_sel.addItemDecoration(new DividerItemDecoration(getActivity(),
                1, XBDisplayUtil.dp2Px(getActivity(), 10), Color.parseColor("#ffffff")));
    }

    @Subscribe
    public void getExamDetail(RPExamDetail rpExamDetail) {
        hideLoading();
        // On failure the error is toasted and the host activity finished, so the screen never
        // stays open without a question list.
        if (rpExamDetail.isSuccessFlg()) {
            examType = rpExamDetail.getExam().getExamType();
            examStatus = rpExamDetail.getExam().getExamStatus();
            btn_post.setVisibility(View.VISIBLE);
            // A COMPLETE exam is shown for review only: the submit button is hidden and the list
            // is rebuilt from the server's tests.
            if ("COMPLETE".equals(rpExamDetail.getExam().getExamStatus())) {
                btn_post.setVisibility(View.GONE);
                list = new ArrayList<>();
                for (ExamQuestion examQuestion : rpExamDetail.getTests()) {
                    for (Practice p : examQuestion.getQuestionList()) {
                        list.add(p);
                        ExamAnswer examAnswer = new ExamAnswer();
                        examAnswer.setQuestionId(p.getQuestionId());
                    }
                }
            } else if (XBFileUtil.isFileExists(SDCardConstant.JSON.getAbsolutePath() + File.separator +
                    UserInfoData.getInstance().getUserName() + File.separator + examId) && !rpExamDetail.isSubmitted()) {
                // Restore locally saved answers for an exam that has not been submitted yet
                String data = XBStringUtil.readData(new File(SDCardConstant.JSON.getAbsolutePath() + File.separator +
                        UserInfoData.getInstance().getUserName() + File.separator + examId));
                Gson gson = new Gson();
                // The saved JSON replaces the server's questions wholesale, so the pages show what
                // was stored on this device; the TypeToken lets Gson build an ArrayList of
                // Practice.
                list = gson.fromJson(data, new TypeToken<ArrayList<Practice>>() {
                }.getType());
            } else {
                // Otherwise the tests are flattened in order, each test's questions in turn, so
                // sections of 3 and 4 questions give list indices 0 to 6.
                list = new ArrayList<>();
                for (ExamQuestion examQuestion : rpExamDetail.getTests()) {
                    for (Practice p : examQuestion.getQuestionList()) {
                        list.add(p);
                        ExamAnswer examAnswer = new ExamAnswer();
                        examAnswer.setQuestionId(p.getQuestionId());
                    }
                }
            }
            // One page per question, each given its index as "pos" plus the exam status; a list of
            // 7 yields pages with pos 0 to 6.
            for (int i = 0; i < list.size(); i++) {
                Bundle bundle = new Bundle();
                bundle.putInt("pos", i);
                bundle.putString("examStatus", rpExamDetail.getExam().getExamStatus());
                fragments.add(ProblemFragment.newInstance(bundle));
            }
            // The counter starts on the first page; onPageSelected keeps it current.
            btn_num.setText("1" + "/" + list.size());
            initAdapter();
            FragmentPagerAdapter adapter = new FragmentPagerAdapter(getFragmentManager()) {
                @Override
                public int getCount() {
                    return fragments.size();
                }

                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }
            };
            vp_content.setAdapter(adapter);
            // Keeps two pages on each side of the current one alive while paging.
            vp_content.setOffscreenPageLimit(2);
            // Starts the heartbeat that drives the countdown, or shows the score, according to the
            // exam status.
            initClock(rpExamDetail);
        } else {
            btn_post.setVisibility(View.GONE);
            XBToastUtil.showToast(getActivity(), rpExamDetail.getErrMsg());
            getActivity().finish();
        }
    }

    @HYOnClick({R.id.btn_post})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_post:
                // The submit only starts when the user confirms in the dialog.
                XBToastUtil.showTipDialog(getActivity(), getString(R.string.confirm_submit), new XBMaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(XBMaterialDialog dialog) {
                        super.onPositive(dialog);
                        submitNoBase64();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void submitNoBase64() {
        showLoading();
        // Runs on a worker thread because uploadImage is called synchronously here and returns its
        // reply directly.
        new Thread() {
            @Override
            public void run() {
                if (list != null) {
                    // Cleared first so a second submit, such as one after a failed reply, does not
                    // send answers twice.
                    answers.clear();
                    for (int i = 0; i < list.size(); i++) {
                        Practice practice = list.get(i);
                        ExamAnswer examAnswer = new ExamAnswer();
                        examAnswer.setQuestionId(practice.getQuestionId());
                        // Both subjective types send text plus attachments; every other type sends
                        // only its chosen answer. A null sheet or attachment list leaves that
                        // field unset, so an unanswered question still goes out with just its id.
                        if ("SUBJECTIVE".equals(practice.getTestType()) || "ASGN_SUBJECTIVE".equals(practice.getTestType())) {
                            if (practice.getAnswerSheet()!=null) {
                                examAnswer.setAnswerTxt(practice.getAnswerSheet().getAnswerTxt());
                            }
                            if (practice.getAnswerAttachments()!=null) {
                                for (Attachment attachment : practice.getAnswerAttachments()) {
                                    // Files on this device are uploaded first and replaced by their remote URL
                                    if (new File(attachment.getAttachmentUrl()).isFile()) {
                                        try {
                                            // On success the attachment in the shared list is
                                            // rewritten to the uploaded file URL. A failed upload
                                            // (a null reply) stops the submit and says so, so no
                                            // path on this device is sent.
                                            RPUploadImage rpUploadImage = ApiClient.getInstance().uploadImage(RQUploadImage.build(UserInfoData.getInstance().getUserName(),
                                                    "exam"), new File(attachment.getAttachmentUrl()));
                                            attachment.setAttachmentUrl(rpUploadImage.getRelFileUrl());
                                        } catch (Exception e) {
                                            // The failure feedback is posted to the handler
                                            // because this code runs on the worker thread; the
                                            // return then drops the whole submit, and the answers
                                            // built so far are not sent.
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
                            // This is the same list just rewritten in place, so uploaded files
                            // carry their remote URLs here.
                            examAnswer.setAttachmentList(practice.getAnswerAttachments());
                        } else {
                            if (practice.getAnswerSheet() != null && practice.getAnswerSheet().getAnswer() != null) {
                                examAnswer.setAnswer(practice.getAnswerSheet().getAnswer());
                            }
                        }
                        answers.add(examAnswer);
                    }
                    // Passes control to the handler, which sends the submit request on its own
                    // thread; the message's what value is not inspected.
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    @Deprecated
    private void submit() {
        // An alternative path that builds answers inside a runnable on the handler's thread and
        // embeds a subjective picture as a Base64 thumbnail scaled to 1280 by 720, where
        // submitNoBase64 uploads files instead.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (list != null) {
                    showLoading();
                    for (int i = 0; i < list.size(); i++) {
                        Practice practice = list.get(i);
                        ExamAnswer examAnswer = new ExamAnswer();
                        examAnswer.setQuestionId(practice.getQuestionId());
                        if ("SUBJECTIVE".equals(practice.getTestType())) {
                            examAnswer.setAnswerTxt(practice.getAnswerSheet().getAnswerTxt());
                            if (!TextUtils.isEmpty(practice.getAnswerSheet().getPicture())) {
                                Bitmap bmp = XBPhotoUtil.getImageThumbnail(practice.getAnswerSheet().getPicture(), 1280, 720);
                                examAnswer.setPicture(XBPhotoUtil.bitmapToBase64(bmp));
                            }
                        } else {
                            examAnswer.setAnswer(practice.getAnswerSheet().getAnswer());
                        }
                        answers.add(examAnswer);
                    }
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    public void initAdapter() {
        // Position 0 is passed to the adapter as its starting position.
        int num = 0;
        singleSelAdapter = new ExamAnswerAdapter(getActivity());
        singleSelAdapter.setList(list);
        // With no items the whole card area is hidden and no adapter is attached.
        if (singleSelAdapter.getHYItemCount() == 0) {
            rl_singe_sel.setVisibility(View.GONE);
        } else {
            singleSelAdapter.setPos(num);
            rv_singe_sel.setAdapter(singleSelAdapter);
        }
    }

    /**
     * Returns the practices whose test type equals the given type exactly, in list order.
     */
    public ArrayList<Practice> getAnswerType(String type) {
        ArrayList<Practice> practiceArrayList = new ArrayList<Practice>();
        for (int i = 0; i < list.size(); i++) {
            Practice practice = list.get(i);
            if (practice.getTestType().equals(type)) {
                practiceArrayList.add(practice);
            }
        }
        return practiceArrayList;
    }

    /**
     * Collects every practice of either subjective type, SUBJECTIVE or ASGN_SUBJECTIVE, in list
     * order.
     */
    public ArrayList<Practice> getSubjectAnswerType(String type) {
        ArrayList<Practice> practiceArrayList = new ArrayList<Practice>();
        for (int i = 0; i < list.size(); i++) {
            Practice practice = list.get(i);
            if (practice.getTestType().equals("ASGN_SUBJECTIVE") || practice.getTestType().equals("SUBJECTIVE")) {
                practiceArrayList.add(practice);
            }
        }
        return practiceArrayList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The pager position is zero-based, so position 2 of 10 shows "3/10".
        btn_num.setText(position + 1 + "/" + list.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void initClock(RPExamDetail rpExamDetail) {
        // Only ONGOING and COMPLETE act here. ONGOING sends a heartbeat whose reply supplies the
        // times and starts the countdown; any other status leaves the clock untouched.
        switch (rpExamDetail.getExam().getExamStatus()) {
            case "ONGOING":
                ApiClient.getInstance().heartService(RQHeartService.build(examId, UserInfoData.getInstance().getUserName()));
                break;
            case "COMPLETE":
                tv_clock.setText(getString(R.string.score) + rpExamDetail.getExamScore());
                break;
        }
    }

    public void startLearnTimeCount() {
        if (learnTimeCount == null) {
            // A 2,000,000,000 ms window with a 1000 ms interval makes this a plain one-second
            // ticker lasting about 23 days, and onFinish does nothing. The null check keeps the
            // first timer on repeated calls.
            learnTimeCount = new LearnTimeCount(2000000000, 1000);
            learnTimeCount.start();
        }
    }

    public void startTimeCount() {
        if (timeCount == null) {
            // Heartbeat replies every 600 ticks call this again, but the existing timer is kept;
            // only the fields it reads are refreshed.
            timeCount = new TimeCount(2000000000, 1000);
            timeCount.start();
        }
    }

    @Subscribe
    public void heartService(RPHeartService rpHeartService) {
        if (rpHeartService.isSuccessFlg()) {
            // Each successful heartbeat overwrites the local clock with server time, which
            // corrects drift from the per-tick increments.
            serverTime = rpHeartService.getCurrentLongTime();
            testDate = rpHeartService.getExam().getTestLongTime();
            examLength = XBStringUtil.toLong(rpHeartService.getExam().getExamLength());
            startTimeCount();
        }
    }

    @Subscribe
    public void post(RPSubmitExam protocol) {
        hideLoading();
        if (protocol.isSuccessFlg()) {
            // Success closes the host activity; on failure the screen and its answers stay, so the
            // user can submit again.
            getActivity().finish();
            XBToastUtil.showToast(getActivity(), R.string.post_success);
        } else {
            XBToastUtil.showToast(getActivity(), protocol.getErrMsg());
        }
    }

    @Subscribe
    public void next(ExamPageNext examPageNext) {
        // ViewPager clamps out-of-range indices, so next on the last page and before on the first
        // page leave the page unchanged.
        vp_content.setCurrentItem(vp_content.getCurrentItem() + 1);
    }

    @Subscribe
    public void before(ExamPageBefore examPageBefore) {
        vp_content.setCurrentItem(vp_content.getCurrentItem() - 1);

    }

    @Subscribe
    public void examNumber(ExamNumber examNumber) {
        // A jump from the answer card uses the list index directly as the page position, then
        // closes the drawer.
        vp_content.setCurrentItem(examNumber.getPosition());
        dl_right.closeDrawers();
    }

    @Subscribe
    public void post(ExamOpenPost examOpenPost) {
        // Redraws the card before opening it, as the card button does.
        singleSelAdapter.notifyDataSetChanged();
        dl_right.openDrawer(Gravity.RIGHT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The exam countdown is stopped. The learning ticks, about one per second, are reported
        // with actionType and the course id before the learning timer is cancelled.
        if (timeCount != null) {
            timeCount.cancel();
        }
        if (learnTimeCount != null) {
            ApiClient.getInstance().postLearnRecord(RQLearnRecord.build(UserInfoData.getInstance().getUserName(),
                    actionType, UserInfoData.getInstance().getCourseId(), null, learnTimeCount.time));
            learnTimeCount.cancel();
        }
    }

    /**
     * Each tick advances the local server clock by 1000 and compares it with the end time testDate
     * + examLength × 60000. With testDate 1,000,000 and examLength 30 the end is 2,800,000; at
     * serverTime 2,799,000 one second remains, and the next tick brings the difference to 0. The
     * timer then cancels, shows a toast and submits without the confirmation dialog.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            serverTime = serverTime + 1000;
            time++;
            if (testDate + examLength * 60000 - serverTime <= 0) {
                timeCount.cancel();
                XBToastUtil.showToast(getActivity(), R.string.finish);
                submitNoBase64();
            } else {
                String downTime = XBTimeUtil.getDifference(getActivity(), serverTime, testDate + examLength * 60000);
                tv_clock.setText(downTime);
                // Re-sync with the server every 600 ticks
                if (time == 600) {
                    // Resetting makes the next heartbeat go out after another 600 ticks; its reply
                    // replaces serverTime, testDate and examLength.
                    time = 0;
                    ApiClient.getInstance().heartService(RQHeartService.build(examId, UserInfoData.getInstance().getUserName()));
                }
            }
        }

        @Override
        public void onFinish() {

        }
    }

    LearnTimeCount learnTimeCount;

    class LearnTimeCount extends CountDownTimer {
        /**
         * Ticks counted since the timer started; onDestroy sends this value as the learning time.
         */
        public int time;

        public LearnTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            time++;
        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Built with no explicit looper, so it uses the looper of the thread that constructs the
     * fragment. The submit message and the runnables posted from the worker thread all run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showNavigationIcon();
            ApiClient.getInstance().submitExam(RQSubmitExam.build(examId, UserInfoData.getInstance().getUserName(), answers));
        }
    };

    /**
     * Callers pass the "name", "id" and "actionType" arguments that onViewCreated reads.
     */
    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new ExamDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Subscribe
    public void handleError(com.cytebex.protocol.mode.common.Error error) {
        hideLoading();
        if (error.getClassName().equals(RPExamDetail.class.getSimpleName())) {
            requestError(error);
        }
        if (error.getClassName().equals(RPSubmitExam.class.getSimpleName())) {
            requestError(error);
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

}
