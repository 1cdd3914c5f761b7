/*
 * Checks the profile's side pages reached from the main screen's drawer: sharing, feedback, about
 * and the sign-in check. The open helper logs in a fixed account and builds the main screen once
 * per test, then taps a drawer entry and takes the PersonActivity it starts. The share test reads
 * the QR image request and each send intent. The feedback test reads the text handed to the
 * feedback agent by reflection. The sign-in test drives the ripple button through a success, an
 * empty result and a network failure, switching accounts and stopping the server on the same
 * screen.
 */
package com.fenrevel.person;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.fenrevel.TestServer;
import com.fenrevel.core.widget.XBRippleLayout;
import com.fenrevel.main.MainActivity1;
import com.guokai.app.R;
import com.umeng.fb.FeedbackAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.fenrevel.person.PersonAccountTest.imageUrl;
import static com.fenrevel.person.PersonAccountTest.newAccount;
import static com.fenrevel.person.PersonAccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonPagesTest {

    /**
     * Built on the first open call in a test; JUnit makes a new instance for each test, so no
     * screen carries over between tests.
     */
    private MainActivity1 home;

    @Before
    public void setUp() {
        TestServer.start();
    }

    /** Opens a drawer entry of the main screen of a logged-in user. */
    private PersonActivity open(int entry) {
        // The login and screen build happen only once, so a second open in the same test reuses
        // the screen and session.
        if (home == null) {
            TestServer.login("stu01", "123456");
            home = Robolectric.buildActivity(MainActivity1.class).setup().get();
        }
        home.findViewById(entry).performClick();
        return TestServer.next(home);
    }

    private static CharSequence title(PersonActivity page) {
        return ((Toolbar) page.findViewById(R.id.toolbar)).getTitle();
    }

    @Test
    public void shareShowsTheServedQrCodeAndHandsTheRecommendationToEachApp() throws Exception {
        PersonActivity share = open(R.id.rl_share);
        assertEquals(share.getString(R.string.share_space), title(share));
        String qr = System.getProperty("app.host") + "files/img/app-download.png";
        assertEquals(qr, imageUrl((ImageView) share.findViewById(R.id.iv_qr_code)));
        assertTrue(PersonInfoTest.download(qr).length > 0);
        // Rows and expected targets are parallel arrays: each tapped row must address the target
        // at the same index.
        int[] rows = {R.id.rl_weixin_friend, R.id.rl_weichat, R.id.rl_weibo, R.id.rl_qq};
        String[] targets = {"com.tencent.mm.ui.tools.ShareToTimeLineUI", "com.tencent.mm.ui.tools.ShareImgUI", "com.sina.weibo", "com.tencent.mobileqq"};
        for (int i = 0; i < rows.length; i++) {
            share.findViewById(rows[i]).performClick();
            Intent sent = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            // The shared text ends with the QR image's URL, the same one the page loaded.
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(qr));
            // Some share intents name a component class and others only a package, so whichever is
            // set is compared.
            assertEquals(targets[i], sent.getComponent() != null ? sent.getComponent().getClassName() : sent.getPackage());
        }
    }

    @Test
    public void feedbackRefusesEmptyTextAndHandsTheReplyToTheFeedbackService() throws Exception {
        PersonActivity feedback = open(R.id.rl_feedback);
        assertEquals(feedback.getString(R.string.feedback), title(feedback));
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals(feedback.getString(R.string.empty_content), toast());
        // An empty message keeps the page open, while a sent one finishes it.
        assertFalse(feedback.isFinishing());
        PersonAccountTest.type(feedback, R.id.et_content, "希望增加夜间模式");
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals(feedback.getString(R.string.feedback_success), toast());
        assertTrue(feedback.isFinishing());
        // The conversation's private replies list is read by reflection, and its last entry is the
        // message just sent.
        Object conversation = new FeedbackAgent(feedback).getDefaultConversation();
        Field replies = conversation.getClass().getDeclaredField("replies");
        replies.setAccessible(true);
        List<?> sent = (List<?>) replies.get(conversation);
        Field content = sent.get(sent.size() - 1).getClass().getDeclaredField("content");
        content.setAccessible(true);
        // The sent content is the user name, a run of dashes, then the typed text.
        assertEquals("stu01-------希望增加夜间模式", content.get(sent.get(sent.size() - 1)));
    }

    @Test
    public void aboutShowsItsPageAndTheBackArrowClosesIt() {
        PersonActivity about = open(R.id.rl_about_us);
        assertEquals(about.getString(R.string.about_us), title(about));
        assertTrue(about.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof AboutUsFragment);
        Toolbar bar = (Toolbar) about.findViewById(R.id.toolbar);
        // The toolbar's navigation arrow is an ImageButton child, and clicking it must close the
        // page.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertTrue(about.isFinishing());
    }

    @Test
    public void signInChecksInToAnOpenAttendanceAndSaysWhenNoneIsOpen() {
        // A new account is used here, and the field is set directly so open's login of the fixed
        // account is not used.
        newAccount("320102199001010063", "郑伟");
        home = Robolectric.buildActivity(MainActivity1.class).setup().get();
        // The offline entry is tapped first so the sign button below can be found and used.
        home.findViewById(R.id.rl_offline).performClick();
        View sign = home.findViewById(R.id.iv_sign);
        XBRippleLayout ripple = (XBRippleLayout) home.findViewById(R.id.rl_ripple);
        sign.performClick();
        assertTrue(ripple.isRippleAnimationRunning());
        // Idling three seconds lets the ripple run its course before the request's reply is
        // awaited.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestServer.await(() -> home.getString(R.string.check_success).equals(toast()));
        assertFalse(ripple.isRippleAnimationRunning());
        // A successful check-in also starts the vibrator.
        assertTrue(shadowOf((Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // A teacher studies in no class, so no attendance is open for them.
        TestServer.login("tea02", "888888");
        sign.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestServer.await(() -> home.getString(R.string.check_empty).equals(toast()));

        // A failed request stops the ripple, so the next tap tries again.
        TestServer.start().stop();
        sign.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestServer.await(() -> home.getString(R.string.network_error).equals(toast()));
        // The failed request stops the ripple, so a further tap can start a new try.
        assertFalse(ripple.isRippleAnimationRunning());
    }
}
