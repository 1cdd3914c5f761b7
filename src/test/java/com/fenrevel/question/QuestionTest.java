/*
 * Drives the question screens: the key-point list with its asking box and paging, the question
 * detail opened from a reply push with its paged answers and answer dialog, and offline failures.
 * Lists are measured and laid out by hand at a chosen height so that scrolling has rows to act on.
 * all() keeps scrolling until the adapter's footer flag clears, then lays the list out tall enough
 * to read every row. tearDown resets the offline mode that two tests switch on.
 */
package com.fenrevel.question;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.common.Notify;
import com.cytebex.protocol.mode.request.RQAddQuestion;
import com.cytebex.protocol.mode.request.RQAnswerQuestion;
import com.cytebex.protocol.mode.response.RPAddQuestion;
import com.cytebex.protocol.mode.response.RPAnswerQuestion;
import com.fenrevel.TestServer;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.fenrevel.exam.ExamListTest;
import com.fenrevel.lesson.LessonActivity;
import com.fenrevel.main.MainActivity1;
import com.guokai.app.R;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.fenrevel.exam.ExamDetailTest.positive;
import static com.fenrevel.exam.PracticeTest.course;
import static com.fenrevel.exam.PracticeTest.home;
import static com.fenrevel.exam.PracticeTest.shown;
import static com.fenrevel.exam.PracticeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @After
    public void tearDown() {
        ExamListTest.offline(false);
    }

    @Test
    public void keyPointQuestionsArePagedAndAskingAddsOne() {
        MainActivity1 home = home("stu01", "123456");
        LessonActivity lesson = course(home, "计算机网络基础");
        tap(lesson, "第一章 网络概述");
        tap(lesson, "网络体系结构");
        // The ask entry opens the question list for the key point just tapped.
        shown(lesson, R.id.rl_add_question).get(0).performClick();
        final QuestionActivity questions = TestServer.next(lesson);
        final RecyclerView list = (RecyclerView) questions.findViewById(R.id.rv_list);
        ExamListTest.row(list, "OSI七层模型怎么记忆？");

        questions.findViewById(R.id.btn_send).performClick();
        // An empty box is refused with a toast before anything is sent.
        assertEquals("请输入问题内容", ShadowToast.getTextOfLatestToast());
        final EditText ask = (EditText) questions.findViewById(R.id.et_content);
        // Each send waits until the box is cleared again, so the fifteen questions go out one
        // after another; with the one already listed they make 16, one more than a page.
        for (int i = 1; i <= 15; i++) {
            ask.setText("第" + i + "个问题：TCP和UDP的区别？");
            questions.findViewById(R.id.btn_send).performClick();
            TestServer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ask.getText().length() == 0;
                }
            });
        }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        ExamListTest.row(list, "第15个问题：TCP和UDP的区别？");
        // A short scroll at the top of a full page loads no further page.
        layout(list, 300);
        list.scrollBy(0, 10);
        // pageNo is still 1, so the 10-pixel scroll fetched nothing.
        assertEquals(1, ((QuestionListFragment) questions.getSupportFragmentManager().findFragmentById(R.id.main_content)).pageNo);
        // Newest first, fifteen to a page; the oldest comes with the next page.
        List<String> all = all(list);
        // 15 new questions plus the older listed one give 16; that older one is the oldest, so it
        // sits last at index 15.
        assertEquals(16, all.size());
        assertEquals("第15个问题：TCP和UDP的区别？", all.get(0));
        assertEquals("OSI七层模型怎么记忆？", all.get(15));
        // With the second page loaded, a new question reloads the list from its first page.
        ask.setText("第16个问题：TCP和UDP的区别？");
        questions.findViewById(R.id.btn_send).performClick();
        ExamListTest.row(list, "第16个问题：TCP和UDP的区别？");
        // The reload starts at page one, and all() pages through again to reach 17.
        assertEquals(17, all(list).size());
    }

    @Test
    public void aReplyPushOpensTheQuestionWithItsAnswersPagedAndAnsweringAddsOne() {
        TestServer.login("stu01", "123456");
        // The bus subscriber collects add and answer replies so the test can wait for each API
        // call before making the next one.
        final List<Object> replies = new ArrayList<>();
        Object client = new Object() {
            @Subscribe
            public void added(RPAddQuestion added) {
                replies.add(added);
            }

            @Subscribe
            public void answered(RPAnswerQuestion answered) {
                replies.add(answered);
            }
        };
        BusProvider.getInstance().register(client);
        ApiClient.getInstance().addQuestion(RQAddQuestion.build("2002", "stu01", "三次握手为什么不是两次？"));
        await(replies, 1);
        // Every answer is posted under the new question's id and awaited in turn, so they are
        // stored in order from 1 to 50.
        String inqueryId = ((RPAddQuestion) replies.get(0)).getInqueryId();
        for (int i = 1; i <= 50; i++) {
            ApiClient.getInstance().answerQuestion(RQAnswerQuestion.build(inqueryId, "stu01", "回答" + i));
            await(replies, 1 + i);
        }
        BusProvider.getInstance().unregister(client);

        // An INQUERY_REPLY push carrying the question id, passed to home as the notify extra,
        // opens the question detail.
        Notify push = new Notify();
        push.setType("INQUERY_REPLY");
        push.setId(inqueryId);
        MainActivity1 home = Robolectric.buildActivity(MainActivity1.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity1.class).putExtra("notify", push)).setup().get();
        final QuestionActivity detail = TestServer.next(home);
        final RecyclerView answers = (RecyclerView) detail.findViewById(R.id.rv_list);
        ExamListTest.row(answers, "回答1");
        // The question's own reply comes apart from the answers' and may arrive later.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "张伟".equals(((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
            }
        });
        assertEquals("三次握手为什么不是两次？", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        // Fifteen answers a page, oldest first, each shown once.
        final XBRecycleAdapter adapter = (XBRecycleAdapter) answers.getAdapter();
        // 50 answers at 15 a page make pages of 15, 15, 15 and 5, so only 15 are shown at first.
        assertEquals(15, adapter.getHYItemCount());
        // A short scroll at the top loads no further page, and a later page that fails keeps the
        // answers loaded.
        layout(answers, 300);
        answers.scrollBy(0, 10);
        assertEquals(1, ((QuestionDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.main_content)).pageNo);
        // Offline, a far scroll asks for page two; it fails with a toast and the 15 loaded answers
        // stay.
        ExamListTest.offline(true);
        answers.scrollBy(0, 100000);
        TestServer.await(() -> ShadowToast.showedToast("网络不给力"));
        assertEquals(15, adapter.getHYItemCount());
        ExamListTest.offline(false);
        // Back online, pulling reloads from page one; waiting for mShowFooter means more pages
        // remain for all() to fetch.
        ExamListTest.pull(detail.findViewById(R.id.refresh));
        TestServer.await(() -> adapter.mShowFooter);
        answers.scrollToPosition(0);
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 50; i++) {
            expected.add("回答" + i);
        }
        assertEquals(expected, all(answers));

        detail.findViewById(R.id.tv_edit).performClick();
        // Confirming the dialog with no text is refused with a toast.
        positive();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.tv_edit).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("要保证双方都能确认收发能力。");
        positive();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "提交成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The list starts again from the first page, and the new answer comes last.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list holds all 50 answers by now, so a count of 15 shows it has restarted
                // from page one.
                return ((XBRecycleAdapter) answers.getAdapter()).getHYItemCount() == 15;
            }
        });
        expected.add("要保证双方都能确认收发能力。");
        // 51 rows in all, oldest first, so the new answer is last.
        assertEquals(expected, all(answers));
    }

    @Test
    public void failedAnswerListStopsTheSpinnerAndAFailedAnswerIsReported() {
        TestServer.login("stu01", "123456");
        // The detail for question iq3 is opened directly through its intent extras, without a
        // push.
        QuestionActivity detail = Robolectric.buildActivity(QuestionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                QuestionActivity.class).putExtra("mode", QuestionActivity.QUESTION_DETAIL).putExtra("inqueryId", "iq3")).setup().get();
        RecyclerView answers = (RecyclerView) detail.findViewById(R.id.rv_list);
        ExamListTest.row(answers, "可以从下往上记：物数网传会表应。");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) detail.findViewById(R.id.refresh);

        ExamListTest.offline(true);
        ExamListTest.pull(refresh);
        // The failed reload shows its message as a row, and the spinner must be stopped.
        ExamListTest.row(answers, "网络不给力");
        assertFalse(refresh.isRefreshing());
        detail.findViewById(R.id.tv_edit).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("谢谢老师");
        positive();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counting at least two toasts keeps a single earlier toast from satisfying the
                // wait.
                return ShadowToast.showedToast("网络不给力") && ShadowToast.shownToastCount() >= 2;
            }
        });
        ExamListTest.offline(false);
        // Back online, a pull brings the stored answer back.
        ExamListTest.pull(refresh);
        ExamListTest.row(answers, "可以从下往上记：物数网传会表应。");
    }

    /** Waits until the client has had the given number of replies. */
    private static void await(final List<Object> replies, final int count) {
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return replies.size() >= count;
            }
        });
    }

    /** Scrolls down page after page until the list has no more, and gives every row's content. */
    private static List<String> all(final RecyclerView list) {
        final XBRecycleAdapter adapter = (XBRecycleAdapter) list.getAdapter();
        // Each pass lays the list out 800 high, scrolls far down to ask for the next page, and
        // waits until more items arrive or the footer flag clears.
        while (adapter.mShowFooter) {
            final int before = adapter.getHYItemCount();
            layout(list, 800);
            list.scrollBy(0, 100000);
            TestServer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return adapter.getHYItemCount() > before || !adapter.mShowFooter;
                }
            });
        }
        list.scrollToPosition(0);
        // After returning to the top, a 100000-high layout binds every row as a child at once;
        // children without tv_content, such as a footer, are skipped.
        layout(list, 100000);
        List<String> all = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.tv_content);
            if (content != null) {
                all.add(content.getText().toString());
            }
        }
        return all;
    }

    private static void layout(RecyclerView list, int height) {
        // Both specs are EXACTLY, so the list takes 480 by height whatever its parent is.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
    }
}
