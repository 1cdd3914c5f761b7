/*
 * Robolectric tests of the exam screens, each against a replacement server started afresh. The
 * first sitting answers all four kinds of question, attaches a photo and a voice clip, fails to
 * submit offline, then succeeds and reads the score. The other tests cover leaving an open exam
 * and coming back, the countdown with its heartbeat correction and the deadline submit, and the
 * download notice for https attachments. The static helpers below are shared with the other exam
 * tests: they open an exam, wait for a question page, pick options, run animations and write
 * files.
 */
package com.fenrevel.exam;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrevel.TestServer;
import com.fenrevel.exam.adapter.AddAdapter;
import com.guokai.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.fenrevel.exam.ExamListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExamDetailTest {

    @Before
    public void setUp() {
        // Each test starts from the server's seed data.
        TestServer.start();
    }

    @After
    public void tearDown() {
        // Turns the network back on even when a test failed while offline, so later tests still
        // have it.
        ExamListTest.offline(false);
    }

    @Test
    public void takingAnExamSendsEveryKindOfAnswerWithItsAttachmentsAndShowsTheScore() throws Exception {
        // The upload names checked at the end carry this user name.
        TestServer.login("stu02", "654321");
        ExamActivity exams = Robolectric.buildActivity(ExamActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) exams.findViewById(R.id.rv_list);
        row(list, "Java期中测验").performClick();
        // Kept as a controller, so after submitting the sitting can be driven through pause, stop
        // and destroy.
        ActivityController<ExamActivity> taking = next(exams);
        final ExamActivity exam = taking.get();

        View single = page(exam, 0);
        // The counter reads position over total, so this exam has four questions.
        assertEquals("1/4", ((TextView) exam.findViewById(R.id.btn_num)).getText().toString());
        choose(single, "B");
        single.findViewById(R.id.btn_next).performClick();
        View multiple = page(exam, 1);
        choose(multiple, "A");
        choose(multiple, "C");
        multiple.findViewById(R.id.btn_next).performClick();
        // The first row under ll_question is the first option of the true/false question; tapping
        // the row answers it.
        View yesNo = page(exam, 2);
        ((ViewGroup) yesNo.findViewById(R.id.ll_question)).getChildAt(0).performClick();
        yesNo.findViewById(R.id.btn_next).performClick();
        View subjective = page(exam, 3);
        ((EditText) subjective.findViewById(R.id.et_answer)).setText("JDK包含JRE和开发工具。");

        // A photo from the camera, handed back the way the camera app returns it.
        subjective.findViewById(R.id.tv_camera).performClick();
        // Takes the camera intent the tap started, which holds the output URI the app chose.
        ShadowActivity.IntentForResult camera = shadowOf(exam).getNextStartedActivityForResult();
        File photo = new File(((android.net.Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // No camera app runs, so the test writes the file at that URI itself.
        write(photo, "jpeg bytes");
        // RESULT_OK comes with null data, so the photo can only come from the output file.
        shadowOf(exam).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Held for the full minute, a clip is stopped by the cap, which closes the popup before
        // the finger lifts; the next hold still stops on release.
        subjective.findViewById(R.id.tv_media).performClick();
        // Pressing the popup's button starts recording; a touch at 5,5 lands inside the button.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_media)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // idleFor moves the looper's clock 62 seconds ahead and runs every task due by then, which
        // passes the one-minute cap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // A voice clip: hold the button, speak (the recorder fills its file), let go.
        subjective.findViewById(R.id.tv_media).performClick();
        View hold = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_media);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The button is held for 2.1 seconds on the looper's clock before the clip's file is
        // written and the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // mVoicePath is private; reflection reads the path that the question-four fragment records
        // to.
        Field voice = ProblemFragment.class.getDeclaredField("mVoicePath");
        voice.setAccessible(true);
        write(new File((String) voice.get(fragment(exam, 3))), "amr bytes");
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Two attachments: the photo and this clip; the hold stopped by the cap added none.
        assertEquals(2, ((RecyclerView) subjective.findViewById(R.id.rv_list)).getAdapter().getItemCount());

        // The last page's button opens the answer card, where every question shows as answered.
        assertEquals("交卷", ((TextView) subjective.findViewById(R.id.btn_next)).getText().toString());
        // On the last page this button opens the answer card instead of moving on.
        subjective.findViewById(R.id.btn_next).performClick();
        // The drawer opens by animation, which settle runs to its end.
        settle(exam);
        assertTrue(((DrawerLayout) exam.findViewById(R.id.dl_right)).isDrawerOpen(Gravity.RIGHT));
        RecyclerView card = (RecyclerView) exam.findViewById(R.id.rv_singe_sel);
        for (int i = 0; i < 4; i++) {
            // Each card entry is a CheckBox, checked once its question has an answer.
            assertTrue(((CheckBox) card.getLayoutManager().findViewByPosition(i)).isChecked());
        }
        // Without network the photo and the clip cannot be uploaded, so nothing is submitted.
        ExamListTest.offline(true);
        // Submitting asks for confirmation first; positive accepts it.
        exam.findViewById(R.id.btn_post).performClick();
        positive();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The upload-failure toast appears and the screen stays open, so nothing was
                // submitted.
                return "上传失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(exam.isFinishing());
        ExamListTest.offline(false);
        exam.findViewById(R.id.btn_post).performClick();
        positive();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A successful submit finishes the activity.
                return exam.isFinishing();
            }
        });
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Ends the sitting's lifecycle, so only the list screen stays.
        taking.pause().stop().destroy();

        // Back in the list, a refresh shows the exam done; opening it shows the score and the answers.
        ExamListTest.pull(exams.findViewById(R.id.refresh));
        // Polls until the refreshed row's tv_minute shows the label of a finished exam.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "查看".equals(ExamListTest.text(row(list, "Java期中测验"), R.id.tv_minute));
            }
        });
        row(list, "Java期中测验").performClick();
        // TestServer.next builds the activity that the list just started.
        ExamActivity done = TestServer.next(exams);
        View first = page(done, 0);
        // A finished exam shows the score where the clock was and hides the submit button.
        assertEquals("得分：60", ((TextView) done.findViewById(R.id.tv_clock)).getText().toString());
        assertEquals(View.GONE, done.findViewById(R.id.btn_post).getVisibility());
        // Question one shows that it was answered right, and names the right option, B.
        assertEquals("回答正确", ((TextView) first.findViewById(R.id.btn_tip_answer)).getText().toString());
        assertEquals("正确答案：B", ((TextView) first.findViewById(R.id.btn_right_answer)).getText().toString());
        ((RecyclerView) done.findViewById(R.id.rv_singe_sel)).getLayoutManager().findViewByPosition(3).performClick();
        // Reached through the card entry at position 3, as during the sitting.
        View answered = page(done, 3);
        // The subjective question waits for marking and shows its text answer, with the camera and
        // media buttons hidden.
        assertEquals("待老师批阅", ((TextView) answered.findViewById(R.id.btn_right_answer)).getText().toString());
        assertEquals("JDK包含JRE和开发工具。", ((EditText) answered.findViewById(R.id.et_answer)).getText().toString());
        assertEquals(View.GONE, answered.findViewById(R.id.tv_camera).getVisibility());
        assertEquals(View.GONE, answered.findViewById(R.id.tv_media).getVisibility());
        AddAdapter sent = (AddAdapter) ((RecyclerView) answered.findViewById(R.id.rv_list)).getAdapter();
        assertEquals(2, sent.getList().size());
        // The attachments sent are server URLs under files/upload/exam, named after the user, with
        // the photo first and then the clip, in the order they were added.
        assertTrue(sent.getList().get(0), sent.getList().get(0).matches("http://127\\.0\\.0\\.1:\\d+/files/upload/exam/stu02-\\d+\\.jpg"));
        assertTrue(sent.getList().get(1), sent.getList().get(1).matches("http://127\\.0\\.0\\.1:\\d+/files/upload/exam/stu02-\\d+\\.amr"));
    }

    @Test
    public void leavingAnOpenExamAsksFirstAndKeepsTheAnswersForTheNextVisit() {
        TestServer.login("stu01", "123456");
        ActivityController<ExamActivity> first = detail("ex101");
        // Chooses A on the first question before leaving.
        choose(page(first.get(), 0), "A");
        // Back on an open exam shows a confirm dialog instead of finishing.
        first.get().onBackPressed();
        assertEquals("正在考试，确定退出吗？", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertFalse(first.get().isFinishing());
        // Only confirming finishes the activity.
        positive();
        assertTrue(first.get().isFinishing());
        // Destroyed in full, so the second visit starts a new activity.
        first.pause().stop().destroy();

        ActivityController<ExamActivity> second = detail("ex101");
        View again = page(second.get(), 0);
        // The new activity shows A still chosen and B not, so the answer outlived the first
        // activity.
        assertTrue(option(again, "A").isChecked());
        assertFalse(option(again, "B").isChecked());
        second.pause().stop().destroy();
        // A finished exam is left at once.
        ExamActivity done = detail("ex103").get();
        // Waits for the page, so the exam is loaded before back is pressed.
        page(done, 0);
        done.onBackPressed();
        // A finished exam shows no dialog: back finishes it at once.
        assertTrue(done.isFinishing());
    }

    @Test
    public void theCountdownFollowsTheHeartbeatAndSubmitsAtTheDeadline() {
        TestServer.login("stu01", "123456");
        final ExamActivity exam = detail("ex201").get();
        choose(page(exam, 0), "C");
        final TextView clock = (TextView) exam.findViewById(R.id.tv_clock);
        // Each poll moves the looper's clock one second ahead until the clock shows whole minutes
        // with their unit.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return clock.getText().toString().endsWith("分钟");
            }
        });
        final int left = minutes(clock);
        // The range check leaves room for the five-minute step below.
        assertTrue(clock.getText().toString(), left > 5 && left <= 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Five minutes on the looper's clock lower the shown time by exactly five, for example
        // from 45 to 40.
        assertEquals(left - 5, minutes(clock));
        // Every ten minutes the heartbeat puts the clock back on the server's time.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // Little real time has passed on the server, so after the heartbeat the clock
                // reads at least left - 1, for example 44 or more after 40.
                return minutes(clock) >= left - 1;
            }
        });

        // Without network the clock runs on alone; at the deadline the app submits, and the
        // failure is reported.
        ExamListTest.offline(true);
        // Runs the clock past the deadline, left plus one minutes, while offline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(left + 1));
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The automatic submit fails offline, and its network-error toast is the latest.
                return "网络不给力".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // showedToast searches every toast shown, so the deadline notice counts even though it is
        // no longer the latest.
        assertTrue(ShadowToast.showedToast("考试时间到，已自动交卷"));
        // Once back online a submit sends each answer once and is taken.
        ExamListTest.offline(false);
        // A manual submit after reconnecting succeeds and finishes the exam.
        exam.findViewById(R.id.btn_post).performClick();
        positive();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return exam.isFinishing();
            }
        });
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void attachmentsAtAnHttpsAddressOpenFromTheirDownloadedCopies() {
        // Exercises AddAdapter on its own, without an activity.
        AddAdapter adapter = new AddAdapter(RuntimeEnvironment.getApplication());
        adapter.setList(Arrays.asList("https://files.example/exam/clip.mp4", "https://files.example/exam/notes.txt"));
        for (int i = 0; i < 2; i++) {
            // A null parent and view type 0 create a row holder outside any RecyclerView.
            AddAdapter.AddHolder row = (AddAdapter.AddHolder) adapter.onHYCreateViewHolder(null, 0);
            adapter.onHYBindViewHolder(row, i);
            // Reset before each tap, so the assertion reads only that tap's toast.
            ShadowToast.reset();
            row.iv_add.performClick();
            // Both the .mp4 and the .txt at https addresses show the downloading notice on the
            // first tap.
            assertEquals("正在下载中,请稍后再试", ShadowToast.getTextOfLatestToast());
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Opens an exam from the exam list, the way its rows and the notices do. */
    public static ActivityController<ExamActivity> detail(String examId) {
        // Opens through a list activity and launchExamDetail with an empty first argument, then
        // starts the activity that this launched.
        ExamActivity exams = Robolectric.buildActivity(ExamActivity.class).setup().get();
        ExamActivity.launchExamDetail(exams, "", examId);
        return next(exams);
    }

    public static int minutes(TextView clock) {
        // Strips the minutes unit and parses the rest; any other clock text throws
        // NumberFormatException, so callers wait for the unit first.
        return Integer.parseInt(clock.getText().toString().replace("分钟", ""));
    }

    /** Builds and starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each launch is taken once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // Unlike TestServer.next, returns the controller, so the caller can drive the
            // lifecycle.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The question page at the given position, once the pager has made its view. */
    public static View page(final FragmentActivity activity, final int pos) {
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = fragment(activity, pos);
                // The pager builds pages later; a page counts as ready once its fragment exists,
                // has a view and is resumed.
                return f != null && f.getView() != null && f.isResumed();
            }
        });
        return fragment(activity, pos).getView();
    }

    public static Fragment fragment(FragmentActivity activity, int pos) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Matches on the pos argument and skips fragments being removed, so a page the pager
            // is replacing is not returned; gives null when nothing matches.
            if (f instanceof ProblemFragment && f.getArguments().getInt("pos") == pos && !f.isRemoving()) {
                return f;
            }
        }
        return null;
    }

    /** Ticks the option with the given code. */
    public static void choose(View page, String code) {
        option(page, code).performClick();
    }

    public static CheckBox option(View page, String code) {
        ViewGroup options = (ViewGroup) page.findViewById(R.id.ll_question);
        for (int i = 0; i < options.getChildCount(); i++) {
            View box = options.getChildAt(i).findViewById(R.id.cb_select);
            // Each option holds its code, such as A, as the tag of its cb_select.
            if (code.equals(box.getTag())) {
                return (CheckBox) box;
            }
        }
        // Thrown when no option on the page has that code.
        throw new AssertionError("no option " + code);
    }

    /** Lets the screen's animations run to their end, frame by frame. */
    public static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a view that is not laid out yet still
        // gets a one-pixel canvas.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        // Forty 16 ms frames cover 640 ms; drawing each frame runs computeScroll, which carries
        // the drawer's scroll along.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** Confirms the dialog shown last. */
    public static void positive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    public static void write(File file, String content) throws Exception {
        // Creates missing parent folders; an existing file is overwritten, and try-with-resources
        // closes the stream.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
    }
}
