/*
 * Tests the download service through the home screen. A teaching-notice push opens a dialog whose
 * attachment is downloaded and then opened through a view intent, and an update dialog downloads a
 * package that goes to the installer. A download of a missing file reports failure and leaves no
 * file. run() does Android's part: it starts the service the screen asked for and waits for the
 * view intent that follows.
 */
package com.fenrevel.service;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cytebex.protocol.mode.common.Notify;
import com.fenrevel.TestServer;
import com.fenrevel.message.MessageTest;
import com.fenrevel.app.SDCardConstant;
import com.fenrevel.main.MainActivity1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void aNoticeAttachmentIsSavedAndOpenedAndTheUpdateGoesToTheInstaller() throws Exception {
        TestServer.login("stu01", "123456");
        Notify push = new Notify();
        push.setType("NOTIFICATION_TEACHING");
        push.setNoticeId("n1");
        MainActivity1 home = Robolectric.buildActivity(MainActivity1.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity1.class).putExtra("notify", push)).setup().get();
        // The neutral button opens the attachment list, and its first child is the attachment.
        MessageTest.awaitDialog("Java期中考试安排在第9周").getActionButton(DialogAction.NEUTRAL).performClick();
        ((ViewGroup) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView()).getChildAt(0).performClick();
        Intent open = run(home);
        File pdf = new File(SDCardConstant.ATTACHMENT, "期中考试安排.pdf");
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file is opened through a content URI ending with the saved file's name, not through
        // a file path.
        assertEquals("content", open.getData().getScheme());
        assertEquals(pdf.getName(), open.getData().getLastPathSegment());
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "US-ASCII").startsWith("%PDF"));

        // The update dialog comes next; its positive button starts the package download.
        MessageTest.awaitDialog("1.1版本更新内容").getActionButton(DialogAction.POSITIVE).performClick();
        Intent install = run(home);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(SDCardConstant.TEMP, "app-1.1.apk").length() > 0);
        // The home screen keeps running after handing the package to the installer.
        assertFalse(home.isFinishing());

        Intent missing = new Intent(home, DownLoadService.class).putExtra("name", "缺失.pdf")
                .putExtra("url", System.getProperty("app.host") + "files/notice/missing.pdf");
        Robolectric.buildService(DownLoadService.class, missing).create().startCommand(0, 2);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "缺失.pdf 下载失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A failed download leaves no file behind under the attachment name.
        assertFalse(new File(SDCardConstant.ATTACHMENT, "缺失.pdf").exists());
    }

    /** Runs the DownLoadService that the screen started, as Android would, and returns the view intent it starts. */
    private static Intent run(MainActivity1 home) {
        // Started services queue in order, so any that are not DownLoadService are skipped until
        // the download one comes up.
        Intent service = shadowOf(home).getNextStartedService();
        while (!DownLoadService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(home).getNextStartedService();
        }
        Robolectric.buildService(DownLoadService.class, service).create().startCommand(0, 1);
        final Application app = RuntimeEnvironment.getApplication();
        // The one-element array lets the anonymous Callable hand back what it found, as captured
        // locals must be final.
        final Intent[] view = new Intent[1];
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes the next started activity, so any that are not view intents are
                // passed over.
                view[0] = shadowOf(app).getNextStartedActivity();
                return view[0] != null && Intent.ACTION_VIEW.equals(view[0].getAction());
            }
        });
        return view[0];
    }
}
