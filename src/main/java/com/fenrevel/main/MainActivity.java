/*
 * Hosts the four main tabs and acts on pushed notifications. init fills a pager with the lesson,
 * exam list, message and sign fragments, checks for an app update and starts OnlineService. Tab
 * taps go through onClick, which uses curSelect to restore the previous tab's colors before
 * highlighting the new one and showing its page. A push delivered as a new intent is parsed by
 * handleIntent. A teaching notice is fetched through ApiClient, and its reply or error comes back
 * on the event bus to getNoticeDetail or handleError.
 */
package com.fenrevel.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.guokai.app.R;
import com.squareup.otto.Subscribe;
import com.umeng.update.UmengUpdateAgent;
import com.fenrevel.app.BaseActivity;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYOnClick;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.dialog.XBMaterialDialog;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.widget.XBUnScrollViewPager;
import com.fenrevel.exam.ExamActivity;
import com.fenrevel.exam.ExamListFragment;
import com.fenrevel.lesson.course.LessonFragment;
import com.fenrevel.message.MessageFragment;
import com.fenrevel.person.SignFragment;
import com.fenrevel.question.QuestionActivity;
import com.fenrevel.service.OnlineService;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.request.RQNotice;
import com.cytebex.protocol.mode.response.RPNotice;
import com.cytebex.protocol.mode.response.RPSign;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@HYLayout(R.layout.activity_main_layout)
public class MainActivity extends BaseActivity {

    /**
     * Id of the highlighted tab; it starts on the lesson tab, which matches pager page 0.
     */
    int curSelect = R.id.rl_lesson;

    @HYView(R.id.vp_content)
    XBUnScrollViewPager vp_content;

    @HYView(R.id.iv_lesson)
    XBTextView iv_lesson;

    @HYView(R.id.iv_progress)
    XBTextView iv_progress;

    @HYView(R.id.iv_message)
    XBTextView iv_message;

    @HYView(R.id.iv_offline)
    XBTextView iv_offline;

    @HYView(R.id.tv_lesson)
    TextView tv_lesson;

    @HYView(R.id.tv_progress)
    TextView tv_progress;

    @HYView(R.id.tv_message)
    TextView tv_message;

    @HYView(R.id.tv_offline)
    TextView tv_offline;

    /**
     * Page order here fixes the indexes used in onClick: 0 lesson, 1 exam list (the progress tab),
     * 2 message, 3 sign (the offline tab).
     */
    List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        //init fragments
        fragments.add(LessonFragment.newInstance());
        fragments.add(ExamListFragment.newInstance());
        fragments.add(MessageFragment.newInstance());
        fragments.add(SignFragment.newInstance());

        // The adapter hands back the same fragment objects from the list rather than creating new
        // ones.
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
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
        // With four pages, a limit of 4 keeps every page alive, so switching tabs does not tear
        // pages down.
        vp_content.setOffscreenPageLimit(4);

        // Update checks run on any network, not only Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);

        //start the online service
        Intent onlineStartSrv = new Intent(this,OnlineService.class);
        startService(onlineStartSrv);

    }

    @HYOnClick({R.id.rl_lesson, R.id.rl_progress, R.id.rl_message, R.id.rl_offline})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_lesson:
                // switchButton must run before curSelect changes, since it resets the tab still
                // stored there. Moving from lesson to message resets the lesson tab, highlights
                // message and shows page 2; tapping the current tab resets it and highlights it
                // again.
                switchButton(curSelect);
                curSelect = R.id.rl_lesson;
                iv_lesson.setTextColor(getResources().getColor(R.color.xb_green));
                tv_lesson.setTextColor(getResources().getColor(R.color.xb_green));
                vp_content.setCurrentItem(0);
                break;
            case R.id.rl_progress:
                switchButton(curSelect);
                curSelect = R.id.rl_progress;
                iv_progress.setTextColor(getResources().getColor(R.color.xb_green));
                tv_progress.setTextColor(getResources().getColor(R.color.xb_green));
                vp_content.setCurrentItem(1);
                break;
            case R.id.rl_message:
                switchButton(curSelect);
                curSelect = R.id.rl_message;
                iv_message.setTextColor(getResources().getColor(R.color.xb_green));
                tv_message.setTextColor(getResources().getColor(R.color.xb_green));
                vp_content.setCurrentItem(2);
                break;
            case R.id.rl_offline:
                switchButton(curSelect);
                curSelect = R.id.rl_offline;
                iv_offline.setTextColor(getResources().getColor(R.color.xb_green));
                tv_offline.setTextColor(getResources().getColor(R.color.xb_green));
                vp_content.setCurrentItem(3);
                break;
        }
    }

    /**
     * Only returns the given tab to its normal colors; an id outside the four tabs changes
     * nothing.
     */
    public void switchButton(int id) {
        switch (id) {
            case R.id.rl_lesson:
                iv_lesson.setTextColor(getResources().getColor(R.color.xb_tab_normal));
                tv_lesson.setTextColor(getResources().getColor(R.color.xb_text_normal));
                break;
            case R.id.rl_progress:
                iv_progress.setTextColor(getResources().getColor(R.color.xb_tab_normal));
                tv_progress.setTextColor(getResources().getColor(R.color.xb_text_normal));
                break;
            case R.id.rl_message:
                iv_message.setTextColor(getResources().getColor(R.color.xb_tab_normal));
                tv_message.setTextColor(getResources().getColor(R.color.xb_text_normal));
                break;
            case R.id.rl_offline:
                iv_offline.setTextColor(getResources().getColor(R.color.xb_tab_normal));
                tv_offline.setTextColor(getResources().getColor(R.color.xb_text_normal));
                break;
        }
    }

    /**
     * content is the JSON of a push; null or empty content is ignored, and a type not listed below
     * falls through the switch with no effect.
     */
    public void handleIntent(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                // A missing "type" or invalid JSON throws JSONException, which is logged, and the
                // push is dropped.
                String type = jsonObject.getString("type");
                switch (type) {
                    case "NOTIFICATION_TEACHING":

                        // The loading view stays up until getNoticeDetail or handleError hides it.
                        showLoading();

                        //notice
                        ApiClient.getInstance().noticeDetail(RQNotice.build(jsonObject.getString("id")));

                        break;
                    // Attendance pushes are accepted but start nothing.
                    case "ATTENDANCE_START":
                        break;
                    case "EXAM_PREP":
                        //exam prep

                        ExamActivity.launch(this);
                        break;
                    case "EXAM_START":
                        //exam start
                        ExamActivity.launchExamDetail(getActivity(), "考试详情", jsonObject.getString("id"));
                        break;
                    case "INQUERY_REPLY":
                        //inquiry reply
                        try {
                            // Takes the part after the first comma, so "a,b" gives "b". An id with
                            // no comma, or a missing "id", throws and is swallowed by the catch
                            // below.
                            String id = jsonObject.getString("id").split(",")[1];
                            Bundle answerBundle = new Bundle();
                            answerBundle.putString("inqueryId", id);
                            QuestionActivity.launchQuestionDetail(getActivity(), answerBundle);
                        } catch (Exception e) {
                            // malformed id, ignore the push
                        }
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Subscribe
    public void getNoticeDetail(RPNotice noticeDetail) {
        // Ends the loading started in handleIntent before the dialog opens.
        hideLoading();
        boolean hasAttach = false;
        // The dialog is told about attachments only when the list is present and non-empty.
        if (noticeDetail.getNotice().getAttachmentList() != null && noticeDetail.getNotice().getAttachmentList().size() > 0) {
            hasAttach = true;
        }

        XBToastUtil.showNoticeDialog(getActivity(), noticeDetail.getNotice().getTitle(), noticeDetail.getNotice().getContent(), hasAttach, new XBMaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(XBMaterialDialog dialog) {
                super.onPositive(dialog);
            }

            @Override
            public void onNegative(XBMaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });
    }

    /**
     * Hides loading for any error on the bus, but passes to requestError only errors whose class
     * name is that of RPSign or RQNotice.
     */
    @Subscribe
    public void handleError(com.cytebex.protocol.mode.common.Error errorInfo) {
        hideLoading();
        if (RPSign.class.getSimpleName().equals(errorInfo.getClassName())) {
            requestError(errorInfo);
        }
        if (RQNotice.class.getSimpleName().equals(errorInfo.getClassName())) {
            requestError(errorInfo);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running activity carry the push JSON under "content"; onCreate
        // does not read it.
        String content = intent.getStringExtra("content");
        handleIntent(content);
    }

    /**
     * Starts the activity with no extras, so no push is handled.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }
}
