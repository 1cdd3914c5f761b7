/*
 * Tests for the course list on the main screen and the course's progress tab, plus static helpers
 * that the other lesson tests import. The helpers open a course by logging in and tapping its row,
 * find fragments up to one level of child managers, find views by exact shown text through a
 * depth-first walk, and climb from a view to its list row or to an ancestor with a given id. Wait
 * conditions are Callables handed to TestServer.await. pull starts the app's refresh listener
 * directly, and sync and Replies subscribe on the app's event bus to learn when server replies
 * have arrived. Failure cases swap the stored access token for a value the server refuses and
 * later restore the saved one.
 */
package com.fenrevel.lesson.course;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.request.RQTeachingClassList;
import com.cytebex.protocol.mode.common.Protocol;
import com.cytebex.protocol.mode.response.RPFollow;
import com.cytebex.protocol.mode.response.RPLearnRecord;
import com.cytebex.protocol.mode.response.RPPostAppraise;
import com.cytebex.protocol.mode.response.RPTaskDetail;
import com.cytebex.protocol.mode.response.RPTeachingClassList;
import com.cytebex.protocol.mode.response.RPUnFollow;
import com.fenrevel.TestServer;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.lesson.LessonActivity;
import com.fenrevel.main.MainActivity1;
import com.guokai.app.R;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The course list on the main screen's course tab, and the helpers the other lesson tests use to
 * reach a course from there.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonCourseTest {

    @Before
    public void setUp() {
        // Every test reaches its screens through the test server, so it is started before each
        // test method.
        TestServer.start();
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void courseListShowsTheClassesAndATapOpensTheCourse() {
        TestServer.login("stu01", "123456");
        // setup() takes the main activity through its full start, so its course tab has a view and
        // has asked for the list.
        final MainActivity1 home = Robolectric.buildActivity(MainActivity1.class).setup().get();
        final RecyclerView list = courseList(home);
        // Two rows counted by the adapter and at least two laid out, so find can reach both
        // titles.
        await(list, 2);
        View java = find(list, "Java程序设计");
        View net = find(list, "计算机网络基础");
        assertEquals("任课老师：王建国", text(java, R.id.tv_teacher));
        assertEquals("任课老师：赵敏", text(net, R.id.tv_teacher));
        // The course text begins with six spaces of indentation before the course description.
        assertTrue(text(java, R.id.tv_content).startsWith("      本课程介绍Java语言基础"));
        // stu01 has not opened t101 (2 updates) and t102 (1) of Java, nor t201 (1) of networks.
        assertEquals("3", text(java, R.id.badgeView));
        assertEquals("1", text(net, R.id.badgeView));
        // The divider is 1dp, 3px at this density.
        View row = list.getChildAt(0);
        // The decorated bottom minus the view's own bottom is the space the item decoration adds
        // below the first row: 1dp × 3.0 density = 3px.
        assertEquals(3, list.getLayoutManager().getDecoratedBottom(row) - row.getBottom());

        // A pull reloads the list; a refused reply, or a request that fails, shows its message
        // in the head row, and the list is told to redraw.
        final List<String> redrawn = new ArrayList<>();
        // onChanged fires for whole-list notifications only, so each failed reload is expected to
        // add exactly one entry.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redrawn.add("changed");
            }
        });
        String token = UserInfoData.getInstance().getAccessToken();
        // With this refused token the reply's message is shown inside the list's head row.
        UserInfoData.getInstance().storeAccessToken("expired");
        pull((SwipeRefreshLayout) lessonFragment(home).getView().findViewById(R.id.refresh));
        TestServer.await(shows(list, "登录已失效，请重新登录"));
        // The head-row message came with exactly one redraw of the list.
        assertEquals(1, redrawn.size());
        // With this token the request fails and the message comes as a toast, so the wait below
        // counts redraws instead of looking for text.
        UserInfoData.getInstance().storeAccessToken("过期");
        pull((SwipeRefreshLayout) lessonFragment(home).getView().findViewById(R.id.refresh));
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return redrawn.size() == 2;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().contains("过期"));
        UserInfoData.getInstance().storeAccessToken(token);
        // The saved token is restored and a final pull brings back both rows.
        pull((SwipeRefreshLayout) lessonFragment(home).getView().findViewById(R.id.refresh));
        await(list, 2);

        // item climbs from the title to the row view, whose click listener opens the course.
        item(find(list, "Java程序设计")).performClick();
        final LessonActivity lesson = TestServer.next(home);
        // The tap stores the course id, class name and course name in UserInfoData before the
        // course screen reads them.
        assertEquals("101", UserInfoData.getInstance().getCourseId());
        assertEquals("软件一班", UserInfoData.getInstance().getTeachingClassName());
        assertEquals("Java程序设计", UserInfoData.getInstance().getCourseName());
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // String.valueOf turns a title that is not yet set into "null", which never
                // matches, so the wait keeps polling.
                return "Java程序设计".equals(String.valueOf(
                        ((android.support.v7.widget.Toolbar) lesson.findViewById(R.id.toolbar)).getTitle()));
            }
        });
    }

    @Test
    public void aTurnedCourseScreenShowsItsTabsAgain() {
        TestServer.login("stu01", "123456");
        MainActivity1 home = Robolectric.buildActivity(MainActivity1.class).setup().get();
        RecyclerView list = courseList(home);
        TestServer.await(shows(list, "Java程序设计"));
        item(find(list, "Java程序设计")).performClick();
        // The course screen is built from the intent the tap started, and the controller is kept
        // so the screen can be recreated.
        ActivityController<LessonActivity> lesson = Robolectric.buildActivity(LessonActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        TestServer.await(shows(lesson.get().findViewById(R.id.vp_content), "第二章 面向对象"));
        // Turned, the screen is built anew, and its chapter tab shows the tree again.
        lesson.recreate();
        TestServer.await(shows(lesson.get().findViewById(R.id.vp_content), "第二章 面向对象"));
    }

    @Test
    public void aStudentWithoutClassesSeesTheEmptyText() {
        TestServer.login("stu03", "123456");
        MainActivity1 home = Robolectric.buildActivity(MainActivity1.class).setup().get();
        RecyclerView list = courseList(home);
        // stu03 has no classes, so the list shows the empty_lesson text instead of rows.
        TestServer.await(shows(list, home.getString(R.string.empty_lesson)));
    }

    @Test
    public void progressTabShowsTheCoursesScores() {
        final LessonActivity lesson = openCourse("stu01", "123456", "Java程序设计");
        // The progress tab lives in a child fragment manager; fragment searches there as well.
        final View progress = fragment(lesson, LearnProgressFragment.class).getView();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The progress panel becomes visible only once the scores have loaded.
                return progress.findViewById(R.id.ll_progress).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Java程序设计", text(progress, R.id.tv_name));
        assertEquals("任课老师：王建国", text(progress, R.id.tv_teacher));
        assertEquals("软件一班", text(progress, R.id.tv_class));
        // The total is a whole number out of 100, and the rank is a position over a count.
        assertTrue(text(progress, R.id.tv_total).matches("\\d+/100"));
        assertTrue(text(progress, R.id.tv_rank).matches("\\d+/\\d+"));
        ViewGroup scores = (ViewGroup) progress.findViewById(R.id.score_list);
        assertEquals(3, scores.getChildCount());
        // Three score rows with maxima 20, 20 and 60, which add up to the total's 100.
        String[][] rows = {{"考勤", "/20"}, {"学习进度", "/20"}, {"考试成绩", "/60"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i][0], text(scores.getChildAt(i), R.id.tv_common));
            assertTrue(text(scores.getChildAt(i), R.id.tv_usually).endsWith(rows[i][1]));
        }

        // A refused reload hides the scores and says why.
        UserInfoData.getInstance().storeAccessToken("expired");
        pull((SwipeRefreshLayout) progress.findViewById(R.id.flush));
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return progress.findViewById(R.id.ll_progress).getVisibility() == View.GONE;
            }
        });
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers for lesson tests

    /** Logs in, opens the main screen and taps the course's row: the course screen it starts. */
    public static LessonActivity openCourse(String user, String password, String courseName) {
        // Logging in first makes the main screen load that user's classes; the course's row is
        // awaited before it is tapped.
        TestServer.login(user, password);
        MainActivity1 home = Robolectric.buildActivity(MainActivity1.class).setup().get();
        RecyclerView list = courseList(home);
        TestServer.await(shows(list, courseName));
        item(find(list, courseName)).performClick();
        // The course screen started by the tap is returned.
        return TestServer.next(home);
    }

    static Fragment lessonFragment(FragmentActivity home) {
        return fragment(home, LessonFragment.class);
    }

    static RecyclerView courseList(FragmentActivity home) {
        // The course list is the rv_list view inside the main screen's course tab.
        return (RecyclerView) lessonFragment(home).getView().findViewById(R.id.rv_list);
    }

    /** The fragment of this class in the activity, or in a fragment's own manager (the course tabs). */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Fragments are searched in manager order: each top-level fragment, then its direct
        // children, before the next one. Nothing deeper is searched, and null comes back when no
        // fragment matches.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return (T) child;
                }
            }
        }
        return null;
    }

    static void await(final RecyclerView list, final int rows) {
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requires the adapter's count to equal rows and at least that many child views
                // laid out, so every row can already be found by text.
                return ((XBRecycleAdapter) list.getAdapter()).getHYItemCount() == rows && list.getChildCount() >= rows;
            }
        });
    }

    /** Waits until a view under root shows exactly this text. */
    public static Callable<Boolean> shows(final View root, final String text) {
        // No waiting happens here: the condition is checked afresh each time the caller's await
        // evaluates it.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(root, text) != null;
            }
        };
    }

    /** The shown text view under root with exactly this text, or null. */
    public static TextView find(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree, so text in a gone or invisible
        // branch never matches.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on the whole text exactly; a partial match does not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            // Children are searched in index order, so the first match depth-first is returned.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The ancestor of view (or view itself) with this id. */
    public static View up(View view, int id) {
        // Climbing stops when the parent is no longer a View, as at the top of the hierarchy; view
        // then becomes null and the assertion fails.
        while (view != null && view.getId() != id) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertNotNull(view);
        return view;
    }

    /** The list row (item view) holding view. */
    public static View item(View view) {
        // view must lie inside a RecyclerView; otherwise the climb runs past the root, and a null
        // or non-View parent throws.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The text of the view with this id in the list row holding view, or under it. */
    public static String text(View view, int id) {
        // The id is looked for under view first; when it is not there, the search moves to the
        // whole list row, so a row's title can lead to its other texts.
        View root = view.findViewById(id) != null ? view : item(view);
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Ends a pull on the list as the layout does: spinner on, then the app's refresh listener. */
    public static void pull(SwipeRefreshLayout layout) {
        try {
            // SwipeRefreshLayout keeps its refresh listener in the private field mListener;
            // reflection reads the listener the app registered.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // The spinner is switched on before the listener runs, as the layout does at the end
            // of a real pull, so the app finds itself refreshing.
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field is turned into an unchecked exception so callers need
            // no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits for the reply to one more request sent now: replies to requests sent before it have
     * arrived by then (the server answers in turn).
     */
    public static void sync() {
        final List<Object> got = new ArrayList<>();
        // The anonymous subscriber collects only RPTeachingClassList replies, the kind answering
        // the class list request sent below.
        Object subscriber = new Object() {
            @Subscribe
            public void on(RPTeachingClassList reply) {
                got.add(reply);
            }
        };
        BusProvider.getInstance().register(subscriber);
        // A class list request for the logged-in user, sent after every earlier request, so its
        // reply comes last.
        ApiClient.getInstance().teachingClassList(RQTeachingClassList.build(UserInfoData.getInstance().getUserName()));
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !got.isEmpty();
            }
        });
        // Unregistered once the reply is in, so later class list replies are not collected.
        BusProvider.getInstance().unregister(subscriber);
    }

    /** Collects the replies of these kinds that the app posts on its bus. */
    public static final class Replies {
        /**
         * Replies of every kind subscribed below, in arrival order; await filters them by kind.
         */
        private final List<Object> got = new ArrayList<>();

        public static Replies listen() {
            Replies replies = new Replies();
            // The bus delivers each reply to the on method whose parameter type matches it, and
            // this object stays registered after listen returns.
            BusProvider.getInstance().register(replies);
            return replies;
        }

        @Subscribe
        public void on(RPFollow reply) {
            got.add(reply);
        }

        @Subscribe
        public void on(RPUnFollow reply) {
            got.add(reply);
        }

        @Subscribe
        public void on(RPLearnRecord reply) {
            got.add(reply);
        }

        @Subscribe
        public void on(RPTaskDetail reply) {
            got.add(reply);
        }

        @Subscribe
        public void on(RPPostAppraise reply) {
            got.add(reply);
        }

        /** Waits until this many replies of the kind have come, all of them successful. */
        public void await(final Class<? extends Protocol> kind, final int count) {
            TestServer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Only replies of the given kind whose success flag is set are counted; failed
                    // replies are ignored.
                    int n = 0;
                    for (Object reply : got) {
                        n += kind.isInstance(reply) && ((Protocol) reply).isSuccessFlg() ? 1 : 0;
                    }
                    // At least count, so replies beyond the awaited number do not stop the wait
                    // from ending.
                    return n >= count;
                }
            });
        }
    }

    /** Taps a button of the dialog shown last. */
    public static void answer(DialogAction which) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(which).performClick();
    }
}
