/*
 * Robolectric test of the file picker reached from an exam question's attachment button. It
 * creates files under Robolectric's external storage and opens exam ex101. It lets FileActivity
 * list the root and the docs folder, goes up with the toolbar's navigation button and picks a
 * file. It then checks that the question's AddAdapter holds that file's absolute path. names and
 * row lay the RecyclerView out before reading it, since Robolectric binds no rows by itself.
 */
package com.fenrevel.file;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenrevel.TestServer;
import com.fenrevel.exam.ExamActivity;
import com.fenrevel.exam.adapter.AddAdapter;
import com.guokai.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fenrevel.exam.ExamDetailTest.detail;
import static com.fenrevel.exam.ExamDetailTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void pickerListsFoldersThenFilesAndHandsThePickedFileToTheQuestion() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        for (String name : new String[]{"docs/answer.txt", "docs/notes.docx", "docs/clip.mp4", "docs/book.pdf",
                "photo.jpg", "readme.md", ".hidden/secret.txt"}) {
            // mkdirs creates docs and .hidden first. createNewFile leaves the files empty, which
            // is enough because the picker only lists them.
            new File(root, name).getParentFile().mkdirs();
            new File(root, name).createNewFile();
        }
        TestServer.login("stu01", "123456");
        ExamActivity exam = detail("ex101").get();
        page(exam, 0);
        ((RecyclerView) exam.findViewById(R.id.rv_singe_sel)).getLayoutManager().findViewByPosition(3).performClick();
        // The question with the attachment button is on page 3.
        View question = page(exam, 3);
        question.findViewById(R.id.tv_attachment).performClick();
        FileActivity picker = TestServer.next(exam);

        RecyclerView files = (RecyclerView) picker.findViewById(R.id.rv_list);
        List<String> shown = names(files);
        // docs must come before photo.jpg, which shows folders are listed ahead of files.
        assertTrue(shown.toString(), shown.indexOf("docs") >= 0 && shown.indexOf("docs") < shown.indexOf("photo.jpg"));
        // The dot folder and readme.md must be left out of the root listing.
        assertTrue(shown.toString(), !shown.contains(".hidden") && !shown.contains("readme.md"));
        row(files, "docs").performClick();
        // Only two of the four files in docs are listed, in exactly this order.
        assertEquals(Arrays.asList("answer.txt", "notes.docx"), names(files));
        // Up goes back to the folder above.
        for (int i = 0; i < ((Toolbar) picker.findViewById(R.id.toolbar)).getChildCount(); i++) {
            // The toolbar's up button is an ImageButton child, and every such child found is
            // clicked.
            if (((Toolbar) picker.findViewById(R.id.toolbar)).getChildAt(i) instanceof ImageButton) {
                ((Toolbar) picker.findViewById(R.id.toolbar)).getChildAt(i).performClick();
            }
        }
        // Back at the root, the listing must equal the one taken before entering docs.
        assertEquals(shown, names(files));
        row(files, "docs").performClick();
        row(files, "answer.txt").performClick();
        // Picking a file ends the picker at once.
        assertTrue(picker.isFinishing());

        AddAdapter attached = (AddAdapter) ((RecyclerView) question.findViewById(R.id.rv_list)).getAdapter();
        // The picked file reaches the question as its absolute path, and it is the only entry.
        assertEquals(Arrays.asList(new File(root, "docs/answer.txt").getAbsolutePath()), attached.getList());
    }

    private static List<String> names(RecyclerView files) {
        // Rows exist only after a layout pass, and only as many as fit, hence the tall frame.
        layout(files);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < files.getChildCount(); i++) {
            // Reads the attached row children in layout order, which is adapter order from the
            // top.
            names.add(((TextView) files.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView files, String name) {
        layout(files);
        for (int i = 0; i < files.getChildCount(); i++) {
            if (name.equals(((TextView) files.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                return files.getChildAt(i);
            }
        }
        // Fails with the names that were listed, to show what the picker held.
        throw new AssertionError("no " + name + " in " + names(files));
    }

    private static void layout(RecyclerView files) {
        // Exact 480 by 4000 specs give a fixed frame, so every row fits and is bound.
        files.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        files.layout(0, 0, 480, 4000);
    }
}
