/*
 * Logs a student in, opens the learning-progress screen from the home screen and checks the course
 * header and score rows. It then switches course through the drawer's course list and relaunches
 * the screen with the server offline to check the failure path. setUp starts the test server
 * before each test, and tearDown turns offline mode back off.
 */
package com.fenrevel.progress;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrevel.TestServer;
import com.fenrevel.exam.ExamListTest;
import com.fenrevel.main.MainActivity1;
import com.guokai.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.fenrevel.exam.ExamListTest.text;
import static com.fenrevel.exam.PracticeTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @After
    public void tearDown() {
        // The test switches offline mode on and never turns it off itself, so this reset keeps
        // later tests online even when an assertion fails midway.
        ExamListTest.offline(false);
    }

    @Test
    public void drawerOpensTheScoresOfEachCourse() {
        MainActivity1 home = home("stu01", "123456");
        home.findViewById(R.id.rl_learn).performClick();
        // The progress screen is the activity the click started from home; its content view
        // becomes visible only once the load finishes, hence the wait.
        final ProgressActivity progress = TestServer.next(home);
        final View page = progress.findViewById(R.id.ll_progress);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Java程序设计", text(page, R.id.tv_name));
        assertEquals("任课老师:王建国", text(page, R.id.tv_teacher));
        assertEquals("软件一班", text(page, R.id.tv_class));
        // The one exam taken in this course scored 50 of 100.
        assertEquals("50", text(page, R.id.tv_exam));
        // Rank and micro-credit depend on server data, so only their shape is checked, e.g.
        // "3/40".
        assertTrue(text(page, R.id.tv_rank), text(page, R.id.tv_rank).matches("\\d+/\\d+"));
        assertTrue(text(page, R.id.tv_learn), text(page, R.id.tv_learn).matches("微学分: \\d+/100"));
        assertEquals(Arrays.asList("考勤", "学习进度", "考试成绩"), column(page, R.id.tv_common));
        List<String> scores = column(page, R.id.tv_usually);
        // The rows run attendance, progress, exam; the first two only need a "/20" suffix, while
        // 30/60 is the same ratio as the exam's 50 of 100.
        assertTrue(scores.toString(), scores.get(0).endsWith("/20") && scores.get(1).endsWith("/20") && scores.get(2).equals("30/60"));

        // Picking a row in the drawer's list reloads the same page view in place, so the header
        // checks reuse page.
        progress.findViewById(R.id.iv_menu).performClick();
        RecyclerView courses = (RecyclerView) progress.findViewById(R.id.rv_list);
        ExamListTest.row(courses, "计算机网络基础").performClick();
        assertEquals("计算机网络基础", text(page, R.id.tv_name));
        assertEquals("任课老师:赵敏", text(page, R.id.tv_teacher));
        assertEquals("网络一班", text(page, R.id.tv_class));
        assertEquals(Arrays.asList("考勤", "学习进度", "考试成绩"), column(page, R.id.tv_common));

        ExamListTest.offline(true);
        // Launched again with the server offline, the screen shows the failure toast and ends with
        // both the content and the spinner GONE.
        ProgressActivity.launchBack(home);
        final ProgressActivity failed = TestServer.next(home);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "网络不给力".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(View.GONE, failed.findViewById(R.id.ll_progress).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.pb_load).getVisibility());
    }

    /** The texts of the score rows' views with the given id. */
    private static List<String> column(View page, int id) {
        // Each child of score_list is one row, so reading the given id from every row gives one
        // column; e.g. tv_common yields the three row titles.
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.score_list);
        List<String> all = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            all.add(text(rows.getChildAt(i), id));
        }
        return all;
    }
}
