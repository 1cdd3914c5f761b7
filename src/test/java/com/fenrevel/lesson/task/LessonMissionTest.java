/*
 * Checks the course's tasks tab from the home screen down: row type, status and unread badges; the
 * tab's unread dot; ExamActivity launches; a before-class task's key points; and paging. It logs
 * in, opens the course from the home course list, and finds rows by their text with the helpers of
 * LessonCourseTest. The access token in UserInfoData is swapped for an invalid one to make a page
 * request fail, and is then restored. Steps depend on earlier ones: reading a task clears the
 * badges only after its detail reply has arrived and the list has been refreshed.
 */
package com.fenrevel.lesson.task;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cytebex.protocol.mode.response.RPTaskDetail;
import com.fenrevel.TestServer;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.exam.ExamActivity;
import com.fenrevel.lesson.LessonActivity;
import com.fenrevel.lesson.course.LessonCourseTest;
import com.fenrevel.lesson.course.LessonDetailFragment1;
import com.fenrevel.main.MainActivity1;
import com.guokai.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static com.fenrevel.lesson.course.LessonCourseTest.find;
import static com.fenrevel.lesson.course.LessonCourseTest.fragment;
import static com.fenrevel.lesson.course.LessonCourseTest.item;
import static com.fenrevel.lesson.course.LessonCourseTest.pull;
import static com.fenrevel.lesson.course.LessonCourseTest.shows;
import static com.fenrevel.lesson.course.LessonCourseTest.text;
import static com.fenrevel.lesson.course.LessonTreeTest.tree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course's tasks tab. */
@RunWith(RobolectricTestRunner.class)
public class LessonMissionTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void tasksShowTheirUnreadUpdatesAndOpenTheirExamOrKeyPoint() {
        // Logging in must come before MainActivity1 is built, so its course list loads for this
        // user.
        TestServer.login("stu02", "654321");
        final MainActivity1 home = Robolectric.buildActivity(MainActivity1.class).setup().get();
        final RecyclerView courses = (RecyclerView) LessonCourseTest.fragment(home, com.fenrevel.lesson.course.LessonFragment.class).getView().findViewById(R.id.rv_list);
        TestServer.await(shows(courses, "Java程序设计"));
        // The course row's badge of 1 matches the single task with an unread update, checked
        // further down.
        assertEquals("1", text(find(courses, "Java程序设计"), R.id.badgeView));
        item(find(courses, "Java程序设计")).performClick();
        // The row click starts the course screen; next takes that activity from home.
        final LessonActivity lesson = TestServer.next(home);
        final View tasks = fragment(lesson, MissionFragment.class).getView();
        TabLayout tabs = (TabLayout) fragment(lesson, LessonDetailFragment1.class).getView().findViewById(R.id.tabLayout);
        // Tab index 1 is the tasks tab, and its custom view carries the unread dot.
        final View dot = tabs.getTabAt(1).getCustomView().findViewById(R.id.view_unRead);
        TestServer.await(shows(tasks, "课后作业：面向对象"));
        // The first page holds ten of the course's eleven tasks, with the footer below.
        final XBRecycleAdapter rows = (XBRecycleAdapter) ((RecyclerView) tasks.findViewById(R.id.rv_list)).getAdapter();
        assertEquals(10, rows.getHYItemCount());
        // mShowFooter set means the adapter still expects a further page.
        assertTrue(rows.mShowFooter);
        View pre = item(find(tasks, "课前预习：Java语言概述"));
        View post = item(find(tasks, "课后作业：面向对象"));
        View later = item(find(tasks, "课前预习：类与继承"));
        assertEquals("课前", text(pre, R.id.tv_type));
        assertEquals("课后", text(post, R.id.tv_type));
        assertEquals("进行中", text(post, R.id.tv_status));
        assertEquals("未开始", text(later, R.id.tv_status));
        assertEquals(View.VISIBLE, post.findViewById(R.id.badgeView).getVisibility());
        assertEquals("1", text(post, R.id.badgeView));
        assertEquals(View.GONE, pre.findViewById(R.id.badgeView).getVisibility());
        assertEquals(View.VISIBLE, dot.getVisibility());

        // An after-class task opens its exam and is read from then on (here and on the course).
        LessonCourseTest.Replies replies = LessonCourseTest.Replies.listen();
        // An after-class task starts ExamActivity directly, here with exam id ex105 in practice
        // mode.
        post.findViewById(R.id.ll_top).performClick();
        Intent exam = shadowOf(lesson).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("ex105", exam.getStringExtra("id"));
        assertEquals("practice", exam.getStringExtra("actionType"));
        // Opening the task marks it read on the server, and the home course row's badge goes.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return item(find(courses, "Java程序设计")).findViewById(R.id.badgeView).getVisibility() == View.GONE;
            }
        });
        // The refresh waits for the detail reply, so the reloaded list already shows the task as
        // read.
        replies.await(RPTaskDetail.class, 1);
        pull((SwipeRefreshLayout) tasks.findViewById(R.id.flush));
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dot.getVisibility() == View.GONE;
            }
        });
        assertEquals(View.GONE, item(find(tasks, "课后作业：面向对象")).findViewById(R.id.badgeView).getVisibility());

        // A before-class task opens its key points and practice; a key point shows in the tree.
        pre = item(find(tasks, "课前预习：Java语言概述"));
        // The tap expands the row. requestLayout and an idle rebind it, so the row is looked up
        // again before its bottom part is checked.
        pre.findViewById(R.id.ll_top).performClick();
        tasks.requestLayout();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pre = item(find(tasks, "课前预习：Java语言概述"));
        assertEquals(View.VISIBLE, pre.findViewById(R.id.rl_bottom).getVisibility());
        ((View) find(pre, "练习").getParent()).performClick();
        exam = shadowOf(lesson).getNextStartedActivity();
        assertEquals("ex104", exam.getStringExtra("id"));
        assertEquals("preview", exam.getStringExtra("actionType"));
        ((View) find(pre, "第一个Java程序").getParent()).performClick();
        assertEquals(0, ((ViewPager) lesson.findViewById(R.id.vp_content)).getCurrentItem());
        View tree = tree(lesson);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(find(tree, "HelloWorld示例.txt"));

        // Scrolling to the end of the tasks loads the second page: the last task, and each task once.
        // A refused page is asked for again on the next scroll.
        RecyclerView list = (RecyclerView) tasks.findViewById(R.id.rv_list);
        String token = UserInfoData.getInstance().getAccessToken();
        // An invalid token makes the next-page request fail with the re-login toast.
        UserInfoData.getInstance().storeAccessToken("expired");
        list.scrollBy(0, 100000);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "登录已失效，请重新登录".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        UserInfoData.getInstance().storeAccessToken(token);
        // Scrolling back a little and down again triggers the end-of-list load a second time, now
        // with the valid token restored.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 11 rows and no footer mean the second page held the last task.
                return rows.getHYItemCount() == 11 && !rows.mShowFooter;
            }
        });
        // Laying the list out 100000 px tall makes all 11 rows child views at once. Eleven
        // distinct names then show that no task was added twice across the retried page.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(text(list.getChildAt(i), R.id.tv_mission_name));
        }
        assertEquals(11, list.getChildCount());
        assertEquals(11, shown.size());
        assertTrue(shown.contains("课前预习：网络编程"));
        // Each after-class task carries its own exam.
        item(find(tasks, "课后作业：异常处理")).findViewById(R.id.ll_top).performClick();
        assertEquals("ex106", shadowOf(lesson).getNextStartedActivity().getStringExtra("id"));
    }
}
