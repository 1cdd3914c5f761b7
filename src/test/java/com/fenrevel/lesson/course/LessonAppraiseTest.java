/*
 * Robolectric tests for a course's appraisal tab and its posting form, run against the test server
 * started before each test. The first test has one student post ten appraisals through ApiClient
 * and waits for their replies on the app's bus. Another student then opens the course, pages the
 * list down to an older appraisal, checks the form's validation and posts an appraisal that
 * appears at the top of the list. The second test swaps the stored access token for values the
 * server refuses, checks how each screen reports its failure, and restores the saved token between
 * steps. The form helper and LessonCourseTest's static helpers find fragments and views by their
 * shown text.
 */
package com.fenrevel.lesson.course;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.common.AppraiseDetail;
import com.cytebex.protocol.mode.common.Course;
import com.cytebex.protocol.mode.common.TClz;
import com.cytebex.protocol.mode.request.RQPostAppraise;
import com.cytebex.protocol.mode.response.RPPostAppraise;
import com.fenrevel.TestServer;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.lesson.LessonActivity;
import com.guokai.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static com.fenrevel.lesson.course.LessonCourseTest.find;
import static com.fenrevel.lesson.course.LessonCourseTest.fragment;
import static com.fenrevel.lesson.course.LessonCourseTest.openCourse;
import static com.fenrevel.lesson.course.LessonCourseTest.pull;
import static com.fenrevel.lesson.course.LessonCourseTest.shows;
import static com.fenrevel.lesson.course.LessonCourseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course's appraisals tab and its form. */
@RunWith(RobolectricTestRunner.class)
public class LessonAppraiseTest {

    @Before
    public void setUp() {
        // Every test reaches its screens through the test server, so it is started before each
        // test method.
        TestServer.start();
    }

    @Test
    public void appraisalsPageAndAPostedOneJoinsThem() {
        // Ten newer appraisals by a classmate push the first one to page 2.
        TestServer.login("stu02", "654321");
        // Listening starts before the posts are sent so no RPPostAppraise reply can be missed; the
        // posts return at once and their replies arrive later on the bus.
        LessonCourseTest.Replies replies = LessonCourseTest.Replies.listen();
        // Ten posts, all for course 101 and class 软件一班, each with an empty detail list and a week
        // number in its text, so they sort ahead of the seeded appraisal.
        for (int i = 1; i <= 10; i++) {
            RQPostAppraise post = new RQPostAppraise();
            TClz clz = new TClz();
            Course course = new Course();
            course.setCourseId(101);
            clz.setCourse(course);
            clz.setName("软件一班");
            post.settClz(clz);
            post.setContent("第" + i + "周的课很有收获");
            post.setAppraiseDtlList(new ArrayList<AppraiseDetail>());
            ApiClient.getInstance().postAppraises(post);
        }
        // Only successful replies count, so all ten appraisals are stored before the other student
        // opens the course.
        replies.await(RPPostAppraise.class, 10);

        LessonActivity lesson = openCourse("stu01", "123456", "Java程序设计");
        final View tab = fragment(lesson, AppraisesListFragment.class).getView();
        final RecyclerView list = (RecyclerView) tab.findViewById(R.id.rv_list);
        // The list's floating button becoming visible is the signal that the first page has
        // loaded.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tab.findViewById(R.id.fab).getVisibility() == View.VISIBLE;
            }
        });
        final XBRecycleAdapter rows = (XBRecycleAdapter) list.getAdapter();
        // A full first page of ten rows with the footer shown means another page can still be
        // fetched.
        assertEquals(10, rows.getHYItemCount());
        assertTrue(rows.mShowFooter);
        list.scrollBy(0, 10000);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The scroll is repeated on every poll because appended rows make the list longer,
                // and the wanted row is near its end.
                list.scrollBy(0, 10000);
                return find(list, "王老师讲得很清楚，例子丰富。") != null;
            }
        });
        // More than ten rows shows that the second page was added to the first rather than
        // replacing it.
        assertTrue(rows.getHYItemCount() > 10);
        View first = find(list, "王老师讲得很清楚，例子丰富。");
        assertEquals("李娜", text(first, R.id.tv_name));
        // Each rated item shows as its name, a colon and the score with one decimal, followed by
        // three spaces.
        assertEquals("教学内容:5.0   教学方法:4.0   教学态度:5.0   ", text(first, R.id.tv_appraise_item));

        // The form lists the course's items; a post needs text, then heads the list.
        final PostAppraiseFragment form = form(lesson, tab);
        assertEquals("评价“Java程序设计”", text(form.getView(), R.id.tv_name));
        ViewGroup items = (ViewGroup) form.getView().findViewById(R.id.ll_item);
        assertEquals(3, items.getChildCount());
        assertEquals("教学内容", text(items.getChildAt(0), R.id.tv_type));
        // Posting with empty text only shows the empty_content toast; the form stays open.
        form.getView().findViewById(R.id.btn_post).performClick();
        assertEquals(lesson.getString(R.string.empty_content), ShadowToast.getTextOfLatestToast());
        // Ratings 4, 5 and 3 go to the three item bars in order, and the posted row must show them
        // as 4.0, 5.0 and 3.0.
        float[] stars = {4, 5, 3};
        for (int i = 0; i < 3; i++) {
            ((RatingBar) items.getChildAt(i).findViewById(R.id.rb_start)).setRating(stars[i]);
        }
        // The label beside a bar follows its rating: 4 becomes "4.0" followed by the score suffix
        // string.
        assertEquals("4.0" + lesson.getString(R.string.score), text(items.getChildAt(0), R.id.tv_start));
        ((EditText) form.getView().findViewById(R.id.et_content)).setText("例子贴近实际，节奏合适");
        form.getView().findViewById(R.id.btn_post).performClick();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The new appraisal heads the list, so each poll scrolls back to the first
                // position before looking.
                list.scrollToPosition(0);
                return find(list, "例子贴近实际，节奏合适") != null;
            }
        });
        // A successful post closes the form and shows post_success.
        assertNull(fragment(lesson, PostAppraiseFragment.class));
        assertEquals(lesson.getString(R.string.post_success), ShadowToast.getTextOfLatestToast());
        View mine = find(list, "例子贴近实际，节奏合适");
        assertEquals("张伟", text(mine, R.id.tv_name));
        assertEquals("教学内容:4.0   教学方法:5.0   教学态度:3.0   ", text(mine, R.id.tv_appraise_item));
    }

    @Test
    public void eachFailureShowsOnItsOwnScreen() {
        LessonActivity lesson = openCourse("stu01", "123456", "Java程序设计");
        final View tab = fragment(lesson, AppraisesListFragment.class).getView();
        final RecyclerView list = (RecyclerView) tab.findViewById(R.id.rv_list);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tab.findViewById(R.id.fab).getVisibility() == View.VISIBLE;
            }
        });
        // Kept so the valid token can be restored once each failure has been checked.
        String token = UserInfoData.getInstance().getAccessToken();

        // The items cannot be fetched: the form says so, and the list is left as it was.
        UserInfoData.getInstance().storeAccessToken("过期");
        tab.findViewById(R.id.fab).performClick();
        // Running the main looper commits the fragment transaction the tap started, so the form
        // can be found.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final PostAppraiseFragment failed = fragment(lesson, PostAppraiseFragment.class);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed.getView().findViewById(R.id.rl_error).getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(text(failed.getView(), R.id.tv_error).isEmpty());
        // The list's button is still shown: the form's failure does not change the list tab.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.fab).getVisibility());
        // The token is restored before the form closes so the following steps load normally.
        UserInfoData.getInstance().storeAccessToken(token);
        failed.finish();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The post cannot be sent: the form says so and stays.
        PostAppraiseFragment form = form(lesson, tab);
        ((EditText) form.getView().findViewById(R.id.et_content)).setText("讲得很好");
        // The refused token is set only after the form has loaded its items, so only the post
        // itself fails.
        UserInfoData.getInstance().storeAccessToken("过期");
        // Clearing earlier toasts keeps the wait below from ending on a message left from a
        // previous step.
        ShadowToast.reset();
        form.getView().findViewById(R.id.btn_post).performClick();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends on the first toast whose text contains the refused token's value.
                return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("过期");
            }
        });
        // The last dialog shown is no longer showing once the failure has been reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(fragment(lesson, PostAppraiseFragment.class));
        form.finish();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // A refused first page shows the empty text in the list.
        UserInfoData.getInstance().storeAccessToken("expired");
        pull((SwipeRefreshLayout) tab.findViewById(R.id.flush));
        TestServer.await(shows(list, lesson.getString(R.string.empty_appraise)));
        // When the first page is refused, the button that opens the form is hidden as well.
        assertEquals(View.GONE, tab.findViewById(R.id.fab).getVisibility());
    }

    /** Taps the list's button: the appraisal form, once its items have loaded. */
    static PostAppraiseFragment form(LessonActivity lesson, View tab) {
        // The tap adds the form fragment, and running the looper commits it before the lookup.
        tab.findViewById(R.id.fab).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final PostAppraiseFragment form = fragment(lesson, PostAppraiseFragment.class);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The content panel becomes visible once the course's rating items have loaded, so
                // callers receive a form ready for input.
                return form.getView().findViewById(R.id.ll_content).getVisibility() == View.VISIBLE;
            }
        });
        return form;
    }
}
