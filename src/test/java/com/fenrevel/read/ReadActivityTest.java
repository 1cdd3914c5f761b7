/*
 * Writes small files into the attachment folder and launches the reader and the video screen, each
 * with a bundle holding a display name and an absolute path. It checks that the reader shows the
 * named file or its failure text, and that the player gets the path and is started. file() builds
 * that bundle.
 */
package com.fenrevel.read;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenrevel.TestServer;
import com.fenrevel.app.SDCardConstant;
import com.fenrevel.lesson.LessonVideoActivity;
import com.guokai.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

    @Test
    public void theReaderAndTheVideoScreenOpenTheFileTheyAreGiven() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        File pdf = new File(SDCardConstant.ATTACHMENT, "java-intro.pdf");
        // Only a PDF header and end marker are written; the reader only needs the file to exist.
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));

        ReadActivity.launch(from, file("Java语言概述", pdf));
        ReadActivity read = TestServer.next(from);
        assertEquals("Java语言概述", ((Toolbar) read.findViewById(R.id.toolbar)).getTitle().toString());
        // The first child of rl_preview is the page view, and its selected view shows the first
        // page.
        AdapterView<?> pages = (AdapterView<?>) ((ViewGroup) read.findViewById(R.id.rl_preview)).getChildAt(0);
        assertTrue(((TextView) pages.getSelectedView()).getText().toString().startsWith("java-intro.pdf"));

        // A path with no file behind it gets the preview-failed text in place of pages.
        ReadActivity.launch(from, file("缺失", new File(SDCardConstant.ATTACHMENT, "missing.pdf")));
        read = TestServer.next(from);
        assertEquals(read.getString(R.string.preview_faile), ((TextView) read.findViewById(R.id.tv_result)).getText().toString());

        File mp4 = new File(SDCardConstant.ATTACHMENT, "intro.mp4");
        // A few bytes are enough, as only the path handed to the player and its started state are
        // checked.
        Files.write(mp4.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The video screen takes a null name; only the path is used here.
        LessonVideoActivity.launch(from, file(null, mp4));
        LessonVideoActivity video = TestServer.next(from);
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoView));
        assertEquals(mp4.getAbsolutePath(), player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    private static Bundle file(String name, File file) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("path", file.getAbsolutePath());
        return bundle;
    }
}
