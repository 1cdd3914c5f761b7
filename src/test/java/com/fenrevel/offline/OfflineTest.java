/*
 * Drives the app through a course download and then checks the offline list built from it, all
 * inside Robolectric against TestServer. The test logs in, waits for the lesson tab's two courses,
 * and opens one through the open helper. It then waits until that course's data file has content,
 * and opens the offline screen from the main screen. It checks the listed row, its resource count,
 * the play button's toast, a rebuilt fragment view and an emptied data file. The row texts read by
 * the later steps depend on the file the download step leaves behind.
 */
package com.fenrevel.offline;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrevel.TestServer;
import com.fenrevel.app.SDCardConstant;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.fenrevel.lesson.LessonActivity;
import com.fenrevel.main.MainActivity1;
import com.guokai.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @Before
    public void setUp() {
        // Each test starts from a TestServer.start call, so every test here talks to a freshly
        // started server.
        TestServer.start();
    }

    @Test
    public void aCourseOpenedForDownloadsIsListedOfflineWithItsResources() throws Exception {
        TestServer.login("stu01", "123456");
        MainActivity1 home = Robolectric.buildActivity(MainActivity1.class).setup().get();
        final RecyclerView courses = (RecyclerView) home.findViewById(R.id.rv_list);
        // Until the adapter reports both courses the rows are not there to tap, so open would fail
        // with "no course".
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((XBRecycleAdapter) courses.getAdapter()).getHYItemCount() == 2;
            }
        });
        // The downloaded course lands in a folder named after the course under
        // SDCardConstant.RESOURSE, and its data file is what the offline list reads.
        final File data = new File(SDCardConstant.RESOURSE, "Java程序设计/data");
        open(home, courses, "Java程序设计");
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-empty file is the sign that the download has written its content, not only
                // created the folder that open waits for.
                return data.length() > 0;
            }
        });

        // The rl_sign entry of the main screen is what starts OfflineActivity here, and
        // TestServer.next hands back the screen it started.
        home.findViewById(R.id.rl_sign).performClick();
        OfflineActivity offline = TestServer.next(home);
        RecyclerView list = (RecyclerView) offline.findViewById(R.id.rv_list);
        // Advancing the main looper by 100 ms lets the offline list load and lay out its rows
        // before the adapter and its children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Java程序设计", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // The count text comes from the data file written above, so it fails if the download step
        // is skipped or changes what it writes.
        assertEquals("6个资源", ((TextView) row.findViewById(R.id.tv_resource)).getText().toString());
        row.findViewById(R.id.iv_play).performClick();
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());

        // The list's view made again, as on a return from the back stack, lists the course once.
        FragmentManager fragments = offline.getSupportFragmentManager();
        Fragment shown = fragments.findFragmentById(R.id.main_content);
        // Detaching and reattaching with commitNow destroys and rebuilds the fragment's view at
        // once, so a list that appended rows again on each view creation would report 2.
        fragments.beginTransaction().detach(shown).commitNow();
        fragments.beginTransaction().attach(shown).commitNow();
        assertEquals(1, ((RecyclerView) offline.findViewById(R.id.rv_list)).getAdapter().getItemCount());

        // An empty data file lists the course with no count.
        new FileOutputStream(data).close();
        // A new OfflineActivity is built so the list is read again from the now zero-length file
        // rather than from the earlier screen's rows.
        list = (RecyclerView) Robolectric.buildActivity(OfflineActivity.class).setup().get().findViewById(R.id.rv_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.tv_resource)).getText().toString());
    }

    /** Taps the course on the lesson tab and starts the course screen it opens. */
    private static void open(MainActivity1 home, RecyclerView courses, String name) {
        // RecyclerView children exist only for rows that have been laid out, so the looper is
        // idled first or getChildCount could still be 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < courses.getChildCount(); i++) {
            View row = courses.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                row.performClick();
                // The tap starts LessonActivity, and it must be running because it is what creates
                // the course folder.
                TestServer.<LessonActivity>next(home);
                final File folder = new File(SDCardConstant.RESOURSE, name);
                TestServer.await(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return folder.isDirectory();
                    }
                });
                // Returning at the first match means a second row with the same title is never
                // tapped.
                return;
            }
        }
        // Reached only when no laid-out row carries the title, including when the list is still
        // empty.
        throw new AssertionError("no course " + name);
    }
}
