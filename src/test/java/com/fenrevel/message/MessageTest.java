/*
 * Tests the notice tab of the main screen, MessageFragment with its MessageAdapter. It covers
 * paging and the footer, a failed page load, refresh, filtering by type through MessageActivity, a
 * teaching notice's dialog with its image and attachments, deletion, and a notice whose image is
 * no picture. Helpers find the tab's list, wait for row counts or dialogs, scroll to a row by its
 * text, run the refresh listener through reflection and pick a filter cell.
 * ExamListTest.offline(true) is used for the failing page and reset after every test.
 */
package com.fenrevel.message;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cytebex.protocol.mode.common.Notice;
import com.cytebex.protocol.mode.common.Notify;
import com.cytebex.protocol.mode.response.RPNotice;
import com.fenrevel.TestServer;
import com.fenrevel.exam.ExamActivity;
import com.fenrevel.exam.ExamListTest;
import com.fenrevel.main.MainActivity1;
import com.fenrevel.message.adapter.MessageAdapter;
import com.fenrevel.service.DownLoadService;
import com.google.gson.Gson;
import com.guokai.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @After
    public void tearDown() {
        // Resets offline even when a test fails between setting and clearing it, so later tests do
        // not start offline.
        ExamListTest.offline(false);
    }

    @Test
    public void noticeTabPagesRefreshesAndHandsATappedNoticeToTheMainScreen() throws Exception {
        TestServer.login("stu01", "123456");
        MainActivity1 home = Robolectric.buildActivity(MainActivity1.class).setup().get();
        home.findViewById(R.id.rl_message).performClick();
        final RecyclerView list = list(home);
        final MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        // The first page holds 10 notices, and the footer shows while more pages may follow.
        awaitRows(adapter, 10);
        assertTrue(adapter.mShowFooter);
        View row = row(list, "Java期中测验已开始");
        assertEquals("考试开始", ((TextView) row.findViewById(R.id.tv_type_text)).getText().toString());

        // A later page that fails keeps the notices loaded.
        ExamListTest.offline(true);
        // Scrolling 5000 px down reaches the end and asks for the next page; while offline this
        // shows the failure toast and the 10 rows stay.
        list.scrollBy(0, 5000);
        TestServer.await(() -> ShadowToast.showedToast("网络不给力"));
        ExamListTest.offline(false);
        assertEquals(10, adapter.getHYItemCount());
        list.scrollToPosition(0);
        // Back at the top and idled, so the next scroll reaches the end anew and loads the next
        // page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        list.scrollBy(0, 5000);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getHYItemCount() > 10;
            }
        });
        // Once more than 10 rows are loaded the footer is hidden.
        assertFalse(adapter.mShowFooter);

        // A refresh reloads only the first page: 10 rows again, with the footer back.
        refresh(list);
        awaitRows(adapter, 10);
        assertTrue(adapter.mShowFooter);

        row(list, "Java期中测验已开始").performClick();
        Intent exam = shadowOf(home).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());
        // A tapped exam notice opens ExamActivity with that exam's id.
        assertEquals("ex101", exam.getStringExtra("id"));
    }

    @Test
    public void pickingATypeListsOnlyThatTypeAndAllListsEverything() {
        TestServer.login("stu01", "123456");
        MainActivity1 home = Robolectric.buildActivity(MainActivity1.class).setup().get();
        home.findViewById(R.id.rl_message).performClick();
        final RecyclerView list = list(home);
        final MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        awaitRows(adapter, 10);
        // The filter button sits two parents above the list, in the tab's layout.
        TextView fab = (TextView) ((View) list.getParent().getParent()).findViewById(R.id.fab);

        pick(home, fab, "考试预告");
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getHYItemCount() < 10;
            }
        });
        // The chosen type leaves 2 notices, each of type EXAM_PREP, and the button shows the
        // fa_star_o icon text.
        assertEquals(2, adapter.getHYItemCount());
        for (Notice notice : adapter.getList()) {
            assertEquals("EXAM_PREP", notice.getNoticeType());
        }
        assertEquals(home.getString(R.string.fa_star_o), fab.getText().toString());

        // Picking the all-types cell brings back the 10-row first page and the fa_search icon
        // text.
        pick(home, fab, "全部");
        awaitRows(adapter, 10);
        assertEquals(home.getString(R.string.fa_search), fab.getText().toString());
    }

    @Test
    public void teachingNoticeShowsItsTextImageAndAttachmentsAndIsGoneOnceDeleted() throws Exception {
        TestServer.login("stu02", "654321");
        ActivityController<MainActivity1> controller = Robolectric.buildActivity(MainActivity1.class).setup();
        MainActivity1 home = controller.get();
        home.findViewById(R.id.rl_message).performClick();
        final RecyclerView list = list(home);
        final MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        // Waits for the first answer of any size, since this user's row count is read from the
        // list rather than fixed.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getList() != null;
            }
        });
        int before = adapter.getHYItemCount();

        View teaching = row(list, "Java期中考试安排在第9周");
        assertEquals("各位同学：Java期中考试安排在第9周，地点A101，请按附件要求做好准备。", ((TextView) teaching.findViewById(R.id.tv_title)).getText().toString());
        teaching.performClick();
        final MaterialDialog notice = awaitDialog("Java期中考试安排在第9周");
        Spanned text = (Spanned) notice.getContentView().getText();
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, images.length);
        // The notice content carries exactly one image span, and its drawable bounds are 8 wide.
        assertEquals(8, images[0].getDrawable().getBounds().width());

        // The neutral button lists the attachments; a tap on the first starts DownLoadService with
        // that file's name and URL, with any other started services skipped.
        notice.getActionButton(DialogAction.NEUTRAL).performClick();
        MaterialDialog attachments = (MaterialDialog) ShadowDialog.getLatestDialog();
        ViewGroup names = (ViewGroup) attachments.getCustomView();
        assertEquals(2, names.getChildCount());
        assertEquals("期中考试安排.pdf", ((TextView) names.getChildAt(0)).getText().toString());
        names.getChildAt(0).performClick();
        Intent download = shadowOf(home).getNextStartedService();
        while (!DownLoadService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(home).getNextStartedService();
        }
        assertEquals("期中考试安排.pdf", download.getStringExtra("name"));
        assertTrue(download.getStringExtra("url").endsWith("/files/notice/schedule.pdf"));
        attachments.getActionButton(DialogAction.POSITIVE).performClick();

        // The negative button deletes the notice: one row fewer and n1 gone, and still gone after
        // a refresh reloads the list.
        notice.getActionButton(DialogAction.NEGATIVE).performClick();
        awaitRows(adapter, before - 1);
        assertNull(find(adapter, "n1"));
        refresh(list);
        assertEquals(before - 1, adapter.getHYItemCount());
        assertNull(find(adapter, "n1"));

        // A teaching push for the deleted n1 must now end in a dialog with the not-found text
        // instead of the notice.
        Notify push = new Notify();
        push.setType("NOTIFICATION_TEACHING");
        push.setNoticeId("n1");
        controller.newIntent(new Intent(home, MainActivity1.class).putExtra("notify", push));
        awaitDialog("通知不存在或已删除");
    }

    /**
     * Native graphics mode decodes images for real, so the text file behind the img tag is read as
     * image data, which is no picture.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNoticeWhoseImageIsNoPictureStillOpens() {
        TestServer.login("stu02", "654321");
        MainActivity1 home = Robolectric.buildActivity(MainActivity1.class).setup().get();
        // A notice image whose data is no picture: the notice shows with the image left out.
        home.showNotice(new Gson().fromJson("{notice:{noticeId:'n1',title:'守则',content:\"<p>请阅读守则。</p><img src='"
                + System.getProperty("app.host") + "files/notice/rules.txt'/>\"}}", RPNotice.class));
        awaitDialog("请阅读守则。");
    }

    private static RecyclerView list(MainActivity1 home) {
        // Searches the fragment manager's fragments for MessageFragment; throws when the notice
        // tab was never built.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                return (RecyclerView) f.getView().findViewById(R.id.rv_list);
            }
        }
        throw new AssertionError("no notice tab");
    }

    private static void awaitRows(final MessageAdapter adapter, final int count) {
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getHYItemCount() == count;
            }
        });
    }

    /** Scrolls the list to the notice whose text contains the given words and returns its row. */
    private static View row(RecyclerView list, String words) {
        // The first notice whose content contains the words wins; scrolling and idling 100 ms lets
        // the list bind that row so its view holder is found.
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getList().size(); i++) {
            if (adapter.getList().get(i).getContent().contains(words)) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no notice says " + words);
    }

    /**
     * Returns null when no notice has that id, which the deletion checks assert.
     */
    private static Notice find(MessageAdapter adapter, String noticeId) {
        for (Notice n : adapter.getList()) {
            if (n.getNoticeId().equals(noticeId)) {
                return n;
            }
        }
        return null;
    }

    /** A pull on the list: the refresh layout's listener runs as after the gesture; waits for the new first page. */
    private static void refresh(RecyclerView list) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private mListener field, and calling it
        // runs what the pull gesture would. The list's parent must be that layout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
        final MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        // The wait compares by identity: it ends once the adapter holds a different list object,
        // which it relies on the adapter taking for the new first page.
        final List<Notice> shown = adapter.getList();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getList() != shown;
            }
        });
    }

    public static MaterialDialog awaitDialog(final String words) {
        // A one-element array carries the match out of the anonymous Callable, which can only use
        // final locals.
        final MaterialDialog[] found = new MaterialDialog[1];
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only a showing MaterialDialog whose content view contains the words matches; the
                // first such dialog found is returned.
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && d instanceof MaterialDialog && ((MaterialDialog) d).getContentView() != null
                            && ((MaterialDialog) d).getContentView().getText().toString().contains(words)) {
                        found[0] = (MaterialDialog) d;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    private static void pick(MainActivity1 home, TextView fab, final String type) {
        fab.performClick();
        // The button starts MessageActivity; its grid is awaited until it holds 8 cells and then
        // idled so the cells are laid out before they are read.
        MessageActivity filter = TestServer.next(home);
        final RecyclerView grid = (RecyclerView) filter.findViewById(R.id.rv_list);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 8;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // A cell is chosen by its tv_mark label and clicked on rl_mark; the filter screen must
            // finish after the pick.
            if (type.equals(((TextView) cell.findViewById(R.id.tv_mark)).getText().toString())) {
                cell.findViewById(R.id.rl_mark).performClick();
                assertTrue(filter.isFinishing());
                return;
            }
        }
        throw new AssertionError("no cell " + type);
    }
}
