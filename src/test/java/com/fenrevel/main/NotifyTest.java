/*
 * Checks how the main screen acts on a Notify that arrives as the start intent's notify extra,
 * through a new intent, or posted on the BusProvider bus. Depending on its type, the screen opens
 * another screen, stores course data in UserInfoData, switches a tab or signs in. The started
 * helper consumes and checks the next started activity, and notify builds the message.
 */
package com.fenrevel.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;

import com.cytebex.protocol.mode.common.Notify;
import com.fenrevel.TestServer;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.exam.ExamActivity;
import com.fenrevel.exam.ExamListFragment;
import com.fenrevel.lesson.LessonActivity;
import com.fenrevel.question.QuestionActivity;
import com.guokai.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void eachNotifyTypeFromTheIntentOrTheBusDoesItsCase() {
        TestServer.login("stu01", "123456");
        // TASK_PREP opens LessonActivity on page 1 and stores the course id and class name from
        // the notify.
        Intent start = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity1.class)
                .putExtra("notify", notify("TASK_PREP", "101", "软件一班"));
        ActivityController<MainActivity1> controller = Robolectric.buildActivity(MainActivity1.class, start).setup();
        MainActivity1 home = controller.get();
        Intent lesson = started(home, LessonActivity.class);
        assertEquals(1, lesson.getIntExtra("page", 0));
        assertEquals("101", UserInfoData.getInstance().getCourseId());
        assertEquals("软件一班", UserInfoData.getInstance().getTeachingClassName());

        controller.newIntent(new Intent(home, MainActivity1.class).putExtra("notify", notify("INQUERY_REPLY", "iq1", null)));
        assertEquals("iq1", started(home, QuestionActivity.class).getStringExtra("inqueryId"));
        // A new intent without a notify extra must start nothing.
        controller.newIntent(new Intent(home, MainActivity1.class));
        assertNull(shadowOf(home).getNextStartedActivity());

        BusProvider.getInstance().post(notify("EXAM_START", "ex101", null));
        assertEquals("ex101", started(home, ExamActivity.class).getStringExtra("id"));

        // COURSE_RES_UPDATE opens lessons on page 0 and replaces the stored course id, so 101
        // becomes 102.
        BusProvider.getInstance().post(notify("COURSE_RES_UPDATE", "102", null));
        assertEquals(0, started(home, LessonActivity.class).getIntExtra("page", 0));
        assertEquals("102", UserInfoData.getInstance().getCourseId());

        // EXAM_PREP starts no screen: it moves the pager to item 1 with the exam title and sets
        // the exam list refreshing.
        BusProvider.getInstance().post(notify("EXAM_PREP", null, null));
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(home.getString(R.string.exam), ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExamListFragment) {
                assertTrue(((SwipeRefreshLayout) f.getView().findViewById(R.id.refresh)).isRefreshing());
            }
        }

        BusProvider.getInstance().post(notify("ATTENDANCE_START", null, null));
        final String signed = home.getString(R.string.check_success);
        // The attendance check answers later, so the test waits until the latest toast shows the
        // check_success text.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signed.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Fields a type does not use are left null.
     */
    private static Notify notify(String type, String id, String className) {
        Notify notify = new Notify();
        notify.setType(type);
        notify.setId(id);
        notify.settClzName(className);
        return notify;
    }

    /**
     * Consumes the next started intent; fails if it is for another screen, and throws if none was
     * started.
     */
    private static Intent started(MainActivity1 home, Class<?> screen) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
