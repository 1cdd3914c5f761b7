/*
 * Robolectric tests of the exam list against TestServer. The first test drives the exam tab from
 * the home screen, checks each row's state label and which rows open an ExamActivity. The second
 * loads the list while the server is cut off, then pulls to refresh once the server is back. The
 * static helpers are shared with the other exam tests. offline swaps ApiClient's host by
 * reflection, and tearDown must undo it. row and texts lay out and poll a RecyclerView, so rows
 * from an asynchronous load can be found.
 */
package com.fenrevel.exam;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytebex.protocol.api.ApiClient;
import com.fenrevel.TestServer;
import com.fenrevel.main.MainActivity1;
import com.guokai.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import retrofit.RestAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExamListTest {

    /**
     * The host that offline(true) replaced, kept until offline(false) puts it back. It is null
     * while the app is online, which makes offline(false) do nothing.
     */
    private static Object realHost;

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Read when JUnit builds the test instance, before the test moves the default zone, so
     * tearDown can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        // Runs after every test, failed or not, so a cut-off server never carries into the next
        // test.
        offline(false);
        TimeZone.setDefault(zone);
    }

    @Test
    public void examTabShowsRowsByStateAndOpensTheStartedOnes() {
        TestServer.login("stu01", "123456");
        // A zone where the exam that began twenty minutes ago began at 17 or 18 o'clock.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(18 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        MainActivity1 home = Robolectric.buildActivity(MainActivity1.class).setup().get();
        // The rl_progress tab switches the home screen to the exam list, whose title is checked
        // next.
        home.findViewById(R.id.rl_progress).performClick();
        assertEquals("考试", home.getSupportActionBar() != null ? String.valueOf(home.getSupportActionBar().getTitle()) : "");
        RecyclerView list = list(home.getSupportFragmentManager().getFragments(), ExamListFragment.class);
        View started = row(list, "Java期中测验");
        assertEquals("已开始", text(started, R.id.tv_minute));
        // The zone chosen above only lets the hour be 17 or 18. The date part is checked only for
        // its shape.
        assertTrue(text(started, R.id.tv_term).matches("考试时间 \\d{4}年\\d\\d月\\d\\d日 1[78]:\\d\\d"));
        assertEquals("未开始", text(row(list, "Java期末考试"), R.id.tv_minute));
        assertEquals("查看", text(row(list, "Java第一次小测"), R.id.tv_minute));

        row(list, "Java期末考试").performClick();
        // A row whose exam has not started only shows a toast and must start no activity.
        assertEquals("考试还未开始", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        started.performClick();
        ExamActivity exam = TestServer.next(home);
        assertEquals("ex101", exam.getIntent().getStringExtra("id"));
        // The -1 default makes a missing mode extra fail the comparison instead of matching.
        assertEquals(ExamActivity.EXAM_DETAIL, exam.getIntent().getIntExtra("mode", -1));
    }

    @Test
    public void failedLoadShowsItsTextAndPullToRefreshLoadsAgain() {
        TestServer.login("stu01", "123456");
        // Cut before the activity is built, so its first load already fails and the list shows the
        // error row.
        offline(true);
        ExamActivity exam = Robolectric.buildActivity(ExamActivity.class).setup().get();
        RecyclerView list = (RecyclerView) exam.findViewById(R.id.rv_list);
        row(list, "网络不给力");
        offline(false);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) exam.findViewById(R.id.refresh);
        pull(refresh);
        assertEquals("已开始", text(row(list, "Java期中测验"), R.id.tv_minute));
        // The error row must be gone once the real rows load, not kept above them.
        assertFalse(texts(list).contains("网络不给力"));
        // The load started by the refresh listener must switch off the spinner that pull switched
        // on.
        assertFalse(refresh.isRefreshing());
    }

    // ---------------------------------------------------------------- helpers for these tests

    /**
     * Cuts the app off the server (a closed loopback port) or puts it back: a failed transport,
     * the way a phone without network sees every call fail.
     */
    public static void offline(boolean off) {
        try {
            // host is a private field of the ApiClient singleton holding the RestAdapter that
            // calls go through, so replacing it redirects all later requests.
            Field host = ApiClient.class.getDeclaredField("host");
            host.setAccessible(true);
            if (off) {
                // Port 0 lets the system pick a free port. Closing the socket right away leaves
                // nothing listening there, so each connection is refused.
                ServerSocket socket = new ServerSocket(0);
                socket.close();
                realHost = host.get(ApiClient.getInstance());
                host.set(ApiClient.getInstance(), new RestAdapter.Builder()
                        .setEndpoint("http://127.0.0.1:" + socket.getLocalPort()).build());
            } else if (realHost != null) {
                // Restores the adapter saved when going offline and then clears it, so a second
                // offline(false) changes nothing.
                host.set(ApiClient.getInstance(), realHost);
                realHost = null;
            }
        } catch (Exception e) {
            // Turns reflection and socket errors into an unchecked failure of the calling test.
            throw new IllegalStateException(e);
        }
    }

    /** The list of the first fragment of the given class, once it shows rows. */
    public static RecyclerView list(List<Fragment> fragments, Class<?> type) {
        // Returns the rv_list of the first matching fragment in list order. It does not wait, so
        // the fragment's view must already exist.
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return (RecyclerView) f.getView().findViewById(R.id.rv_list);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The shown row that holds the given text, once it is there. */
    public static View row(final RecyclerView list, final String text) {
        // A one-slot array lets the anonymous Callable, which can only capture final locals, hand
        // the found view back.
        final View[] found = new View[1];
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Robolectric runs no layout pass by itself, so each poll measures and lays out a
                // 480 by 4000 pixel frame. That makes the RecyclerView bind rows for the items
                // that have arrived, and the tall frame leaves room for every row.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 4000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    // Matches any shown text anywhere inside a row, not only its title.
                    if (texts(list.getChildAt(i)).contains(text)) {
                        found[0] = list.getChildAt(i);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Every shown text under the view. */
    public static List<String> texts(View view) {
        List<String> all = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so none of its texts are collected.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                all.add(((TextView) view).getText().toString());
            }
            // Children are visited in order, so the list reads the tree depth first.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    all.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return all;
    }

    /**
     * A pull released past the trigger distance: the layout calls its refresh listener (which
     * Robolectric's animations never reach at the end of the pull).
     */
    public static void pull(View refresh) {
        try {
            // SwipeRefreshLayout keeps its OnRefreshListener in the private mListener field and
            // has no getter for it, so the field is read by reflection.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout) refresh).setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
