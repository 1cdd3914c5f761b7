/*
 * Shows one exam question and writes the student's answer into a Practice taken from
 * ExamDetailFragment.list at the "pos" argument. Choice and yes/no questions rebuild their
 * checkbox rows on each resume and store the chosen codes in the practice's AnswerSheet.
 * Subjective questions take typed text plus attachments from three sources: the camera crop flow,
 * files picked in FileActivity that come back as ExamAttachment events, and a hold-to-record voice
 * popup. Attachment paths sit in two parallel collections, the adapter's string list and a Vector
 * shared with the practice, and the two must stay index-aligned. When examStatus is "COMPLETE" the
 * page is read-only and shows the key or score, and page moves and submission are requested by
 * posting bus events.
 */
package com.fenrevel.exam;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.guokai.app.R;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.app.SDCardConstant;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYOnClick;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.crop.CropHandler;
import com.fenrevel.core.crop.CropHelper;
import com.fenrevel.core.crop.CropParams;
import com.fenrevel.core.dialog.XBImageDialog;
import com.fenrevel.core.dialog.XBMaterialDialog;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.util.XBDisplayUtil;
import com.fenrevel.core.util.XBDownloadUtil;
import com.fenrevel.core.util.XBFileUtil;
import com.fenrevel.core.util.XBIntentUtil;
import com.fenrevel.core.util.XBMediaPlay;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.util.XBUtil;
import com.fenrevel.exam.adapter.AddAdapter;
import com.fenrevel.file.FileActivity;
import com.fenrevel.read.ReadActivity;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.event.ExamAttachment;
import com.cytebex.protocol.event.ExamOpenPost;
import com.cytebex.protocol.event.ExamPageBefore;
import com.cytebex.protocol.event.ExamPageNext;
import com.cytebex.protocol.mode.common.AnswerSheet;
import com.cytebex.protocol.mode.common.Attachment;
import com.cytebex.protocol.mode.common.Option;
import com.cytebex.protocol.mode.common.Practice;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Implements CropHandler so the camera-and-crop helper can start activities through this fragment
 * and hand the cropped photo back to it. Each field marked HYView names its view id in the layout
 * given by HYLayout.
 */
@HYLayout(R.layout.fragment_problem_layout)
public class ProblemFragment extends BaseFragment implements CropHandler {
    private final static int SELECT_CAMERA = 1;
    private final static int PHOTO_REQUEST_CUT = 2;
    private static final int RESULT_OK = -1;
    /**
     * Set by the press that starts a recording; the move and release handling below act only while
     * it is true.
     */
    private boolean isBeginRecordVoice;

    @HYView(R.id.ll_question)
    LinearLayout ll_question;
    @HYView(R.id.tv_content)
    TextView tv_content;
    @HYView(R.id.et_answer)
    EditText et_answer;
    @HYView(R.id.wb_content)
    WebView wb_content;
    @HYView(R.id.btn_before)
    Button btn_before;
    @HYView(R.id.btn_next)
    Button btn_next;
    @HYView(R.id.btn_tip)
    TextView btn_tip;
    @HYView(R.id.btn_tip_answer)
    TextView btn_tip_answer;
    @HYView(R.id.rl_answer_tip)
    RelativeLayout rl_answer_tip;
    @HYView(R.id.rl_right_answer)
    RelativeLayout rl_right_answer;
    @HYView(R.id.btn_right_answer)
    TextView btn_right_answer;
    @HYView(R.id.rv_list)
    RecyclerView rv_list;
    @HYView(R.id.tv_camera)
    XBTextView tv_camera;
    @HYView(R.id.tv_attachment)
    XBTextView tv_attachment;
    @HYView(R.id.tv_media)
    XBTextView tv_media;
    @HYView(R.id.rl_voice_popup)
    RelativeLayout rl_voice_popup;
    @HYView(R.id.iv_voice_animate)
    ImageView iv_voice_animate;
    @HYView(R.id.iv_voice_cancel)
    ImageView iv_voice_cancel;
    @HYView(R.id.tv_voice_lable)
    TextView tv_voice_lable;
    @HYView(R.id.tv_voice_continue_time)
    TextView tv_voice_continue_time;
    @HYView(R.id.ll_attachment)
    LinearLayout ll_attachment;
    @HYView(R.id.attachment_line)
    View attachment_line;

    LinearLayoutManager linearLayoutManager;
    AddAdapter addAdapter;
    CropParams mCropParams;

    /**
     * Attachment paths shown by addAdapter, index-aligned with attachmentList, so a confirmed
     * long-press delete at position p removes the same entry from both.
     */
    List<String> list = new ArrayList<String>();

    /**
     * The question on this page, assigned in initAnswer and null until then; the click, watcher
     * and bus handlers all read it.
     */
    Practice practice;
    /**
     * Zero-based index into ExamDetailFragment.list; the question number shown to the user is pos
     * + 1.
     */
    int pos;
    /**
     * Compared with "COMPLETE" to switch the page into read-only review.
     */
    String examStatus;
    /**
     * The recording popup; showPopwindow builds a new one whenever this is null or not showing.
     */
    PopupWindow window;
    String imagePath;
    /**
     * After initAnswer this is the same Vector object as the practice's answer attachments, so
     * addFile writes straight into the practice.
     */
    Vector<Attachment> attachmentList = new Vector<>();
    private boolean isToNextAuto;
    /**
     * Whole seconds recorded so far, counted by mUpdateTimeTask and reset to 0 when a recording
     * starts.
     */
    private int costsTime = 0;
    /**
     * Path of the current recording, set anew by each callSystemRecord and read by stopRecord and
     * deleteRecordFile.
     */
    private String mVoicePath = "";
    // The answer's watcher, replaced on each resume so only one runs per keystroke.
    private TextWatcher answerWatcher;

    /**
     * Reposts itself every 300 ms to refresh the level icon; stopRecord removes it, so it only
     * runs between start and stop.
     */
    private Runnable mVoiceTask = new Runnable() {
        @Override
        public void run() {
            updateVoiceAnimate();
            handler.postDelayed(mVoiceTask, 300);
        }
    };

    /**
     * Ticks once a second while recording. At 60 ticks it stops and keeps the recording, and sets
     * isToNextAuto. That flag makes the later finger-up ignore the press, so a capped recording is
     * neither cancelled nor stopped twice. The next press clears it, since the popup that the cap
     * dismisses may never get that finger-up.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (costsTime >= 60) {
                isToNextAuto = true;
                stopRecord(false);
            } else {
                costsTime++;
                tv_voice_continue_time.setText(costsTime
                        + getResources().getString(R.string.xb_yh));
                handler.postDelayed(mUpdateTimeTask, 1000);
            }
        }
    };

    /**
     * Bound to the Looper of the thread that creates the fragment. Any message re-renders
     * tv_content as the question number plus content, e.g. pos 2 gives "3." followed by the
     * content, with images supplied by TextViewImageGetter.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            tv_content.setText(Html.fromHtml(String.valueOf(pos + 1) + "." + practice.getContent(), new TextViewImageGetter(), null));
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Reads the arguments set through newInstance; init must run before initAnswer, because
        // initAnswer notifies addAdapter, which init creates.
        super.onViewCreated(view, savedInstanceState);
        pos = getArguments().getInt("pos");
        examStatus = getArguments().getString("examStatus");
        init();
        initAnswer();
    }

    /**
     * Sets up the horizontal attachment strip and wires the media button to open the recording
     * popup.
     */
    public void init() {
        mCropParams = new CropParams(getActivity());
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_list.setLayoutManager(linearLayoutManager);
        // Each bound item gets a long-press listener that asks for confirmation before deleting
        // that attachment.
        addAdapter = new AddAdapter(getActivity()) {
            @Override
            public void onHYBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onHYBindViewHolder(holder, position);
                AddAdapter.AddHolder addHolder = (AddAdapter.AddHolder) holder;
                addHolder.iv_add.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The item position, read from the pressed view's tag, is captured before
                        // the dialog opens, so the confirmed delete removes that index.
                        final int p = (int) v.getTag();
                        XBToastUtil.showYesOrNoDialog(mContext, getString(R.string.want_to_delete), new XBMaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(XBMaterialDialog dialog) {
                                super.onPositive(dialog);
                                // Removing the same index from the path list and from the
                                // practice's attachment Vector keeps the two aligned; after
                                // initAnswer that Vector is attachmentList itself.
                                list.remove(p);
                                practice.getAnswerAttachments().remove(p);
                                notifyDataSetChanged();
                            }
                        });
                        return false;
                    }
                });
            }
        };
        addAdapter.setList(list);
        rv_list.setAdapter(addAdapter);
        tv_media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopwindow();
            }
        });
    }

    //显示popupWindow
    private void showPopwindow() {
        // A repeat tap while the popup is on screen does nothing; otherwise a fresh popup and
        // touch listener are built.
        if (window == null || !window.isShowing()) {
            View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwindow_media_layout, null);
            ImageButton btn_media = (ImageButton) view.findViewById(R.id.btn_media);
            btn_media.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Hold-to-record gesture. Pressing starts recording. Dragging off the button
                    // shows the cancel state. Releasing, or a gesture the system cancels, keeps the
                    // clip, drops it, or treats it as too short. x and y are relative to the
                    // button, so a negative value means the finger is above or to the left of it.
                    boolean flag = false;
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Clearing isToNextAuto here drops a cap flag left by a recording
                            // whose release never arrived.
                            isBeginRecordVoice = true;
                            isToNextAuto = false;
                            callSystemRecord();
                            rl_voice_popup.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (isBeginRecordVoice) {
                                if (x >= 0 && y >= 0) {
                                    if (iv_voice_cancel.getVisibility() == View.VISIBLE) {
                                        iv_voice_cancel.setVisibility(View.GONE);
                                        iv_voice_animate.setVisibility(View.VISIBLE);
                                        tv_voice_lable.setText(getString(R.string.please_talk));
                                    }
                                    // The popup can be hidden while the finger is still down, when
                                    // the 60-second cap has fired; it then stays hidden, and
                                    // otherwise it is shown again.
                                    if (rl_voice_popup.getVisibility() != View.VISIBLE) {
                                        if (isToNextAuto) {
                                            rl_voice_popup.setVisibility(View.GONE);
                                        } else {
                                            rl_voice_popup.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    if (iv_voice_cancel.getVisibility() == View.GONE) {
                                        iv_voice_cancel.setVisibility(View.VISIBLE);
                                        iv_voice_animate.setVisibility(View.GONE);
                                        tv_voice_lable.setText(getString(R.string.cancel_talk));
                                    }
                                }
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            rl_voice_popup.setVisibility(View.GONE);
                            // A capped recording was already stopped and kept by mUpdateTimeTask,
                            // so this release only clears the flag.
                            if (isToNextAuto) {
                                isToNextAuto = false;
                                break;
                            }
                            if (isBeginRecordVoice) {
                                // Under one counted second the clock never ticked, so the clip is
                                // stopped as cancelled and the event is reported consumed.
                                // Released after 0.8 s: costsTime is 0, stopRecord(true) runs and
                                // onTouch returns true.
                                if (costsTime < 1) {
                                    flag = true;
                                    stopRecord(true);
                                    break;
                                }
                                // Releasing over the button keeps the clip. Releasing outside it,
                                // e.g. at y = -40 after dragging up, stops as cancelled, resets
                                // the count and deletes the file.
                                if (x >= 0 && y >= 0) {
                                    stopRecord(false);
                                } else {
                                    stopRecord(true);
                                    costsTime = 0;
                                    deleteRecordFile();
                                }
                            }
                            break;
                    }
                    // True only for the too-short release; every other event returns false.
                    return flag;
                }
            });
            // Full-width, content-height popup shown at the bottom of btn_next's window.
            window = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // 需要设置一下此参数，点击外边可消失
            window.setFocusable(true);
            // 设置背景透明
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            window.setBackgroundDrawable(dw);
            // 设置popWindow弹出窗体的动画效果
            window.setAnimationStyle(R.style.mypopwindow_anim_style);
            window.showAtLocation(btn_next, Gravity.BOTTOM, 0, 0);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
    }

    /**
     * Links this page to its Practice, shares its attachment storage, makes sure an AnswerSheet
     * exists and sets the navigation and review state.
     */
    public void initAnswer() {
        // With no shared list there is no practice, and practice stays null.
        if (ExamDetailFragment.list == null) return;
        practice = ExamDetailFragment.list.get(pos);
        // Holds the shared list's lock while the practice's attachment Vector is read or replaced.
        synchronized (ExamDetailFragment.list) {
            if (practice.getAnswerAttachments() != null) {
                // Adopts the practice's Vector and rebuilds the path list from it, so earlier
                // attachments reappear when the page is recreated.
                attachmentList = practice.getAnswerAttachments();
                list.clear();
                for (Attachment attachment : practice.getAnswerAttachments()) {
                    list.add(attachment.getAttachmentUrl());
                    addAdapter.notifyDataSetChanged();
                }
            } else {
                // A practice with no attachments is given this fragment's Vector, so later addFile
                // calls fill the practice.
                practice.setAnswerAttachments(attachmentList);
            }
        }
        // Every later answer handler writes into the sheet without a null check, so one is created
        // here if missing.
        if (practice.getAnswerSheet() == null) {
            practice.setAnswerSheet(AnswerSheet.build());
        }
        if (pos == 0) {
            btn_before.setVisibility(View.GONE);
        }
        // On the last question btn_next reads as submit, matching onClick, which posts
        // ExamOpenPost for that same index.
        if (pos == ExamDetailFragment.list.size() - 1) {
            btn_next.setText(getString(R.string.post_exam));
        }
        // Review mode hides the input buttons and shows the answer panel; on the last page of a
        // completed exam nothing is left to submit, so btn_next is hidden.
        if ("COMPLETE".equals(examStatus)) {
            if (pos == ExamDetailFragment.list.size() - 1) {
                btn_next.setVisibility(View.GONE);
            }
            rl_answer_tip.setVisibility(View.VISIBLE);
            rl_right_answer.setVisibility(View.VISIBLE);
            tv_media.setVisibility(View.GONE);
            tv_camera.setVisibility(View.GONE);
            tv_attachment.setVisibility(View.GONE);
            switch (practice.getTestType()) {
                // Subjective questions have no fixed key: the panel shows the score, or the
                // make_exam text while the score is empty.
                case "SUBJECTIVE":
                case "ASGN_SUBJECTIVE":
                    if (TextUtils.isEmpty(practice.getAnswerSheet().getScore())) {
                        btn_right_answer.setText(getString(R.string.make_exam));
                    } else {
                        btn_right_answer.setText(getString(R.string.problem_score) + practice.getAnswerSheet().getScore());
                    }
                    break;
                default:
                    btn_right_answer.setText(getString(R.string.correct_answer) + practice.getAnswer());
                    // Each character of the key must appear somewhere in the student's answer. Key
                    // "AC" with answer "CA" finds both, so it is correct; answer "A" lacks 'C', so
                    // it is not. An empty key skips the loop and counts as correct.
                    if (practice.getAnswer() != null && practice.getAnswerSheet() != null) {
                        boolean isRight = true;
                        for (int i = 0; i < practice.getAnswer().length(); i++) {
                            String s = String.valueOf(practice.getAnswer().charAt(i));
                            if (practice.getAnswerSheet().getAnswer() == null || practice.getAnswerSheet().getAnswer().contains(s) == false) {
                                isRight = false;
                            }
                        }
                        // When the answer is not correct, an empty answer is reported as blank
                        // rather than incorrect.
                        if (isRight) {
                            btn_tip_answer.setText(getString(R.string.answer_correct));
                        } else {
                            //  空答案
                            if (practice.getAnswerSheet() != null && !TextUtils.isEmpty(practice.getAnswerSheet().getAnswer())) {
                                btn_tip_answer.setText(getString(R.string.answer_incorrect));
                            } else {
                                btn_tip_answer.setText(getString(R.string.blank_answer));
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Runs from onResume, so the question and its inputs are rebuilt whenever the page returns.
     * The content is loaded with its points in brackets: content "Q" worth 5 gives "Q(5" plus the
     * point text and ")". Test types outside the four cases set no tip and build no inputs.
     */
    public void addContent() {
        if (wb_content != null) {
            wb_content.getSettings().setJavaScriptEnabled(true);
            wb_content.loadDataWithBaseURL(null, practice.getContent() + "(" + practice.getPoints() + getString(R.string.point) + ")", "text/html", "utf-8", null);
        }
        switch (practice.getTestType()) {
            case "SINGLE_SEL":
                btn_tip.setText(getResources().getString(R.string.single_set));
                addSelect();
                break;
            case "MULT_SEL":
                btn_tip.setText(getResources().getString(R.string.mult_set));
                addSelect();
                break;
            case "YES_OR_NO":
                btn_tip.setText(getResources().getString(R.string.yes_or_no));
                addYesOrNo();
                break;
            case "SUBJECTIVE":
            case "ASGN_SUBJECTIVE":
                btn_tip.setText(getResources().getString(R.string.subjective));
                addSubjective();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        addContent();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds one row per option: a WebView showing the code, a dot and the content, and a checkbox
     * checked when the saved answer contains that code.
     */
    public void addSelect() {
        ll_question.removeAllViews();
        ArrayList<Option> list = practice.getOptionList();
        for (final Option option : list) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.relativelayout_single_checkbox_layout, null);
            WebView webView = (WebView) view.findViewById(R.id.webView);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_select);
            webView.loadDataWithBaseURL(null, option.getOptionCode() + "." + option.getContent(), "text/html", "utf-8", null);
            // A plain substring test: a saved answer "AC" checks rows A and C.
            if (practice.getAnswerSheet().getAnswer() != null && practice.getAnswerSheet().getAnswer().contains(option.getOptionCode())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            if ("COMPLETE".equals(examStatus)) {
                checkBox.setEnabled(false);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, XBDisplayUtil.dp2Px(getActivity(), 10), 0, 0);
            view.setLayoutParams(layoutParams);
            // The option code is stored as the tag and later appended to or removed from the
            // answer string.
            checkBox.setTag(option.getOptionCode());
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (practice.getTestType()) {
                        case "SINGLE_SEL":
                            final CheckBox checkBox1 = checkBox;
                            if (checkBox1.isChecked()) {
                                // Checking stores only this code; unchecking clears the answer to
                                // an empty string.
                                practice.getAnswerSheet().setAnswer(v.getTag().toString());
                            } else {
                                practice.getAnswerSheet().setAnswer("");
                            }
                            // Unchecks every other row, taking the checkbox as child 1 of each row
                            // layout, so at most one stays checked; this depends on the row layout
                            // placing the checkbox second.
                            for (int i = 0; i < ll_question.getChildCount(); i++) {
                                RelativeLayout rl = (RelativeLayout) ll_question.getChildAt(i);
                                CheckBox cb = (CheckBox) rl.getChildAt(1);
                                if (cb.getTag().equals(checkBox1.getTag())) {

                                } else {
                                    cb.setChecked(false);
                                }
                            }
                            break;
                        case "MULT_SEL":
                            CheckBox checkBox2 = (CheckBox) v;
                            // Multiple choice keeps a string of codes in click order: checking "A"
                            // then "C" gives "AC", then unchecking "A" gives "C". A code already
                            // present is not appended again.
                            String answerTag = practice.getAnswerSheet().getAnswer();
                            if (answerTag == null) {
                                answerTag = "";
                            }
                            if (checkBox2.isChecked()) {
                                if (answerTag.contains(checkBox2.getTag().toString()) == false) {
                                    answerTag += checkBox2.getTag().toString();
                                }
                            } else {
                                if (answerTag.contains(checkBox2.getTag().toString())) {
                                    answerTag = answerTag.replace(checkBox2.getTag().toString(), "");
                                }
                            }
                            practice.getAnswerSheet().setAnswer(answerTag);
                            break;
                    }
                }
            });
            ll_question.addView(view);
        }
    }

    /**
     * The two checkboxes are tagged with each other, so a click checks the pressed box and
     * unchecks its partner, acting as a two-button radio group.
     */
    public void addYesOrNo() {
        ll_question.removeAllViews();
        CheckBox yes = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.exam_checkbox_layout, null);
        CheckBox no = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.exam_checkbox_layout, null);
        yes.setText(getString(R.string.yes));
        LinearLayout.LayoutParams yes_layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XBDisplayUtil.dp2Px(getActivity(), 36));
        yes_layoutParams.setMargins(0, XBDisplayUtil.dp2Px(getActivity(), 10), 0, 0);
        yes.setLayoutParams(yes_layoutParams);
        yes.setTag(no);
        no.setTag(yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox c1 = (CheckBox) v.getTag();
                CheckBox c2 = (CheckBox) v;
                c1.setChecked(false);
                c2.setChecked(true);
                practice.getAnswerSheet().setAnswer("是");
            }
        });
        // Restores the saved choice: nothing is checked when the answer is empty, the yes box when
        // it contains the yes value, and the no box otherwise.
        if (practice.getAnswerSheet() == null || TextUtils.isEmpty(practice.getAnswerSheet().getAnswer())) {
            yes.setChecked(false);
            no.setChecked(false);
        } else {
            if (practice.getAnswerSheet().getAnswer().contains("是")) {
                yes.setChecked(true);
                no.setChecked(false);
            } else {
                yes.setChecked(false);
                no.setChecked(true);
            }
        }
        ll_question.addView(yes);
        no.setText(getString(R.string.no));
        LinearLayout.LayoutParams no_layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XBDisplayUtil.dp2Px(getActivity(), 36));
        no_layoutParams.setMargins(0, XBDisplayUtil.dp2Px(getActivity(), 10), 0, 0);
        no.setLayoutParams(no_layoutParams);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox c1 = (CheckBox) v.getTag();
                CheckBox c2 = (CheckBox) v;
                c1.setChecked(false);
                c2.setChecked(true);
                practice.getAnswerSheet().setAnswer("否");
            }
        });
        ll_question.addView(no);
        if ("COMPLETE".equals(examStatus)) {
            yes.setEnabled(false);
            no.setEnabled(false);
        }
    }

    /**
     * Shows the text box and attachment controls and binds them to the answer sheet.
     */
    public void addSubjective() {
        et_answer.setVisibility(View.VISIBLE);
        tv_camera.setVisibility(View.VISIBLE);
        tv_media.setVisibility(View.VISIBLE);
        rv_list.setVisibility(View.VISIBLE);
        ll_attachment.setVisibility(View.VISIBLE);
        if (practice.getAnswerSheet() != null) {
            et_answer.setText(practice.getAnswerSheet().getAnswerTxt());
            if (practice.getAnswerSheet().getPicture() != null) {
            }
        }
        et_answer.removeTextChangedListener(answerWatcher);
        et_answer.addTextChangedListener(answerWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Each edit copies the whole text into the sheet, so it always holds the
                    // latest input.
                    practice.getAnswerSheet().setAnswerTxt(s.toString());
                }
            }
        });
        // A completed exam takes no new attachments.
        if ("COMPLETE".equals(examStatus)) {
            et_answer.setFocusable(false);
            tv_camera.setVisibility(View.GONE);
            tv_media.setVisibility(View.GONE);
        }
        // Loads the sheet's saved attachments only while the adapter is empty, so returning to the
        // page does not add them twice; addFile also appends each one to attachmentList.
        if (practice.getAnswerSheet().getAttachmentList() != null && addAdapter != null && addAdapter.getHYItemCount() == 0) {
            for (Attachment attachment : practice.getAnswerSheet().getAttachmentList()) {
                addFile(attachment.getAttachmentUrl());
            }
            downloadAttachment(practice.getAnswerSheet().getAttachmentList());
        }
        // The question's own attachments are listed and fetched in the background; the container
        // is cleared first because this runs on every resume.
        if (practice.getAttachments().size() > 0) {
            ll_attachment.setVisibility(View.VISIBLE);
            attachment_line.setVisibility(View.VISIBLE);
            ll_attachment.removeAllViews();
            for (Attachment attachment : practice.getAttachments()) {
                addResource(attachment);
            }
            downloadAttachment(practice.getAttachments());
        }
    }

    /**
     * Downloads on one background thread, one file after another, saving each under
     * SDCardConstant.ATTACHMENT as XBUtil.md5 of the URL plus its extension. isAttachmentExisc and
     * getAttachmentAddress build the same name to find the cached copy. Types are matched with
     * contains on the whole URL, and a URL matching several extensions is fetched once per match.
     */
    public void downloadAttachment(final List<Attachment> list) {
        SDCardConstant.init();
        new Thread() {
            @Override
            public void run() {
                for (Attachment attachment : list) {
                    if (attachment.getAttachmentUrl().contains(".txt")) {
                        // 下载文本
                        XBDownloadUtil.downloadFile(attachment.getAttachmentUrl(),
                                SDCardConstant.ATTACHMENT.getAbsolutePath() + File.separator + XBUtil.md5(attachment.getAttachmentUrl()) + ".txt");
                    }

                    if (attachment.getAttachmentUrl().contains(".pdf")) {
                        // 下载PDF
                        XBDownloadUtil.downloadFile(attachment.getAttachmentUrl(),
                                SDCardConstant.ATTACHMENT.getAbsolutePath() + File.separator + XBUtil.md5(attachment.getAttachmentUrl()) + ".pdf");
                    }

                    if (attachment.getAttachmentUrl().contains(".mp4")) {
                        // 下载视频
                        XBDownloadUtil.downloadFile(attachment.getAttachmentUrl(),
                                SDCardConstant.ATTACHMENT.getAbsolutePath() + File.separator + XBUtil.md5(attachment.getAttachmentUrl()) + ".mp4");
                    }

                    if (attachment.getAttachmentUrl().contains(".mp3")) {
                        // 下载音频
                        if (attachment.getAttachmentUrl().startsWith("http")) {
                            XBDownloadUtil.downloadFile(attachment.getAttachmentUrl(),
                                    SDCardConstant.ATTACHMENT.getAbsolutePath() + File.separator + XBUtil.md5(attachment.getAttachmentUrl()) + ".mp3");
                        }
                    }

                    if (attachment.getAttachmentUrl().contains(".amr")) {
                        //  下载录音文件
                        if (attachment.getAttachmentUrl().startsWith("http")) {
                            XBDownloadUtil.downloadFile(attachment.getAttachmentUrl(),
                                    SDCardConstant.ATTACHMENT.getAbsolutePath() + File.separator + XBUtil.md5(attachment.getAttachmentUrl()) + ".amr");
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Adds a row with icon, name and formatted size for one attachment; the row's tag holds the
     * Attachment that the click handler reads back.
     */
    public void addResource(Attachment attachment) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_attachment_layout, null);
        XBTextView iv_resource = (XBTextView) view.findViewById(R.id.iv_resource);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_size = (TextView) view.findViewById(R.id.tv_size);
        view.setTag(attachment);
        // The icon checks run in order, so a later match overrides an earlier one; an unmatched
        // type keeps the layout's default icon.
        if (attachment.getAttachmentUrl().contains(".jpg") || attachment.getAttachmentUrl().contains(".png") || attachment.getAttachmentUrl().contains(".jpeg")) {
            iv_resource.setText(R.string.fa_image);
        }
        if (attachment.getAttachmentUrl().contains(".doc")) {
            iv_resource.setText(R.string.fa_wordpress);
        }
        if (attachment.getAttachmentUrl().contains(".docx")) {
            iv_resource.setText(R.string.fa_wordpress);
        }
        if (attachment.getAttachmentUrl().contains(".pdf")) {
            iv_resource.setText(R.string.fa_book);
        }
        if (attachment.getAttachmentUrl().contains(".ppt")) {
            iv_resource.setText(R.string.fa_wordpress);
        }
        if (attachment.getAttachmentUrl().contains(".mp4")) {
            iv_resource.setText(R.string.fa_youtube_play);
        }
        if (attachment.getAttachmentUrl().contains(".xls")) {
            iv_resource.setText(R.string.fa_wordpress);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Images open in a dialog, doc, docx, xls and ppt open in PreviewFragment with the
                // URL, and PDF and MP4 open only from the downloaded copy, otherwise a
                // now_to_download toast is shown.
                Attachment tagged = (Attachment) v.getTag();
                final String path = tagged.getAttachmentUrl();
                final String name = tagged.getAttachmentName();
                if (path.contains(".jpg") || path.contains(".png") || path.contains(".jpeg")) {
                    XBImageDialog xbImageDialog = new XBImageDialog(getActivity());
                    xbImageDialog.setUrl(path);
                    xbImageDialog.show();
                }
                // A ".docx" also contains ".doc"; it opens one preview, in the ".docx" branch.
                if (path.contains(".doc") && !path.contains(".docx")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", path);
                    add(getFragmentManager(), R.id.main_content, PreviewFragment.newInstance(bundle));
                }
                if (path.contains(".docx")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", path);
                    add(getFragmentManager(), R.id.main_content, PreviewFragment.newInstance(bundle));
                }
                if (path.contains(".xls")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", path);
                    add(getFragmentManager(), R.id.main_content, PreviewFragment.newInstance(bundle));
                }
                if (path.contains(".pdf")) {
                    if (isAttachmentExisc(path, ".pdf")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name", name);
                        bundle.putString("path", getAttachmentAddress(path, ".pdf"));
                        ReadActivity.launch(getActivity(), bundle);
                    } else {
                        XBToastUtil.showToast(getActivity(), getString(R.string.now_to_download));
                    }
                }
                if (path.contains(".ppt")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", path);
                    add(getFragmentManager(), R.id.main_content, PreviewFragment.newInstance(bundle));
                }
                if (path.contains(".mp4")) {
                    if (isAttachmentExisc(path, ".mp4")) {
                        XBIntentUtil.openMP4(getActivity(), getAttachmentAddress(path, ".mp4"));
                    } else {
                        XBToastUtil.showToast(getActivity(), getString(R.string.now_to_download));
                    }
                }
            }
        });
        tv_name.setText(attachment.getAttachmentName());
        tv_size.setText(XBStringUtil.formetFileSize(attachment.getAttachmentSize()));
        ll_attachment.addView(view);
    }

    /**
     * True when the cached copy exists at the path downloadAttachment writes, e.g. url u with
     * ".pdf" is looked up as ATTACHMENT, a separator, XBUtil.md5(u), then ".pdf".
     */
    public boolean isAttachmentExisc(String url, String type) {
        String path = SDCardConstant.ATTACHMENT.getAbsolutePath()
                + File.separator + XBUtil.md5(url) + type;
        return XBFileUtil.isFileExists(path);
    }

    public String getAttachmentAddress(String url, String type) {
        return SDCardConstant.ATTACHMENT.getAbsolutePath()
                + File.separator + XBUtil.md5(url) + type;
    }

    /**
     * Appends to both the display list and attachmentList to keep them index-aligned. The
     * Attachment gets a null first argument, the file name, the path and file.length(), which is 0
     * for a file that does not exist.
     */
    public void addFile(String path) {
        list.add(path);
        File file = new File(path);
        attachmentList.add(Attachment.build(null, file.getName(), path, file.length()));
        addAdapter.notifyDataSetChanged();
    }

    @HYOnClick({R.id.tv_attachment, R.id.tv_camera, R.id.btn_before, R.id.btn_next})
    public void onClick(View v) {
        // Serves the four views listed in HYOnClick.
        switch (v.getId()) {
            case R.id.tv_attachment:
                FileActivity.launch(getActivity(), practice.getQuestionId());
                break;
            case R.id.tv_camera:
                // Cropping is on and compression off; the photo returns through onActivityResult
                // to CropHelper.handleResult and then onPhotoCropped.
                mCropParams.enable = true;
                mCropParams.compress = false;
                final Intent intent = CropHelper.buildCameraIntent(mCropParams);
                startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
                break;
            case R.id.btn_before:
                BusProvider.getInstance().post(new ExamPageBefore());
                break;
            case R.id.btn_next:
                if (ExamDetailFragment.list == null) return;
                // The last index posts ExamOpenPost and every other index posts ExamPageNext; the
                // page change itself is done by whoever subscribes to those events.
                if (pos != ExamDetailFragment.list.size() -1) {
                    BusProvider.getInstance().post(new ExamPageNext());
                } else {
                    BusProvider.getInstance().post(new ExamOpenPost());
                }
                break;
        }
    }

    @Subscribe
    public void receiveFile(ExamAttachment examAttachment) {
        if (examAttachment.getQuestionId().equals(practice.getQuestionId())) {
            addFile(examAttachment.getPath());
        }
    }

    public void callSystemRecord() {
        SDCardConstant.init();
        // The current time hashed by XBUtil.md5 names the file in SDCardConstant.TEMP, so each
        // recording gets a fresh path.
        String tempPath = String.valueOf(System.currentTimeMillis());
        mVoicePath = new File(SDCardConstant.TEMP,
                XBUtil.md5(tempPath) + ".amr").getAbsolutePath();
        try {
            // releaseRecorder nulls the field after every stop or failure, so a new recorder is
            // normally configured here with the new path.
            if (mMediaRecorder == null) {
                mMediaRecorder = new MediaRecorder();
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mMediaRecorder.setOutputFile(mVoicePath);
            }
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // Count and label start at zero; the level task first runs after 300 ms and the clock
            // after 1 s.
            costsTime = 0;
            tv_voice_continue_time.setText(costsTime
                    + getResources().getString(R.string.xb_yh));
            handler.postDelayed(mVoiceTask, 300);
            handler.postDelayed(mUpdateTimeTask, 1000);
        } catch (Exception e) {
            // A recorder that failed to prepare or start is released, so the next recording
            // configures a new one.
            releaseRecorder();
            XBToastUtil.showToast(getActivity(), R.string.banner_recording);
            e.printStackTrace();
        }
    }

    private void releaseRecorder() {
        // Shared by stopRecord and the failure path of callSystemRecord.
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            // a released recorder cannot be reused; the next recording creates a new one
            mMediaRecorder = null;
        }
    }

    private MediaRecorder mMediaRecorder = null;

    /**
     * Ends recording: stops the recorder, its two tasks and the in-page popup. With isCancle false
     * a non-empty file becomes an attachment; an empty file is deleted either way. The popup
     * window is dismissed in every case, even with no recorder.
     */
    public void stopRecord(boolean isCancle) {
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                releaseRecorder();
                handler.removeCallbacks(mVoiceTask);
                handler.removeCallbacks(mUpdateTimeTask);
                tv_voice_continue_time.setText("0" + getResources().getString(R.string.xb_yh));
                rl_voice_popup.setVisibility(View.GONE);
                File file = new File(mVoicePath);
                // A cancelled non-empty file is neither added nor deleted here; the off-button
                // release deletes it afterwards through deleteRecordFile.
                if (file.exists() && file.length() > 0) {
                    if (isCancle == false) {
                        addFile(mVoicePath);
                    }
                } else if (file.exists() && file.length() == 0) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            // stop() throws when it comes right after start(); the recorder is released and its
            // updates stopped all the same.
            releaseRecorder();
            handler.removeCallbacks(mVoiceTask);
            handler.removeCallbacks(mUpdateTimeTask);
        }
        if (window != null) {
            window.dismiss();
        }
    }

    /**
     * Turns the peak amplitude since the last call into an icon level. Amplitude 1000 gives ratio
     * 5, 20·log10(5) ≈ 13.98, so 13 and level 3; 20000 gives ratio 100, 40 and level 10, which
     * falls to the default icon. Amplitudes under 400 give ratio 1 or less and level 0.
     */
    public void updateVoiceAnimate() {
        if (mMediaRecorder != null) {
            int ratio = mMediaRecorder.getMaxAmplitude() / 200;
            int db = 0;
            if (ratio > 1) {
                db = (int) (20 * Math.log10(ratio));
            }
            updateVoiceAnimate(db / 4);
        }
    }

    public void deleteRecordFile() {
        final File file = new File(mVoicePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Levels 0 to 4 each pick their own image; every higher level shares huatong5.
     */
    public void updateVoiceAnimate(int db) {
        switch (db) {
            case 0:
                iv_voice_animate.setBackgroundResource(R.drawable.huatong0);
                break;
            case 1:
                iv_voice_animate.setBackgroundResource(R.drawable.huatong1);
                break;
            case 2:
                iv_voice_animate.setBackgroundResource(R.drawable.huatong2);
                break;
            case 3:
                iv_voice_animate.setBackgroundResource(R.drawable.huatong3);
                break;
            case 4:
                iv_voice_animate.setBackgroundResource(R.drawable.huatong4);
                break;
            default:
                iv_voice_animate.setBackgroundResource(R.drawable.huatong5);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * The bundle should carry int "pos" and String "examStatus", which onViewCreated reads.
     */
    public static Fragment newInstance(Bundle bundle) {

        Fragment fragment = new ProblemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
            addFile(uri.getPath());
        }
    }

    @Override
    public void onCompressed(Uri uri) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed(String message) {

    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Stops the shared player so audio does not keep playing once the page leaves the screen.
        super.onPause();
        XBMediaPlay.getInstance().stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        XBMediaPlay.getInstance().stop();
    }

    /**
     * Image loader for the question text: it uses a cached file in SDCardConstant.TEMP when
     * present, and otherwise starts a download and returns null, so that image is missing on this
     * pass.
     */
    class TextViewImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(final String source) {
            final String path = SDCardConstant.TEMP.getAbsolutePath() + File.separator + XBUtil.md5(source) + ".jpg";
            Drawable drawable;
            if (XBFileUtil.isFileExists(path)) {
                drawable = Drawable.createFromPath(path);
                if (drawable != null) {
                    // Bounds use the intrinsic size passed through px2Dp, with the height doubled
                    // before conversion.
                    drawable.setBounds(0, 0, XBDisplayUtil.px2Dp(getActivity(), drawable.getIntrinsicWidth()), XBDisplayUtil.px2Dp(getActivity(), drawable.getIntrinsicHeight() * 2));
                }
            } else {
                // After the download the handler message re-renders tv_content, and that pass
                // finds the file. An IOException only prints the trace, so no re-render follows.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            XBDownloadUtil.downImage(source, path);
                            handler.sendEmptyMessage(0);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                return null;
            }
            return drawable;
        }
    }
}
