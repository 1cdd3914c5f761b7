/*
 * Drives the note screen of the key point "继承与多态" in the course tree through a full add, edit and
 * delete cycle, against the test server started before the test. Each server round trip is awaited
 * with TestServer.await, and each outcome is read from the latest toast. The helpers chain in a
 * fixed order: note opens the screen and waits for its editor, then text reads the editor and menu
 * fires toolbar items. save types the text, saves and waits for closed, which holds once no
 * NoteFragment remains in the activity.
 */
package com.fenrevel.lesson.note;

import android.view.View;
import android.widget.EditText;

import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.common.Error;
import com.cytebex.protocol.mode.request.RQDeleteNote;
import com.fenrevel.TestServer;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.lesson.LessonActivity;
import com.guokai.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.fenrevel.lesson.course.LessonCourseTest.find;
import static com.fenrevel.lesson.course.LessonCourseTest.fragment;
import static com.fenrevel.lesson.course.LessonCourseTest.openCourse;
import static com.fenrevel.lesson.course.LessonCourseTest.shows;
import static com.fenrevel.lesson.course.LessonTreeTest.actions;
import static com.fenrevel.lesson.course.LessonTreeTest.filters;
import static com.fenrevel.lesson.course.LessonTreeTest.open;
import static com.fenrevel.lesson.course.LessonTreeTest.pick;
import static com.fenrevel.lesson.course.LessonTreeTest.tree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The note of a key point, from its action row in the chapter tree. */
@RunWith(RobolectricTestRunner.class)
public class LessonNoteTest {

    @Before
    public void setUp() {
        // Every step below talks to this server, so it must be up before the activity is opened.
        TestServer.start();
    }

    @Test
    public void aKeyPointsNoteIsAddedModifiedAndDeleted() {
        LessonActivity lesson = openCourse("stu02", "654321", "Java程序设计");
        View tree = tree(lesson);
        // The tree fills in asynchronously, so the test waits for the chapter to appear before
        // expanding it.
        TestServer.await(shows(tree, "第二章 面向对象"));
        // The chapter and then the section are expanded to reveal the key point's action row,
        // which note() clicks.
        open(tree, "第二章 面向对象");
        open(tree, "继承与多态");

        // No note yet: an empty editor without delete; empty text is not sent.
        NoteFragment note = note(lesson, tree);
        assertEquals("", text(note));
        assertFalse(note.getmToolbar().getMenu().findItem(R.id.action_delete).isVisible());
        // Saving an empty editor is refused with the empty_content toast, and the screen stays
        // open, so the same fragment can be saved below.
        menu(note, R.id.action_save);
        assertEquals(lesson.getString(R.string.empty_content), ShadowToast.getTextOfLatestToast());
        save(lesson, note, "多态：父类引用指向子类对象");

        // The note filter now finds the key point; its note opens for editing.
        pick(lesson, filters(lesson), "笔记");
        assertNull(find(tree, "第一章 Java语言概述"));
        open(tree, "第二章 面向对象");
        open(tree, "继承与多态");
        note = note(lesson, tree);
        assertEquals("多态：父类引用指向子类对象", text(note));
        // save returns only after the screen closes, and reopening it shows the replaced text.
        save(lesson, note, "多态：同一方法在子类中有不同实现");
        note = note(lesson, tree);
        assertEquals("多态：同一方法在子类中有不同实现", text(note));
        menu(note, R.id.action_delete);
        // A successful delete also closes the screen, so the same closed condition is awaited.
        TestServer.await(closed(lesson));
        assertEquals(lesson.getString(R.string.delete_note_success), ShadowToast.getTextOfLatestToast());

        // Modifying kept one note, so none is left.
        note = note(lesson, tree);
        assertEquals("", text(note));
        assertFalse(note.getmToolbar().getMenu().findItem(R.id.action_delete).isVisible());
        save(lesson, note, "重写与重载的区别");

        // A note deleted elsewhere meanwhile: the refusal shows, and the note stays open.
        note = note(lesson, tree);
        // A second ApiClient deletes the note behind the open screen. Its callback records either
        // the reply or the error, so the wait ends whichever way the request goes.
        final List<Object> done = new ArrayList<>();
        ApiClient other = new ApiClient();
        other.setRequestCallBack(new ApiClient.RequestCallBack() {
            @Override
            public void success(Object protocol, int code) {
                done.add(protocol);
            }

            @Override
            public void faile(Error error, int code) {
                done.add(error);
            }
        });
        // noteId is the id the open screen loaded, so this removes exactly the note being shown.
        other.requestDeteleNote(RQDeleteNote.build(note.noteId, UserInfoData.getInstance().getUserName()), 0);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !done.isEmpty();
            }
        });
        menu(note, R.id.action_delete);
        // The screen's own delete now fails, and the server's message is shown as the toast.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "笔记不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        // On a refused delete the fragment is not closed, unlike the success path.
        assertNotNull(fragment(lesson, NoteFragment.class));
        pick(lesson, filters(lesson), "笔记");
        // Re-applying the filter shows no chapter two, confirming the note is gone on the server.
        assertNull(find(tree, "第二章 面向对象"));
    }

    /** Taps the key point's note action: the note screen, once its note has loaded. */
    static NoteFragment note(LessonActivity lesson, View tree) {
        // Clicking rl_add_note in the key point's action row opens the note screen, whether or not
        // a note exists.
        actions(tree, "继承与多态").findViewById(R.id.rl_add_note).performClick();
        // Idling the main looper runs the posted fragment transaction, so fragment() can find the
        // new NoteFragment.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final NoteFragment note = fragment(lesson, NoteFragment.class);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The editor is taken to be visible only once the note's load has finished, so
                // waiting on it avoids reading stale or empty text.
                return note.getView().findViewById(R.id.et_content).getVisibility() == View.VISIBLE;
            }
        });
        return note;
    }

    static String text(NoteFragment note) {
        return ((EditText) note.getView().findViewById(R.id.et_content)).getText().toString();
    }

    /**
     * performIdentifierAction with flags 0 runs the item's handler as a tap would.
     */
    static void menu(NoteFragment note, int item) {
        note.getmToolbar().getMenu().performIdentifierAction(item, 0);
    }

    /** Types the text, saves, and waits for the screen to close. */
    static void save(LessonActivity lesson, NoteFragment note, String text) {
        ((EditText) note.getView().findViewById(R.id.et_content)).setText(text);
        menu(note, R.id.action_save);
        TestServer.await(closed(lesson));
        // A successful save is confirmed by the post_success toast after the screen has closed.
        assertEquals(lesson.getString(R.string.post_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Used as a wait condition after save and delete; it is true once the activity holds no
     * NoteFragment.
     */
    static Callable<Boolean> closed(final LessonActivity lesson) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment(lesson, NoteFragment.class) == null;
            }
        };
    }
}
