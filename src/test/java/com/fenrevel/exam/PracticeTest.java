/*
 * Robolectric tests of key-point practice, reached through a course's chapter tree and run against
 * TestServer. The long test first fails a practice. While offline the photo upload is refused and
 * nothing is submitted; once online the answers are sent. It then retries on fresh pages, passes,
 * and checks that a reopened chapter tree marks the point passed and refuses another practice. The
 * short test covers a key point with no questions and a launch while offline. The public helpers
 * log in, open a course and find shown views by text or id, polling through TestServer.await
 * because screens fill asynchronously; TaskExamTest reuses them.
 */
package com.fenrevel.exam;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytebex.protocol.mode.common.Attachment;
import com.fenrevel.TestServer;
import com.fenrevel.lesson.LessonActivity;
import com.fenrevel.lesson.course.LessonFragment;
import com.fenrevel.main.MainActivity1;
import com.guokai.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static com.fenrevel.exam.ExamDetailTest.page;
import static com.fenrevel.exam.ExamDetailTest.positive;
import static com.fenrevel.exam.ExamListTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @After
    public void tearDown() {
        // Puts the server back even when a test fails while cut off.
        ExamListTest.offline(false);
    }

    @Test
    public void aFailedPracticeIsRetriedAndAPassShowsInTheChapterTree() throws Exception {
        MainActivity1 home = home("stu02", "654321");
        LessonActivity lesson = course(home, "Java程序设计");
        tap(lesson, "第二章 面向对象");
        tap(lesson, "第一节 类与对象");
        tap(lesson, "类的定义");
        // shown returns views in tree order, so get(0) is the topmost practice entry.
        shown(lesson, R.id.rl_test).get(0).performClick();
        final ExamActivity practice = TestServer.next(lesson);
        // In practice mode tv_clock holds a label instead of a running time.
        assertEquals("练习", ((TextView) practice.findViewById(R.id.tv_clock)).getText().toString());

        // A wrong yes/no answer and a subjective answer with a photo: below the pass mark.
        View yesNo = page(practice, 0);
        ((ViewGroup) yesNo.findViewById(R.id.ll_question)).getChildAt(1).performClick();
        // Moves on to the second page, which holds the subjective question.
        yesNo.findViewById(R.id.btn_next).performClick();
        View subjective = page(practice, 1);
        subjective.findViewById(R.id.tv_camera).performClick();
        // The camera tap starts an activity for a result, and its intent names in EXTRA_OUTPUT the
        // file the app expects the photo in.
        ShadowActivity.IntentForResult camera = shadowOf(practice).getNextStartedActivityForResult();
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // No camera runs here, so the test writes that file itself, then returns RESULT_OK with a
        // null data intent, as a camera writing to EXTRA_OUTPUT would.
        ExamDetailTest.write(photo, "class diagram");
        shadowOf(practice).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Without network the photo cannot be uploaded, so nothing is submitted.
        ExamListTest.offline(true);
        practice.findViewById(R.id.btn_post).performClick();
        positive();
        // Polls until the upload-failed toast appears. The post stops there without submitting the
        // answers.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "上传失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ExamListTest.offline(false);
        // The same answers and photo are posted again, now with the server reachable.
        practice.findViewById(R.id.btn_post).performClick();
        positive();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The outcome arrives as a dialog. Waiting for its retry question shows that the
                // answers were scored as a fail.
                return ShadowDialog.getLatestDialog().isShowing()
                        && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("练习未通过，是否重新练习？");
            }
        });
        // The photo went to the server with the answers.
        Attachment sent = ExamDetailFragment.list.get(1).getAnswerAttachments().get(0);
        // The URL is the assertion message, so a failure shows what was stored.
        assertTrue(sent.getAttachmentUrl(), sent.getAttachmentUrl().startsWith("/files/upload/exam/"));
        // substring(1) drops the stored path's leading slash, so app.host must end with one. The
        // \\A delimiter makes Scanner return the whole body as one token.
        try (InputStream in = new URL(System.getProperty("app.host") + sent.getAttachmentUrl().substring(1)).openStream()) {
            assertEquals("class diagram", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }

        // Retrying starts again from the first question, on new pages, with nothing answered.
        Fragment tried = ExamDetailTest.fragment(practice, 0);
        // positive() answers the retry dialog, which restarts the practice.
        positive();
        yesNo = page(practice, 0);
        assertNotSame(tried, ExamDetailTest.fragment(practice, 0));
        // The option picked in the failed try is unchecked on the new page.
        assertEquals(false, ((android.widget.CheckBox) ((ViewGroup) yesNo.findViewById(R.id.ll_question)).getChildAt(1)).isChecked());
        ((ViewGroup) yesNo.findViewById(R.id.ll_question)).getChildAt(0).performClick();
        // This time only the first option of the yes/no question is picked before posting. The
        // test waits for the activity to finish, then checks the pass toast.
        practice.findViewById(R.id.btn_post).performClick();
        positive();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return practice.isFinishing();
            }
        });
        assertEquals("恭喜，练习已通过", ShadowToast.getTextOfLatestToast());

        // A later chapter tree marks the key point passed and offers no new practice.
        LessonActivity later = course(home, "Java程序设计");
        tap(later, "第二章 面向对象");
        tap(later, "第一节 类与对象");
        View passed = row(later, "类的定义");
        // tv_pass is the mark a row shows for a passed key point.
        assertEquals(View.VISIBLE, passed.findViewById(R.id.tv_pass).getVisibility());
        tap(later, "类的定义");
        shown(later, R.id.rl_test).get(0).performClick();
        // A passed key point answers the practice tap with this toast.
        assertEquals("该知识点已通过测试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aKeyPointWithoutQuestionsOrWithoutNetworkSaysSo() {
        MainActivity1 home = home("stu01", "123456");
        // The activity still opens for 1102 and reports the empty key point in its rl_error panel.
        ExamActivity.launchPractice(home, "1102");
        final ExamActivity empty = TestServer.next(home);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.findViewById(R.id.rl_error).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("该知识点暂无练习", ((TextView) empty.findViewById(R.id.tv_error)).getText().toString());

        // Cut off before the second launch, so loading the questions for 1002 fails and the
        // no-network toast is awaited.
        ExamListTest.offline(true);
        ExamActivity.launchPractice(home, "1002");
        // The started activity is not kept; only the toast is checked.
        TestServer.next(home);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "网络不给力".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    public static MainActivity1 home(String user, String password) {
        // Logs in before building the activity, so the home screen loads for that user.
        TestServer.login(user, password);
        return Robolectric.buildActivity(MainActivity1.class).setup().get();
    }

    /** Opens a course from the main screen's course list, as a tap on its row does. */
    public static LessonActivity course(MainActivity1 home, String name) {
        // Waits for the course row, taps it and returns the LessonActivity that the tap starts.
        RecyclerView courses = ExamListTest.list(home.getSupportFragmentManager().getFragments(), LessonFragment.class);
        ExamListTest.row(courses, name).performClick();
        return TestServer.next(home);
    }

    /** Taps the chapter tree row that shows the given name, once the tree shows it. */
    public static void tap(Activity activity, String name) {
        row(activity, name).performClick();
    }

    /** The clickable row around the shown text. */
    public static View row(final Activity activity, final String name) {
        final View[] found = new View[1];
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Searched again on every poll, since the tree grows as nodes open and data
                // arrives.
                found[0] = find(activity.getWindow().getDecorView(), name);
                return found[0] != null;
            }
        });
        View row = found[0];
        // The matched TextView is often not the clickable part, so the walk climbs to the nearest
        // ancestor with a click listener. The text must therefore sit inside one.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static View find(View view, String text) {
        // isShown is false when the view or any ancestor is not visible, so collapsed chapter
        // nodes are skipped.
        if (!view.isShown()) {
            return null;
        }
        // The whole text must match exactly, and the first match in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown views with the given id. */
    public static List<View> shown(Activity activity, int id) {
        List<View> all = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, all);
        return all;
    }

    private static void collect(View view, int id, List<View> all) {
        // Same pruning as find: a hidden view and its whole subtree are never collected.
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id) {
            all.add(view);
        }
        // Children are walked in order, so the list follows depth-first tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, all);
            }
        }
    }
}
