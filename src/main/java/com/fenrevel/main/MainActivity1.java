/*
 * Hosts the signed-in user's main screen: a side drawer plus four pages (lessons, exams, messages,
 * sign-in) in a view pager, driven by a row of tabs whose highlight follows curSelect. On creation
 * it registers push, asks the server for the latest app version and sends any "notify" extra
 * through handleIntent, which is also reached from onNewIntent and from Notify events on the bus.
 * Server replies come back through success and faile, keyed by the MESSAGEDETAIL, ACKMESSAGE, SIGN
 * and UPDATE request ids. A notice detail is parsed as HTML on a worker thread, because the parser
 * fetches each image over the network, and is then passed to MyHandler on the main thread to be
 * shown in a dialog.
 */
package com.fenrevel.main;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.guokai.app.R;
import com.igexin.sdk.PushManager;
import com.squareup.otto.Subscribe;
import com.umeng.update.UmengUpdateAgent;
import com.fenrevel.app.ActivityManager;
import com.fenrevel.app.BaseActivity;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYOnClick;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.dialog.XBImageDialog;
import com.fenrevel.core.dialog.XBMaterialDialog;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.util.XBImageLoader;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.util.XBUtil;
import com.fenrevel.core.widget.RoundImageView;
import com.fenrevel.core.widget.XBUnScrollViewPager;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.exam.ExamActivity;
import com.fenrevel.exam.ExamListFragment;
import com.fenrevel.lesson.LessonActivity;
import com.fenrevel.lesson.course.LessonFragment;
import com.fenrevel.message.MessageFragment;
import com.fenrevel.offline.OfflineActivity;
import com.fenrevel.person.PersonActivity;
import com.fenrevel.person.SignFragment;
import com.fenrevel.progress.ProgressActivity;
import com.fenrevel.question.QuestionActivity;
import com.fenrevel.service.DownLoadService;
import com.fenrevel.service.OnlineService;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.event.DeleteNotice;
import com.cytebex.protocol.event.ExamFlush;
import com.cytebex.protocol.mode.common.NoticeAttachment;
import com.cytebex.protocol.mode.common.Notify;
import com.cytebex.protocol.mode.request.RQAckNotice;
import com.cytebex.protocol.mode.request.RQDeleteNotice;
import com.cytebex.protocol.mode.request.RQLatestVer;
import com.cytebex.protocol.mode.request.RQNotice;
import com.cytebex.protocol.mode.request.RQSign;
import com.cytebex.protocol.mode.response.RPDeleteNotice;
import com.cytebex.protocol.mode.response.RPLatestVer;
import com.cytebex.protocol.mode.response.RPNotice;
import com.cytebex.protocol.mode.response.RPSign;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The layout is bound through HYLayout, and the HYView fields are filled from it; init and the tab
 * methods rely on those fields being set by the time onCreate's body runs.
 */
@HYLayout(R.layout.activity_main_layout1)
public class MainActivity1 extends BaseActivity implements ApiClient.RequestCallBack{
    /**
     * One client serves every request this screen makes; it reports back to this activity's
     * success and faile callbacks, passing the int id given with each call.
     */
    ApiClient apiClient;
    /**
     * Holds the view id of the tab that is currently highlighted. It starts on the lesson tab,
     * matching page 0 and the lesson title set in init, so switchButton always knows which tab to
     * reset.
     */
    int curSelect= R.id.rl_lesson;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Request ids passed to apiClient and handed back to success and faile; ACKMESSAGE has no case
     * in either switch, so acknowledgement replies only hide the loading indicator.
     */
    public static final int MESSAGEDETAIL=0;
    public static final int ACKMESSAGE=1;
    public static final int SIGN=2;
    public static final int UPDATE=3;

    /**
     * Page order here fixes the pager index each switch method uses: 0 lessons, 1 exams, 2
     * messages, 3 sign-in.
     */
    List<Fragment> fragments=new ArrayList<>();

    @HYView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @HYView(R.id.iv_head)
    RoundImageView iv_head;
    @HYView(R.id.viewpager)
    XBUnScrollViewPager viewpager;
    @HYView(R.id.tv_name)
    TextView tv_name;
    @HYView(R.id.iv_lesson)
    XBTextView iv_lesson;
    @HYView(R.id.tv_lesson)
    TextView tv_lesson;
    @HYView(R.id.iv_progress)
    XBTextView iv_progress;
    @HYView(R.id.tv_progress)
    TextView tv_progress;
    @HYView(R.id.iv_message)
    XBTextView iv_message;
    @HYView(R.id.tv_message)
    TextView tv_message;
    @HYView(R.id.iv_offline)
    XBTextView iv_offline;
    @HYView(R.id.tv_offline)
    TextView tv_offline;

    /**
     * Created in onCreate on the main thread, so it is bound to the main looper, and the worker
     * thread in showNotice can use it to reach the UI.
     */
    private MyHandler myHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client and its callback must exist before getLatestVer and handleIntent below, since
        // both issue requests through it.
        apiClient = new ApiClient();
        apiClient.setRequestCallBack(this);
        myHandler = new MyHandler();

        // 注册推送服务
        PushManager.getInstance().initialize(this.getApplicationContext());
        // The push alias is the stored user name, so the push channel can address this signed-in
        // user.
        PushManager.getInstance().bindAlias(this,UserInfoData.getInstance().getUserName());

        getLatestVer();
        init();

        // isNoSwitch returns false only on Android 5.0 or later when no usage stats come back, and
        // only then is the user offered the usage-access settings screen.
        if(!isNoSwitch()){// android 5.0以下的SDK，不需要此项检测
            XBToastUtil.showCommonDialog(getActivity(), getString(R.string.open_permission), getString(R.string.open), null, new XBMaterialDialog.ButtonCallback(){
                @Override
                public void onPositive(XBMaterialDialog dialog) {
                    super.onPositive(dialog);
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivity(intent);
                }
            });
        }

        // Handled after init so the pager and tab views exist when a notify type such as EXAM_PREP
        // switches pages.
        if (getIntent()!= null && getIntent().getSerializableExtra("notify")!= null) {
            Notify notify= (Notify) getIntent().getSerializableExtra("notify");
            handleIntent(notify);
        }
    }

    private void init() {
        toolbar.setTitle(getString(R.string.lesson));
        // The toggle links the toolbar's home button to the drawer; its open and close overrides
        // only call super.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                drawerLayout,
                toolbar,
                R.string.open,
                R.string.close
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        // syncState sets the toggle's indicator to match the drawer's current open or closed state
        // before the toggle is registered as the drawer listener.
        mDrawerToggle.syncState();
        drawerLayout.setDrawerListener(mDrawerToggle);

        // The adapter reads the fragments list on every call, so filling the list after the
        // adapter is built still works, because setAdapter comes only after the four pages are
        // added.
        android.support.v4.app.FragmentPagerAdapter adapter=new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        fragments.add(LessonFragment.newInstance());
        fragments.add(ExamListFragment.newInstance());
        fragments.add(MessageFragment.newInstance());
        fragments.add(SignFragment.newInstance());
        viewpager.setAdapter(adapter);
        // A limit of 4 with four pages keeps every page alive while the user moves between tabs,
        // so no page is rebuilt.
        viewpager.setOffscreenPageLimit(4);

        //非wifi下也可自动更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // Runs the update agent's own check, over any network, separately from the server version
        // request made by getLatestVer.
        UmengUpdateAgent.update(this);

        //start the online service
        Intent onlineStartSrv = new Intent(this,OnlineService.class);
        // The online service keeps running until the quit dialog in onClick stops it.
        startService(onlineStartSrv);
    }

    public void getLatestVer() {
        // Sends the platform name and this build's version code; the reply arrives in success
        // under UPDATE.
        apiClient.getLatestVer(RQLatestVer.build("android", XBUtil.getVersionCode(getActivity())), UPDATE);
    }

    //true ：已经打开权限  false ： 未打开权限
    private boolean isNoSwitch() {
        // Defaults to true so devices below Android 5.0, where the check does not apply, never see
        // the permission dialog.
        boolean NoSwitch = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            long ts = System.currentTimeMillis();
            UsageStatsManager usm = (UsageStatsManager)getApplicationContext().getSystemService("usagestats");
            // Asks for stats from time 0 up to now; without usage access this list comes back
            // empty. For example, a user who has not granted access gets an empty list, so the
            // method returns false.
            List<UsageStats> queryUsageStats = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, ts);
            if (queryUsageStats == null || queryUsageStats.isEmpty()) {
                NoSwitch=false;
            }
        }
        return NoSwitch;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, not only in onCreate, so the drawer header shows whatever
        // user data is stored when the screen comes back to the front.
        tv_name.setText(UserInfoData.getInstance().getRealName());
        XBImageLoader.getInstance().request(UserInfoData.getInstance().getAvatarImgUrl(),iv_head);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button opens the drawer from its start edge rather than navigating up.
                drawerLayout.openDrawer(Gravity.START);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each listed id must have a case below; drawer entries open other screens, while the four tab
     * ids change pages inside this activity.
     */
    @HYOnClick({R.id.rl_eaxm, R.id.rl_learn,R.id.rl_sign,R.id.rl_person,R.id.rl_share,R.id.rl_feedback,R.id.rl_about_us,R.id.rl_quit,R.id.rl_lesson,R.id.rl_progress,R.id.rl_message,R.id.rl_offline,R.id.iv_head})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_head:
                XBImageDialog xbImageDialog=new XBImageDialog(getActivity());
                xbImageDialog.setUrl(UserInfoData.getInstance().getAvatarImgUrl());
                xbImageDialog.show();
                break;
            case R.id.rl_eaxm:
                ExamActivity.launch(getActivity());
                break;
            case R.id.rl_learn:
                ProgressActivity.launchBack(getActivity());
                break;
            case R.id.rl_sign:
                OfflineActivity.launch(getActivity());
                break;
            case R.id.rl_person:
                PersonActivity.launchPersonInfo(getActivity());
                break;
            case R.id.rl_feedback:
                PersonActivity.launchFeedBack(getActivity());
                break;
            case R.id.rl_about_us:
                PersonActivity.launchAboutUs(getActivity());
                break;
            case R.id.rl_share:
                PersonActivity.launchShare(getActivity());
                break;
            case R.id.rl_lesson:
                switchLesson();
                break;
            case R.id.rl_progress:
                switchExam();
                break;
            case R.id.rl_message:
                switchMessage();
                break;
            case R.id.rl_offline:
                switchSign();
                break;
            case R.id.rl_quit:
                // Leaving takes two steps: the user confirms in a dialog, and only the positive
                // button signs out.
                XBToastUtil.showQuitDialog(getActivity(), new XBMaterialDialog.ButtonCallback(){
                    @Override
                    public void onPositive(XBMaterialDialog dialog) {
                        super.onPositive(dialog);
                        //停止服务
                        Intent startSrv=new Intent(getActivity(),OnlineService.class);
                        getActivity().stopService(startSrv);

                        UserInfoData.getInstance().quit();
                        getActivity().finish();
                        PersonActivity.launch(getActivity());
                    }
                });
                break;
        }

    }

    public void switchLesson(){
        // Resets whatever tab was highlighted before moving curSelect. For example, going from
        // messages to lessons runs switchButton(rl_message), greys that tab, then turns the lesson
        // tab green and shows page 0.
        switchButton(curSelect);
        curSelect=R.id.rl_lesson;
        iv_lesson.setTextColor(getResources().getColor(R.color.xb_green));
        tv_lesson.setTextColor(getResources().getColor(R.color.xb_green));
        viewpager.setCurrentItem(0);
        toolbar.setTitle(getString(R.string.lesson));
    }

    public void switchExam(){
        switchButton(curSelect);
        curSelect=R.id.rl_progress;
        iv_progress.setTextColor(getResources().getColor(R.color.xb_green));
        tv_progress.setTextColor(getResources().getColor(R.color.xb_green));
        viewpager.setCurrentItem(1);
        toolbar.setTitle(getString(R.string.exam));
    }

    public void switchMessage(){
        switchButton(curSelect);
        curSelect=R.id.rl_message;
        iv_message.setTextColor(getResources().getColor(R.color.xb_green));
        tv_message.setTextColor(getResources().getColor(R.color.xb_green));
        viewpager.setCurrentItem(2);
        toolbar.setTitle(getString(R.string.message));
    }

    public void switchSign(){
        switchButton(curSelect);
        curSelect=R.id.rl_offline;
        iv_offline.setTextColor(getResources().getColor(R.color.xb_green));
        tv_offline.setTextColor(getResources().getColor(R.color.xb_green));
        viewpager.setCurrentItem(3);
        toolbar.setTitle(getString(R.string.sign));
    }

    /**
     * Only restores normal colours for the tab id it is given; an id that matches no tab changes
     * nothing. The green highlight is applied by the caller afterwards.
     */
    public void switchButton(int id){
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

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without a "notify" extra yields null here, and handleIntent then ignores it.
        Notify notify= (Notify) intent.getSerializableExtra("notify");
        handleIntent(notify);
    }

    /**
     * Bus subscriber: a Notify posted on the event bus takes the same path as one delivered by
     * intent.
     */
    @Subscribe
    public void handleNotify(Notify notify){
        handleIntent(notify);
    }

    public void handleIntent(Notify notify){
        // A null notify, or a type not listed below, does nothing.
        if(notify!=null){
            switch (notify.getType()){
                case "NOTIFICATION_TEACHING"://教学公告
                    // Teaching notices and attendance both show a loading indicator that success
                    // or faile hides when the reply under MESSAGEDETAIL or SIGN arrives.
                    showLoading();
                    apiClient.messageDetail(RQNotice.build(notify.getNoticeId()),MESSAGEDETAIL);
                    break;
                case "ATTENDANCE_START"://开始考勤签到
                    showLoading(getString(R.string.in_attendance));
                    apiClient.sign(RQSign.build(UserInfoData.getInstance().getUserName()), SIGN);
                    break;
                case "EXAM_PREP"://准备考试
                    // switchExam sets page 1 again and updates the tab colours and title; the
                    // ExamFlush event is then posted on the bus.
                    viewpager.setCurrentItem(1);
                    switchExam();
                    BusProvider.getInstance().post(new ExamFlush());
                    break;
                case "EXAM_START"://进入考试
                    ExamActivity.launchExamDetail(getActivity(), "", notify.getId());
                    break;
                case "COURSE_RES_UPDATE"://课件更新
                    // The course id from the notify is stored before the lesson screen is
                    // launched, so that screen can read it from the stored user data.
                    UserInfoData.getInstance().storeCurrentCourseId(notify.getId());
                    LessonActivity.launch(getActivity());
                    break;
                case "TASK_PREP"://提醒教师提交任务
                    UserInfoData.getInstance().storeCurrentCourseId(notify.getId());
                    UserInfoData.getInstance().storeTeachClassName(notify.gettClzName());
                    LessonActivity.launchTaskList(getActivity());
                    break;
                case "INQUERY_REPLY"://答疑回复
                    // The inquiry's id travels to the question detail screen under the "inqueryId"
                    // key.
                    Bundle bundle=new Bundle();
                    bundle.putString("inqueryId", notify.getId());
                    QuestionActivity.launchQuestionDetail(getActivity(), bundle);
                    break;
            }
        }
    }

    @Subscribe
    public void getNoticeDetail(RQNotice rqNotice){
        // Bus subscriber: rebuilds the request from the posted object's notice id and sends it
        // through this activity's client, so the detail comes back through success under
        // MESSAGEDETAIL.
        showLoading();
        apiClient.messageDetail(RQNotice.build(rqNotice.getNoticeId()),MESSAGEDETAIL);
    }

    @Subscribe
    public void deleteNotice(RPDeleteNotice rpDeleteNotice){
        hideLoading() ;
        // Posts a DeleteNotice carrying noticeId, which MyHandler stored just before it sent the
        // removal request.
        BusProvider.getInstance().post(DeleteNotice.build(noticeId));
    }

    @Subscribe
    public void error(com.cytebex.protocol.mode.common.Error error){
        // Only errors whose class name matches RQDeleteNotice are handled here; any other Error
        // posted on the bus is left alone.
        if(RQDeleteNotice.class.getSimpleName().equals(error.getClassName())){
            hideLoading() ;
            requestError(error);
        }
    }

    /**
     * Holds only the id of the most recent delete request; a second delete sent before the first
     * reply arrives replaces it.
     */
    private String noticeId;
    //展示消息附件列表
    public void showAttchmentList(ArrayList<NoticeAttachment> attachmentList){
        // Builds one clickable row per attachment in a vertical list; an empty list gives a dialog
        // with no rows.
        LinearLayout linearLayout=new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        for(NoticeAttachment noticeAttachment:attachmentList){
            TextView textView=new TextView(getActivity());
            textView.setClickable(true);
            // The attachment is kept as the view's tag so the shared click logic can read the URL
            // and name of the row that was tapped.
            textView.setTag(noticeAttachment);
            textView.setBackgroundResource(R.drawable.default_item_selector);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setText(noticeAttachment.getNoticeAttachmentName());
            linearLayout.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped attachment's URL and name are passed to the download service as
                    // extras, under the "url" and "name" keys.
                    NoticeAttachment n= (NoticeAttachment) v.getTag();
                    Bundle bundle=new Bundle();
                    bundle.putString("url",n.getNoticeAttachmentUrl());
                    bundle.putString("name", n.getNoticeAttachmentName());
                    Intent intent=new Intent(MainActivity1.this,DownLoadService.class);
                    intent.putExtras(bundle);
                    startService(intent);
                }
            });
        }
        // The dialog's positive button only calls super, so it just closes the list.
        XBToastUtil.showAttachmentList(getActivity(), linearLayout, new XBMaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(XBMaterialDialog dialog) {
                super.onPositive(dialog);
            }
        });
    }

    @Override
    public void success(Object object, int id) {
        // The loading indicator is hidden for every reply, including UPDATE and ACKMESSAGE, which
        // never show one.
        hideLoading();
        switch (id) {
            case MESSAGEDETAIL:
                RPNotice rpNotice= (RPNotice) object;
                // A reply that arrives but reports failure shows the server's error message in a
                // dialog instead of the notice.
                if (rpNotice.isSuccessFlg()) {
                    showNotice(rpNotice);
                } else {
                    XBToastUtil.showCommonDialog(getActivity(), rpNotice.getErrMsg(), getString(R.string.sure), getString(R.string.cancel), null);
                }
                break;
            case SIGN:
                RPSign rpSign = (RPSign) object;
                if (rpSign.isSuccessFlg()) {
                    // A successful sign-in with at least one item confirms and vibrates; zero
                    // items shows the empty message instead.
                    if (rpSign.getItems().size() > 0) {
                        XBToastUtil.showToast(getActivity(), getString(R.string.check_success));
                        XBUtil.vibrator(getActivity());
                    } else {
                        XBToastUtil.showToast(getActivity(), getString(R.string.check_empty));
                    }
                } else {
                    XBToastUtil.showToast(getActivity(), rpSign.getErrMsg());
                }
                break;
            case UPDATE:
                final RPLatestVer rpLatestVer= (RPLatestVer) object;
                // The prompt appears only when all three hold: an update exists, version details
                // are present, and the download URL is not empty. Otherwise the reply is dropped
                // without any message.
                if(rpLatestVer.hasUpdate&&rpLatestVer.latestVer!=null&&!TextUtils.isEmpty(rpLatestVer.latestVer.appDownloadUrl)){
                    // The boolean given to the dialog is the negation of forceUpdate; the positive
                    // button starts the download.
                    XBToastUtil.showCommonDialog(getActivity(), getString(R.string.update_tip), rpLatestVer.latestVer.description, !rpLatestVer.forceUpdate, "下载", null, new XBMaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(XBMaterialDialog dialog) {
                            super.onNegative(dialog);
                        }

                        @Override
                        public void onPositive(XBMaterialDialog dialog) {
                            super.onPositive(dialog);
                            Bundle bundle=new Bundle();
                            bundle.putString("url", rpLatestVer.latestVer.appDownloadUrl);
                            Intent intent=new Intent(MainActivity1.this,DownLoadService.class);
                            intent.putExtras(bundle);
                            startService(intent) ;

                            // On a forced update, every activity is finished once the download
                            // service has been started.
                            if(rpLatestVer.forceUpdate){
                                ActivityManager.getInstance().finishAll();
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void faile(com.cytebex.protocol.mode.common.Error error, int id) {
        hideLoading() ;
        // Only notice-detail and sign-in failures show the network error toast; a failed version
        // check shows nothing.
        switch (id) {
            case MESSAGEDETAIL:
            case SIGN:
                XBToastUtil.showToast(getActivity(), R.string.network_error);
                break;
        }
    }

    public void showNotice(RPNotice rpNotice){
        // A null or empty attachment list gives false, so the notice dialog is told there is
        // nothing to open.
        final boolean hasAttachment=rpNotice.getNotice().getAttachmentList()!=null&&rpNotice.getNotice().getAttachmentList().size()>0;
        // The notice is acknowledged to the server as soon as its detail arrives, before the
        // content is rendered.
        apiClient.ackMessage(RQAckNotice.build(rpNotice.getNotice().getNoticeId(), UserInfoData.getInstance().getUserName()), ACKMESSAGE);
        // Runs on a separate thread because the image getter opens network streams, and Android
        // does not allow network access on the main thread.
        new Thread() {
            @Override
            public void run() {
                Html.ImageGetter imageGetter = new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;
                        URL url;
                        try {
                            // A malformed source or failed download is caught and printed, and
                            // null is returned, so one bad image does not stop the rest of the
                            // notice from rendering.
                            url = new URL(source);
                            InputStream in = url.openStream();
                            try {
                                drawable = Drawable.createFromStream(in, null);
                            } finally {
                                in.close();
                            }
                            // Data that is no image gives null, and Html shows its placeholder.
                            if (drawable != null) {
                                // Bounds are set to the image's own size; without bounds a
                                // drawable is given no size to draw at.
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                        drawable.getIntrinsicHeight());
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return drawable;
                    }
                };
                // Html.fromHtml calls the image getter for each image tag as it parses, so every
                // image is downloaded before this line returns.
                final CharSequence content = Html.fromHtml(rpNotice.getNotice().getContent(), imageGetter, null);

                // The keys "notice", "hasAttachment" and "content" must match the ones MyHandler
                // reads.
                Message message=new Message();
                Bundle bundle =new Bundle() ;
                bundle.putSerializable("notice",rpNotice);
                bundle.putBoolean("hasAttachment",hasAttachment);
                bundle.putCharSequence("content",content);
                message.setData(bundle);
                // Hands the parsed content to the main thread, since dialogs must be shown from
                // the UI thread.
                myHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Opens this screen with a plain intent and no extras, so no notify is handled on creation.
     */
    public static void launch(Context context){
        Intent intent=new Intent(context,MainActivity1.class);
        context.startActivity(intent);
    }

    /**
     * A pager adapter that keeps fragments and their titles in two parallel lists; addFragment
     * adds to both together so each index gives a matching page and title.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    /**
     * Runs on the main looper and turns a parsed notice into a dialog. The negative button deletes
     * the notice and the attachment button lists attachments.
     */
    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // The notice is read back from the bundle, and the callbacks below use this copy.
            final RPNotice rpNotice = (RPNotice) bundle.getSerializable("notice");
            boolean hasAttachment = bundle.getBoolean("hasAttachment");
            CharSequence content = bundle.getCharSequence("content");
            XBToastUtil.showNoticeDialog(MainActivity1.this, rpNotice.getNotice().getTitle(), content,hasAttachment, new XBMaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(XBMaterialDialog dialog) {
                    super.onPositive(dialog);
                }

                @Override
                public void onAttachementClick(XBMaterialDialog dialog) {
                    super.onAttachementClick(dialog);
                    // Opens the attachment list built from this notice; the button is offered only
                    // when hasAttachment was true.
                    showAttchmentList(rpNotice.getNotice().getAttachmentList());
                }

                @Override
                public void onNegative(XBMaterialDialog dialog) {
                    super.onNegative(dialog);
                    showLoading(getString(R.string.deleting));
                    // The id is saved before the request is sent so deleteNotice can name the
                    // notice when the reply event arrives.
                    noticeId=rpNotice.getNotice().getNoticeId();
                    // The delete goes through the shared ApiClient instance rather than this
                    // activity's client, so its reply does not reach success or faile; it is
                    // handled by the deleteNotice and error subscribers.
                    ApiClient.getInstance().removeNotice(RQDeleteNotice.build(rpNotice.getNotice().getNoticeId(), UserInfoData.getInstance().getUserName()));
                }
            });
            super.handleMessage(msg);
        }
    }
}
