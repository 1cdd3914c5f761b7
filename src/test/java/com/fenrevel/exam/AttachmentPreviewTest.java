/*
 * Robolectric test that signs in, opens exam ex101 on its fourth question and taps that question's
 * attachments by their shown names. An image opens an XBImageDialog, and an office document adds
 * one PreviewFragment whose container ends up holding only a MuPDFReaderView. A PDF starts
 * ReadActivity on a file that exists on disk. A video starts an ACTION_VIEW whose URI ends in the
 * name of the local copy that getAttachmentAddress gives. The two helpers find a row by its text
 * and tap it until something is launched.
 */
package com.fenrevel.exam;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.artifex.mupdfdemo.MuPDFReaderView;
import com.fenrevel.TestServer;
import com.fenrevel.core.dialog.XBImageDialog;
import com.fenrevel.read.ReadActivity;
import com.guokai.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.fenrevel.exam.ExamListTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttachmentPreviewTest {

    @Before
    public void setUp() {
        // Each test starts the server afresh from its seed.
        TestServer.start();
    }

    @Test
    public void eachKindOfQuestionAttachmentOpensInItsViewer() {
        TestServer.login("stu01", "123456");
        final ExamActivity exam = ExamDetailTest.detail("ex101").get();
        // Waits for the first page before using the answer card, whose entry at position 3 jumps
        // to the fourth question.
        ExamDetailTest.page(exam, 0);
        ((RecyclerView) exam.findViewById(R.id.rv_singe_sel)).getLayoutManager().findViewByPosition(3).performClick();
        // Waits until the fourth question's page has a view and is resumed.
        View page = ExamDetailTest.page(exam, 3);

        attachment(page, "示意图.png").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof XBImageDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Word, Excel and PowerPoint files are converted by the server and shown as PDF.
        attachment(page, "答题模板.docx").performClick();
        // Fragment commits run later; this applies them now so the preview fragment is in the
        // list.
        exam.getSupportFragmentManager().executePendingTransactions();
        final List<Fragment> previews = new ArrayList<>();
        for (Fragment f : exam.getSupportFragmentManager().getFragments()) {
            if (f instanceof PreviewFragment) {
                previews.add(f);
            }
        }
        // Exactly one preview fragment is expected after one tap.
        assertEquals(1, previews.size());
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until loading has finished and the reader view is the container's only
                // child.
                RelativeLayout shown = (RelativeLayout) previews.get(0).getView().findViewById(R.id.rl_preview);
                return shown.getChildCount() == 1 && shown.getChildAt(0) instanceof MuPDFReaderView;
            }
        });
        assertEquals(View.GONE, previews.get(0).getView().findViewById(R.id.rl_loading).getVisibility());

        // PDF and video open from their downloaded copies.
        Intent read = opened(exam, attachment(page, "参考资料.pdf"));
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        // The path extra must name a file that already exists on disk.
        assertTrue(new File(read.getStringExtra("path")).isFile());
        // Starting ReadActivity from that intent checks that it shows the file in the PDF reader.
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, read).setup().get();
        assertTrue(((ViewGroup) reader.findViewById(R.id.rl_preview)).getChildAt(0) instanceof MuPDFReaderView);
        Intent video = opened(exam, attachment(page, "讲解视频.mp4"));
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/mp4", video.getType());
        // Recomputes the local path from the URL of question four's fifth attachment, so the lines
        // below can compare it with the launched URI.
        String copy = ((ProblemFragment) ExamDetailTest.fragment(exam, 3)).getAttachmentAddress(
                ExamDetailFragment.list.get(3).getAttachments().get(4).getAttachmentUrl(), ".mp4");
        assertTrue(new File(copy).isFile());
        // The viewer gets the downloaded copy, matched by file name against the URI's last
        // segment.
        assertEquals(new File(copy).getName(), video.getData().getLastPathSegment());
    }

    /** The attachment row of the question that shows the given name. */
    private static View attachment(View page, String name) {
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.ll_attachment);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // texts comes from ExamListTest and collects the row's visible texts.
            if (texts(rows.getChildAt(i)).contains(name)) {
                return rows.getChildAt(i);
            }
        }
        // Lists every text found, so a missing name is easy to diagnose.
        throw new AssertionError("no attachment " + name + " in " + texts(rows));
    }

    /** Taps the row until its download is there and it opens something. */
    private static Intent opened(final ExamActivity exam, final View row) {
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Early taps start the download and later ones open the file once it is there, so
                // the tap happens inside each poll.
                row.performClick();
                // peek leaves the intent queued, so the line below can take it.
                return shadowOf(exam).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(exam).getNextStartedActivity();
    }
}
