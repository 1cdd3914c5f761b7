/*
 * Tests for a course's chapter tree tab: loading and reloading the tree, filtering it by tag on
 * the server, opening a downloaded resource while the monitor service records the study time,
 * downloading and deleting one resource or all of a key point's or chapter's resources, following
 * resources, and a key point's action row. Before each test the server starts and the course's
 * download folder is deleted, so files from a previous test cannot show a resource as downloaded.
 * Helpers find a tree row by its shown text, climb to its node_header, open it by clicking and
 * then let one second of main-looper time pass. They read a key point's status dot by the drawable
 * resource it was created from, and read the download manager's private listener list to count
 * rows and to serve as a lock.
 */
package com.fenrevel.lesson.course;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cytebex.protocol.event.PassKnowledge;
import com.cytebex.protocol.mode.response.RPChapterTree;
import com.cytebex.protocol.mode.response.RPFollow;
import com.cytebex.protocol.mode.response.RPLearnRecord;
import com.cytebex.protocol.mode.response.RPUnFollow;
import com.fenrevel.TestServer;
import com.fenrevel.app.SDCardConstant;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.util.XBIntentUtil;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.download.XBDownLoadManager;
import com.fenrevel.exam.ExamActivity;
import com.fenrevel.exam.PracticeFragment;
import com.fenrevel.lesson.LessonActivity;
import com.fenrevel.question.QuestionActivity;
import com.fenrevel.question.QuestionListFragment;
import com.fenrevel.service.MonitorService;
import com.guokai.app.R;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static com.fenrevel.lesson.course.LessonCourseTest.answer;
import static com.fenrevel.lesson.course.LessonCourseTest.find;
import static com.fenrevel.lesson.course.LessonCourseTest.fragment;
import static com.fenrevel.lesson.course.LessonCourseTest.openCourse;
import static com.fenrevel.lesson.course.LessonCourseTest.pull;
import static com.fenrevel.lesson.course.LessonCourseTest.shows;
import static com.fenrevel.lesson.course.LessonCourseTest.up;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chapter tab of a course: the tree from the server, its filter, opening, downloading and
 * deleting resources, following them and the key point's actions.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonTreeTest {

    @Before
    public void setUp() {
        TestServer.start();
        // Removes every downloaded file of the course, so each test starts with all resources not
        // yet downloaded.
        delete(new File(SDCardConstant.RESOURSE, "Java程序设计"));
    }

    @Test
    public void chapterTreeShowsChaptersKeyPointsAndResources() throws Exception {
        LessonActivity lesson = openCourse("stu01", "123456", "Java程序设计");
        final View tree = tree(lesson);
        TestServer.await(shows(tree, "第二章 面向对象"));
        // The number of rows listening for downloads after the first load, compared with the count
        // after the reloads below.
        int listening = listeners().size();
        open(tree, "第一章 Java语言概述");
        View history = header(tree, "Java发展历史");
        View guide = header(tree, "课程导学");
        // The pass mark is shown on this key point for stu01.
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_pass).getVisibility());
        assertEquals(lesson.getResources().getColor(R.color.xb_grey), ((TextView) guide.findViewById(R.id.tv_knowledge)).getCurrentTextColor());
        // With none of its files downloaded, a key point's dot is the grey shape.
        assertEquals(R.drawable.shape_round_grey_layout, dot(history));

        open(tree, "Java发展历史");
        View intro = header(tree, "Java简介.pdf");
        View env = header(tree, "开发环境搭建.pdf");
        // This resource is neither downloaded nor followed; the next one is followed and so also
        // shows the triangle.
        assertEquals("下载", ((TextView) intro.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("关注", ((TextView) intro.findViewById(R.id.tv_follow)).getText().toString());
        assertEquals("取消关注", ((TextView) env.findViewById(R.id.tv_follow)).getText().toString());
        assertEquals(View.VISIBLE, env.findViewById(R.id.triangle).getVisibility());

        // Opening another branch collapses the first; deeper folders nest.
        open(tree, "第二章 面向对象");
        assertNull(find(tree, "Java发展历史"));
        open(tree, "第一节 类与对象");
        assertNotNull(find(tree, "类的定义"));
        View inherit = header(tree, "继承与多态");
        assertEquals(View.GONE, inherit.findViewById(R.id.tv_pass).getVisibility());

        // A passed practice (the practice screen posts PassKnowledge) marks its key point.
        BusProvider.getInstance().post(PassKnowledge.build("1102"));
        // This is checked straight after the post, with no wait in between.
        assertEquals(View.VISIBLE, inherit.findViewById(R.id.tv_pass).getVisibility());

        // A pull reloads; a refused reply, or a request that fails, shows its message and hides
        // the filter button until a reload succeeds.
        String token = UserInfoData.getInstance().getAccessToken();
        // With this refused token the reply's message is shown in the tree, together with the
        // error panel.
        UserInfoData.getInstance().storeAccessToken("expired");
        pull((SwipeRefreshLayout) tree.findViewById(R.id.refresh));
        TestServer.await(shows(tree, "登录已失效，请重新登录"));
        assertEquals(View.VISIBLE, tree.findViewById(R.id.rl_error).getVisibility());
        // With this token the request fails; the wait ends once the filter button is hidden.
        UserInfoData.getInstance().storeAccessToken("过期");
        pull((SwipeRefreshLayout) tree.findViewById(R.id.refresh));
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tree.findViewById(R.id.fab).getVisibility() == View.GONE;
            }
        });
        assertEquals(View.VISIBLE, tree.findViewById(R.id.rl_error).getVisibility());
        UserInfoData.getInstance().storeAccessToken(token);
        pull((SwipeRefreshLayout) tree.findViewById(R.id.refresh));
        // Both conditions are needed: the error panel is gone and the tree is shown again after
        // the successful reload.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tree.findViewById(R.id.rl_error).getVisibility() == View.GONE && find(tree, "第二章 面向对象") != null;
            }
        });
        // The filter button returns once a reload succeeds.
        assertEquals(View.VISIBLE, tree.findViewById(R.id.fab).getVisibility());
        // Only the rows of the tree shown listen for downloads.
        assertEquals(listening, listeners().size());
    }

    @Test
    public void filterAsksTheServerForTagsFollowedNotedOrAll() throws Exception {
        final LessonActivity lesson = openCourse("stu01", "123456", "Java程序设计");
        final View tree = tree(lesson);
        TestServer.await(shows(tree, "第二章 面向对象"));
        final List<RPChapterTree> replies = new ArrayList<>();
        // Every RPChapterTree reply on the bus is collected, so the number of requests a filter
        // makes can be counted.
        Object counter = new Object() {
            @Subscribe
            public void on(RPChapterTree reply) {
                replies.add(reply);
            }
        };
        BusProvider.getInstance().register(counter);

        // PPT (tag 1): only 开发环境搭建.pdf in chapter 1 and 类与对象讲义.pdf in chapter 2.
        View grid = filters(lesson);
        // Each tag the course offers is in the grid, while a tag it lacks, Flash, is not.
        for (String tag : new String[]{"PPT", "PDF", "重点", "拓展", "关注", "笔记", "全部"}) {
            assertNotNull(tag, find(grid, tag));
        }
        assertNull(find(grid, "Flash"));
        pick(lesson, grid, "PPT");
        // The PPT filter shows the fa_trello icon on the button in place of a letter.
        assertEquals(lesson.getString(R.string.fa_trello), ((TextView) tree.findViewById(R.id.fab)).getText().toString());
        assertNotNull(find(tree, "第二章 面向对象"));
        open(tree, "第一章 Java语言概述");
        assertNull(find(tree, "第一个Java程序"));
        open(tree, "Java发展历史");
        assertNotNull(find(tree, "开发环境搭建.pdf"));
        assertNull(find(tree, "Java简介.pdf"));

        // A custom tag shows its first letter on the button.
        pick(lesson, filters(lesson), "拓展");
        assertEquals("拓", ((TextView) tree.findViewById(R.id.fab)).getText().toString());
        // Under this tag chapter 2 has no match, so it is left out of the tree.
        assertNull(find(tree, "第二章 面向对象"));
        open(tree, "第一章 Java语言概述");
        assertNotNull(find(tree, "第一个Java程序"));
        assertNull(find(tree, "Java发展历史"));

        // stu01 follows 开发环境搭建.pdf and has a note on Java发展历史.
        pick(lesson, filters(lesson), "关注");
        // Only chapter 1 holds a resource stu01 follows, so chapter 2 is not listed.
        assertNull(find(tree, "第二章 面向对象"));
        open(tree, "第一章 Java语言概述");
        open(tree, "Java发展历史");
        assertNotNull(find(tree, "开发环境搭建.pdf"));
        assertNull(find(tree, "Java简介.pdf"));
        pick(lesson, filters(lesson), "笔记");
        assertNull(find(tree, "第二章 面向对象"));
        open(tree, "第一章 Java语言概述");
        assertNull(find(tree, "第一个Java程序"));
        open(tree, "Java发展历史");
        assertNotNull(find(tree, "Java简介.pdf"));

        // All: one request, so each chapter once.
        replies.clear();
        // sync returns only after a later request's reply, so by then this filter's reply has
        // arrived and the count below is final.
        pick(lesson, filters(lesson), "全部");
        LessonCourseTest.sync();
        assertEquals(1, replies.size());
        assertEquals(1, count(tree, "第一章 Java语言概述"));
        assertEquals(1, count(tree, "第二章 面向对象"));
        // Unregistered before the next step, which posts the collected reply itself.
        BusProvider.getInstance().unregister(counter);

        // Two replies at once (a pull and a filter crossing): one tree, built from the later. The
        // first build's rows wait for the listeners' lock, held here, until the second reply is in.
        synchronized (listeners()) {
            // The same full-tree reply from the 全部 pick is posted twice, both while the listeners'
            // lock is held.
            BusProvider.getInstance().post(replies.get(0));
            BusProvider.getInstance().post(replies.get(0));
        }
        TestServer.await(shows(tree, "第二章 面向对象"));
        // The build runs outside the main looper, so real time is given for it to finish; the
        // looper is then run to apply the queued UI work.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one row per chapter shows that the earlier build's rows were not added to the
        // later tree.
        assertEquals(1, count(tree, "第一章 Java语言概述"));
        assertEquals(1, count(tree, "第二章 面向对象"));
    }

    @Test
    // MonitorService reads System.currentTimeMillis(): instrumented, it runs on the looper clock,
    // so each tick is one second.
    @Config(instrumentedPackages = "com.fenrevel.service")
    public void aDownloadedResourceOpensInAViewerWhileItsTimeIsRecorded() throws Exception {
        final LessonActivity lesson = openCourse("stu02", "654321", "Java程序设计");
        final View tree = tree(lesson);
        // The progress bar on the progress tab, read before and after the study time is recorded.
        final ProgressBar progress = (ProgressBar) fragment(lesson, LearnProgressFragment.class).getView().findViewById(R.id.pb_progress);
        TestServer.await(shows(tree, "第一章 Java语言概述"));
        open(tree, "第一章 Java语言概述");
        open(tree, "Java发展历史");
        final View intro = header(tree, "Java简介.pdf");
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The bar's grandparent is shown once the progress has loaded, so the value read
                // as before is the server's.
                return ((View) progress.getParent().getParent()).getVisibility() == View.VISIBLE;
            }
        });

        // Not downloaded yet: opening offers the download, from the server's file.
        intro.findViewById(R.id.rl_open).performClick();
        // The dialog gives the resource name and the server file's size, 673 bytes here.
        assertEquals("下载“Java简介.pdf”（673B）？", dialogText());
        answer(DialogAction.POSITIVE);
        // Saved under the resource root as course, then key point, then the file name prefixed
        // with "1-".
        final File file = new File(SDCardConstant.RESOURSE, "Java程序设计/Java发展历史/1-Java简介.pdf");
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "删除".equals(((TextView) intro.findViewById(R.id.tv_status)).getText().toString());
            }
        });
        // The saved file must equal the server's file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/res/java-intro.pdf").toPath()), Files.readAllBytes(file.toPath()));
        // One of the key point's two files is on disk and the dot is red; the other tests here
        // show yellow when all are on disk and grey when none are.
        assertEquals(R.drawable.shape_round_red_layout, dot(header(tree, "Java发展历史")));

        // Downloaded: it opens in the app that views PDFs, and the monitor is told which.
        Intent view = XBIntentUtil.openFile(file.getPath());
        ResolveInfo reader = new ResolveInfo();
        reader.activityInfo = new ActivityInfo();
        reader.activityInfo.packageName = "com.example.reader";
        reader.activityInfo.name = "com.example.reader.View";
        shadowOf(lesson.getPackageManager()).addResolveInfoForIntent(view, reader);
        // Started services are cleared so the next one read is the monitor started by this tap.
        shadowOf(lesson.getApplication()).clearStartedServices();
        intro.findViewById(R.id.rl_open).performClick();
        Intent opened = shadowOf(lesson).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.fromFile(file), opened.getData());
        assertEquals("application/pdf", opened.getType());
        Intent monitor = shadowOf(lesson).getNextStartedService();
        assertEquals(MonitorService.class.getName(), monitor.getComponent().getClassName());
        assertEquals("101", monitor.getStringExtra("courseId"));
        assertEquals("5001", monitor.getStringExtra("resId"));
        assertEquals("browse", monitor.getStringExtra("actionType"));
        // The monitor receives the packages of the apps that resolved the view intent, here just
        // the one registered.
        assertEquals(Collections.singletonList("com.example.reader"), monitor.getStringArrayListExtra("apps"));

        // The reader stays in front for 24 minutes; then the time goes to the server.
        final int before = progress.getProgress();
        // The service is created and started with the intent the app sent, flags 0 and start id 1.
        ServiceController<MonitorService> service = Robolectric.buildService(MonitorService.class, monitor).create().startCommand(0, 1);
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) lesson.getSystemService("usagestats"));
        // The usage events put the reader in front at the current clock time and take it back out
        // 24 minutes later; one more second lets the service notice and stop itself.
        usage.addEvent("com.example.reader", ShadowSystem.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(24));
        usage.addEvent("com.example.reader", ShadowSystem.currentTimeMillis(), UsageEvents.Event.MOVE_TO_BACKGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Listening starts before the service is destroyed, and the wait below needs one
        // successful RPLearnRecord reply.
        LessonCourseTest.Replies replies = LessonCourseTest.Replies.listen();
        service.destroy();
        replies.await(RPLearnRecord.class, 1);

        // 24 of the course's 120 study minutes weigh 30 % * 24 / 120 = 6 points of progress.
        pull((SwipeRefreshLayout) fragment(lesson, LearnProgressFragment.class).getView().findViewById(R.id.flush));
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The bar must rise by exactly the 6 points computed above.
                return progress.getProgress() == before + 6;
            }
        });
    }

    @Test
    public void oneResourceDownloadsDeletesAndCancels() {
        LessonActivity lesson = openCourse("stu01", "123456", "Java程序设计");
        final View tree = tree(lesson);
        TestServer.await(shows(tree, "第一章 Java语言概述"));
        open(tree, "第一章 Java语言概述");
        open(tree, "第一个Java程序");
        final View hello = header(tree, "HelloWorld示例.txt");
        // Saved as course folder, key point folder, then the name prefixed with "1-".
        File file = new File(SDCardConstant.RESOURSE, "Java程序设计/第一个Java程序/1-HelloWorld示例.txt");

        // The swipe button reads 下载 until the file is there, then 删除.
        hello.findViewById(R.id.rl_delete).performClick();
        // The download icon is shown while the download runs and hidden once it has finished.
        assertEquals(View.VISIBLE, hello.findViewById(R.id.iv_download).getVisibility());
        TestServer.await(status(hello, "删除"));
        assertEquals(View.GONE, hello.findViewById(R.id.iv_download).getVisibility());
        assertTrue(file.exists());
        // With its only file on disk, the key point's dot is the yellow shape.
        assertEquals(R.drawable.shape_round_yellow_layout, dot(header(tree, "第一个Java程序")));
        hello.findViewById(R.id.rl_delete).performClick();
        assertEquals("删除已下载的“HelloWorld示例.txt”？", dialogText());
        answer(DialogAction.POSITIVE);
        // The file is gone straight after the confirmation, with no wait.
        assertFalse(file.exists());
        assertEquals("下载", status(hello));
        assertEquals(R.drawable.shape_round_grey_layout, dot(header(tree, "第一个Java程序")));

        // Opening it while it downloads offers to cancel.
        hello.findViewById(R.id.rl_delete).performClick();
        // The second tap comes while the download started by the first is still running, so the
        // dialog offers to cancel it.
        hello.findViewById(R.id.rl_open).performClick();
        assertEquals("“HelloWorld示例.txt”正在下载，取消下载吗？", dialogText());
        answer(DialogAction.POSITIVE);
        assertEquals("下载", status(hello));
        // After cancelling, the status reads 下载 again and the download icon is hidden.
        assertEquals(View.GONE, hello.findViewById(R.id.iv_download).getVisibility());
    }

    @Test
    public void aKeyPointOrAChapterDownloadsAndDeletesAllItsResources() {
        LessonActivity lesson = openCourse("stu01", "123456", "Java程序设计");
        final View tree = tree(lesson);
        TestServer.await(shows(tree, "第一章 Java语言概述"));
        open(tree, "第一章 Java语言概述");
        open(tree, "Java发展历史");
        final View history = header(tree, "Java发展历史");

        // A key point's swipe menu: all its files, then none.
        history.findViewById(R.id.rl_download).performClick();
        // One dialog covers all of the key point's files and gives their combined size.
        assertEquals("下载“Java发展历史”中的全部资源（共1.34KB）？", dialogText());
        answer(DialogAction.POSITIVE);
        TestServer.await(status(header(tree, "开发环境搭建.pdf"), "删除"));
        TestServer.await(status(header(tree, "Java简介.pdf"), "删除"));
        // With both files on disk, the dot turns yellow.
        assertEquals(R.drawable.shape_round_yellow_layout, dot(history));
        history.findViewById(R.id.rl_delete).performClick();
        // Confirming deletes every downloaded file of the key point; the statuses and dot change
        // without a wait.
        answer(DialogAction.POSITIVE);
        assertEquals("下载", status(header(tree, "Java简介.pdf")));
        assertEquals(R.drawable.shape_round_grey_layout, dot(history));

        // The action row's download-all, and its note when nothing is left.
        View actions = actions(tree, "Java发展历史");
        // The action row's button downloads all the key point's files after a confirmation, like
        // the swipe menu.
        actions.findViewById(R.id.rl_clear_resource).performClick();
        answer(DialogAction.POSITIVE);
        TestServer.await(status(header(tree, "开发环境搭建.pdf"), "删除"));
        TestServer.await(status(header(tree, "Java简介.pdf"), "删除"));
        actions.findViewById(R.id.rl_clear_resource).performClick();
        // Once all files are on disk, the button only shows no_resource_download and opens no
        // dialog.
        assertEquals(lesson.getString(R.string.no_resource_download), ShadowToast.getTextOfLatestToast());

        // A chapter, even one never opened: its key points' files two levels down, then none.
        View chapter = header(tree, "第二章 面向对象");
        chapter.findViewById(R.id.rl_download).performClick();
        assertEquals("下载“第二章 面向对象”中的全部资源（共1.36KB）？", dialogText());
        answer(DialogAction.POSITIVE);
        // The saved paths leave out the chapter: a key point in a section nests under the
        // section's folder, while one directly in a chapter sits under the course folder.
        final File oop = new File(SDCardConstant.RESOURSE, "Java程序设计/第一节 类与对象/类的定义/1-类与对象讲义.pdf");
        final File inherit = new File(SDCardConstant.RESOURSE, "Java程序设计/继承与多态/1-继承与多态.pdf");
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return oop.exists() && inherit.exists();
            }
        });
        chapter.findViewById(R.id.rl_download).performClick();
        // A chapter with every file on disk shows tip_no_resource_download, a different string
        // from the key point's.
        assertEquals(lesson.getString(R.string.tip_no_resource_download), ShadowToast.getTextOfLatestToast());
        open(tree, "第二章 面向对象");
        // Opening the chapter shows its key point's dot already yellow from the chapter-wide
        // download.
        assertEquals(R.drawable.shape_round_yellow_layout, dot(header(tree, "继承与多态")));
        chapter.findViewById(R.id.rl_delete).performClick();
        assertEquals("删除“第二章 面向对象”中已下载的全部资源？", dialogText());
        answer(DialogAction.POSITIVE);
        assertFalse(oop.exists());
        assertFalse(inherit.exists());
        // Deleting the chapter's files removes both and turns the key point's dot grey again.
        assertEquals(R.drawable.shape_round_grey_layout, dot(header(tree, "继承与多态")));
    }

    @Test
    public void aFollowedResourceIsListedUnderTheFollowFilter() {
        LessonActivity lesson = openCourse("stu02", "654321", "Java程序设计");
        View tree = tree(lesson);
        TestServer.await(shows(tree, "第一章 Java语言概述"));
        open(tree, "第一章 Java语言概述");
        open(tree, "Java发展历史");
        View intro = header(tree, "Java简介.pdf");
        // stu02 does not follow this resource yet, so the triangle is hidden.
        assertEquals(View.GONE, intro.findViewById(R.id.triangle).getVisibility());
        LessonCourseTest.Replies replies = LessonCourseTest.Replies.listen();
        intro.findViewById(R.id.rl_follow).performClick();
        // The label and triangle change as soon as the tap is made; the successful RPFollow reply
        // is awaited after that.
        assertEquals("取消关注", ((TextView) intro.findViewById(R.id.tv_follow)).getText().toString());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.triangle).getVisibility());
        replies.await(RPFollow.class, 1);

        pick(lesson, filters(lesson), "关注");
        assertNull(find(tree, "第二章 面向对象"));
        open(tree, "第一章 Java语言概述");
        open(tree, "Java发展历史");
        // The file stu01 follows is not listed for stu02, since following is per user.
        assertNull(find(tree, "开发环境搭建.pdf"));
        intro = header(tree, "Java简介.pdf");
        assertEquals("取消关注", ((TextView) intro.findViewById(R.id.tv_follow)).getText().toString());

        // Unfollowed, nothing is left to list.
        intro.findViewById(R.id.rl_follow).performClick();
        assertEquals("关注", ((TextView) intro.findViewById(R.id.tv_follow)).getText().toString());
        // The unfollow reply must succeed before the filter asks the server again.
        replies.await(RPUnFollow.class, 1);
        pick(lesson, filters(lesson), "关注");
        // With nothing followed, not even chapter 1 is listed.
        assertNull(find(tree, "第一章 Java语言概述"));
    }

    @Test
    public void aKeyPointsActionsOpenItsPracticeAndQuestions() {
        LessonActivity lesson = openCourse("stu01", "123456", "Java程序设计");
        View tree = tree(lesson);
        TestServer.await(shows(tree, "第一章 Java语言概述"));
        open(tree, "第二章 面向对象");
        open(tree, "继承与多态");
        actions(tree, "继承与多态").findViewById(R.id.rl_test).performClick();
        ExamActivity practice = TestServer.next(lesson);
        // The practice screen receives the key point's id, 1102, as its keyPoint extra.
        assertEquals("1102", practice.getIntent().getStringExtra("keyPoint"));
        assertNotNull(fragment(practice, PracticeFragment.class));
        actions(tree, "继承与多态").findViewById(R.id.rl_add_question).performClick();
        QuestionActivity questions = TestServer.next(lesson);
        assertEquals("1102", questions.getIntent().getStringExtra("keyPoint"));
        assertNotNull(fragment(questions, QuestionListFragment.class));

        // A passed key point, or one that counts for nothing, has no practice to open.
        open(tree, "第一章 Java语言概述");
        open(tree, "Java发展历史");
        actions(tree, "Java发展历史").findViewById(R.id.rl_test).performClick();
        // A passed key point only shows pass_knowledge.
        assertEquals(lesson.getString(R.string.pass_knowledge), ShadowToast.getTextOfLatestToast());
        open(tree, "课程导学");
        actions(tree, "课程导学").findViewById(R.id.rl_test).performClick();
        // This key point shows test_knowledge_failure instead, and no screen is started by either
        // tap.
        assertEquals(lesson.getString(R.string.test_knowledge_failure), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lesson).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    /** The action row (practice, question, note, download all) of an open key point. */
    public static View actions(View tree, String keyPoint) {
        // The action row is the node_items view inside the container holding the key point's
        // header row, and is found only while the key point is open.
        return ((View) header(tree, keyPoint).getParent()).findViewById(com.unnamed.b.atv.R.id.node_items);
    }

    /** The rows that listen to the download manager. */
    static List<?> listeners() throws ReflectiveOperationException {
        // The download manager's private listener list is read by reflection; the list object
        // itself is returned, which the filter test also uses as a lock.
        Field list = XBDownLoadManager.class.getDeclaredField("listernList");
        list.setAccessible(true);
        return (List<?>) list.get(XBDownLoadManager.getInstance());
    }

    public static String status(View resource) {
        // A resource row's status text, either 下载 or 删除 in these tests.
        return ((TextView) resource.findViewById(R.id.tv_status)).getText().toString();
    }

    public static Callable<Boolean> status(final View resource, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A wait condition that holds once the resource's status text equals text.
                return text.equals(status(resource));
            }
        };
    }

    /** The message of the dialog shown last. */
    public static String dialogText() {
        // Assumes the last dialog is a MaterialDialog and returns its content text.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /** Taps the filter button: the grid of filters it opens. */
    public static View filters(LessonActivity lesson) {
        tree(lesson).findViewById(R.id.fab).performClick();
        // Running the looper commits the filter fragment the tap added, so it can be looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final View grid = fragment(lesson, FliterFragment.class).getView();
        // The tags sit below the placeholders: scroll to the end.
        RecyclerView list = (RecyclerView) grid.findViewById(R.id.rv_list);
        // Scrolling to the last position makes the tag rows laid out, so find can reach them.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestServer.await(shows(grid, "全部"));
        return grid;
    }

    /** Picks a filter in the grid and waits for the filtered tree. */
    public static void pick(LessonActivity lesson, View grid, String name) {
        // The tap goes to the rl_mark container around the label, where the grid's click handler
        // is.
        up(find(grid, name), R.id.rl_mark).performClick();
        final View tree = tree(lesson);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tree's loading indicator hidden marks the end of the filtered load.
                return tree.findViewById(R.id.pb_load).getVisibility() == View.GONE;
            }
        });
        // Picking a filter closes the grid.
        assertNull(fragment(lesson, FliterFragment.class));
    }

    /** How many shown views under root have exactly this text. */
    public static int count(View root, String text) {
        int n = 0;
        // As with find, a subtree that is not VISIBLE counts nothing; every exact match below is
        // counted, not just the first.
        if (root.getVisibility() != View.VISIBLE) {
            return 0;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            n++;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                n += count(((ViewGroup) root).getChildAt(i), text);
            }
        }
        return n;
    }

    public static View tree(LessonActivity lesson) {
        // The chapter tree fragment's view, found in the activity or in one of its fragments'
        // child managers.
        return fragment(lesson, ChapterNewTreeFragment.class).getView();
    }

    /** The row of the tree node shown with this name. */
    public static View header(View tree, String name) {
        TextView label = find(tree, name);
        // The name goes into the failure message when no row shows it.
        assertNotNull(name, label);
        // Climbs from the label to the tree library's node_header row, which holds the row's
        // buttons.
        return up(label, com.unnamed.b.atv.R.id.node_header);
    }

    /** Taps a chapter or key point row, which opens it. */
    public static void open(View tree, String name) {
        View header = header(tree, name);
        // Chapter rows have rl_chapter and key point rows have rl_knowledge; whichever the row has
        // is clicked.
        View row = header.findViewById(R.id.rl_chapter) != null ? header.findViewById(R.id.rl_chapter) : header.findViewById(R.id.rl_knowledge);
        row.performClick();
        // One second of main-looper time passes, so work the tap schedules within that second has
        // run before the caller looks at the tree.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The drawable resource of a key point's download state dot. */
    public static int dot(View header) {
        Drawable d = header.findViewById(R.id.view_status).getBackground();
        // The shadow reports the drawable resource the background was created from, which the
        // tests compare with R.drawable ids.
        return shadowOf(d).getCreatedFromResId();
    }

    public static void delete(File f) {
        // listFiles gives null for a file or a missing path, so recursion stops there; contents go
        // before their folder so the folder is empty when deleted.
        File[] all = f.listFiles();
        if (all != null) {
            for (File x : all) {
                delete(x);
            }
        }
        f.delete();
    }
}
