/*
 * Robolectric test of a course task's exam, opened from the chapter tree of stu02's course. The
 * exam is opened as a preview in TASK mode and left after the main looper's clock moves on an
 * hour. Leaving must finish without a dialog. Destroying the activity must bring a successful
 * RPLearnRecord on the Otto bus, after which the progress screen shows more credits. Reopened, the
 * exam is answered and submitted like any other. credits reads the progress screen before and
 * after to measure the gain.
 */
package com.fenrevel.exam;

import android.view.View;
import android.view.ViewGroup;

import com.cytebex.protocol.mode.response.RPLearnRecord;
import com.fenrevel.TestServer;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.lesson.LessonActivity;
import com.fenrevel.main.MainActivity1;
import com.fenrevel.progress.ProgressActivity;
import com.guokai.app.R;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.fenrevel.exam.ExamDetailTest.page;
import static com.fenrevel.exam.ExamDetailTest.positive;
import static com.fenrevel.exam.PracticeTest.course;
import static com.fenrevel.exam.PracticeTest.home;
import static com.fenrevel.exam.PracticeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskExamTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void missionExamsCountTheTimeSpentAndAreSubmitted() {
        MainActivity1 home = home("stu02", "654321");
        int before = credits(home);
        LessonActivity lesson = course(home, "Java程序设计");

        // A pre-class task offers its exam as a preview. Leaving asks nothing and reports the time
        // spent, which the learning progress then counts.
        tap(lesson, "课前预习：Java语言概述");
        tap(lesson, "练习");
        // ExamDetailTest.next gives the controller, not just the activity, so the test can drive
        // pause, stop and destroy itself later.
        ActivityController<ExamActivity> first = ExamDetailTest.next(lesson);
        assertEquals(ExamActivity.TASK, first.get().getIntent().getIntExtra("mode", -1));
        assertEquals("preview", first.get().getIntent().getStringExtra("actionType"));
        page(first.get(), 0);
        // Moves the main looper's clock on an hour with the page open, so the time reported on
        // leaving is one hour.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        // Counted before the back press. An unchanged count afterwards shows that leaving opened
        // no confirm dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        first.get().onBackPressed();
        assertTrue(first.get().isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        final List<RPLearnRecord> recorded = new ArrayList<>();
        // Listens on the app's Otto bus for the learn-record result. It is registered before the
        // lifecycle is driven to destroy, because the wait below expects a record from that point
        // on.
        Object server = new Object() {
            @Subscribe
            public void on(RPLearnRecord record) {
                recorded.add(record);
            }
        };
        BusProvider.getInstance().register(server);
        first.pause().stop().destroy();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !recorded.isEmpty();
            }
        });
        // The server accepted the reported study time.
        assertTrue(recorded.get(0).isSuccessFlg());
        // An hour against the course's two study hours is worth 15 of the 30 points for time.
        assertEquals(before + 15, credits(home));

        // Opened again, it is answered and submitted like any exam.
        tap(lesson, "练习");
        final ExamActivity preview = TestServer.next(lesson);
        ((ViewGroup) page(preview, 0).findViewById(R.id.ll_question)).getChildAt(0).performClick();
        // Posted with the first option of the first page picked. The test waits for the activity
        // to finish, then checks the success toast.
        preview.findViewById(R.id.btn_post).performClick();
        positive();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return preview.isFinishing();
            }
        });
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /** The "微学分" of the first course in the learning progress opened from the drawer. */
    private static int credits(MainActivity1 home) {
        // rl_learn opens the learning progress, and each call starts a new ProgressActivity.
        home.findViewById(R.id.rl_learn).performClick();
        final ProgressActivity progress = TestServer.next(home);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ll_progress becomes visible once the progress data has loaded.
                return progress.findViewById(R.id.ll_progress).getVisibility() == View.VISIBLE;
            }
        });
        String learn = ExamListTest.text(progress.findViewById(R.id.ll_progress), R.id.tv_learn);
        // Strips the label and the /100 cap, so 微学分: 45/100 gives 45. Any other text makes
        // parseInt throw.
        return Integer.parseInt(learn.replace("微学分: ", "").replace("/100", ""));
    }
}
