/*
 * Drives the main screen, MainActivity1, and its launcher under Robolectric, with a user logged in
 * through TestServer where a test needs one. Each test builds the activity, clicks views by
 * resource ID and reads what the shadows recorded: the next started activity or service, the
 * latest dialog, the next stopped service. openFirstCourse is public static and can be called from
 * other test classes. startAtVersion wraps the screen's API callback so a test can wait for the
 * update answer. dialog and imageUrl come from PersonAccountTest.
 */
package com.fenrevel.main;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cytebex.protocol.api.ApiClient;
import com.fenrevel.TestServer;
import com.fenrevel.core.dialog.XBImageDialog;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.exam.ExamActivity;
import com.fenrevel.lesson.LessonActivity;
import com.fenrevel.offline.OfflineActivity;
import com.fenrevel.person.PersonActivity;
import com.fenrevel.progress.ProgressActivity;
import com.fenrevel.service.DownLoadService;
import com.fenrevel.service.OnlineService;
import com.guokai.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static com.fenrevel.person.PersonAccountTest.dialog;
import static com.fenrevel.person.PersonAccountTest.imageUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The Robolectric application; the tests read its started and stopped services and set the
     * package version and permissions on its shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, so each test starts with TestServer started; any login is done
        // inside the test after this.
        TestServer.start();
    }

    /**
     * Consumes the next entry of the activity's started-activity queue and returns its class name;
     * with nothing started, getNextStartedActivity returns null and this throws.
     */
    private static String started(android.app.Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens the first course of the lesson tab, as a tap on its row does (it stores the course and its cover). */
    public static void openFirstCourse(MainActivity1 home) {
        final RecyclerView courses = (RecyclerView) home.findViewById(R.id.rv_list);
        // The click needs a laid-out row: waits until the list has an XBRecycleAdapter that holds
        // at least one item and at least one child view exists.
        TestServer.await(() -> courses.getAdapter() instanceof XBRecycleAdapter
                && ((XBRecycleAdapter) courses.getAdapter()).getHYItemCount() > 0 && courses.getChildCount() > 0);
        courses.getChildAt(0).performClick();
        // The tap must have started LessonActivity; started consumes that intent from the queue.
        assertEquals(LessonActivity.class.getName(), started(home));
    }

    @Test
    public void launcherRegistersAnUnknownDeviceAndOpensLoginOrTheMainScreen() {
        // READ_PHONE_STATE is granted so the launcher may read the device ID set on the shadow
        // TelephonyManager.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // Three parallel cases, case i using devices[i] and modes[i]: the first ID leads to the
        // SOLDIERREGISTER mode and the second to LOGIN. The third repeats the second ID after a
        // login, so only the stored login differs, and the main screen opens with no mode extra,
        // read as -1.
        String[] devices = {"869999000000001", "860000000000001", "860000000000001"};
        int[] modes = {PersonActivity.SOLDIERREGISTER, PersonActivity.LOGIN, -1};
        for (int i = 0; i < devices.length; i++) {
            if (i == 2) {
                // Only the last case logs in; the first two run without a stored user.
                TestServer.login("stu01", "123456");
            }
            shadowOf(phone).setDeviceId(devices[i]);
            final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            // The launcher decides asynchronously; waiting until it finishes ensures its next
            // activity has been started.
            TestServer.await(launch::isFinishing);
            Intent next = shadowOf(launch).getNextStartedActivity();
            assertEquals(i == 2 ? MainActivity1.class.getName() : PersonActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(modes[i], next.getIntExtra("mode", -1));
        }
    }

    @Test
    public void tabsSwitchPagesAndTheDrawerOpensEachScreenAndShowsTheStoredUser() throws Exception {
        TestServer.login("stu01", "123456");
        ActivityController<MainActivity1> controller = Robolectric.buildActivity(MainActivity1.class).setup();
        MainActivity1 home = controller.get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        Toolbar bar = (Toolbar) home.findViewById(R.id.toolbar);
        int green = home.getResources().getColor(R.color.xb_green);
        // Each row is {tab container, icon, label, title string}. Clicking the row at index page
        // sets the pager to (page + 1) % 4, so progress is item 1, message 2, offline 3 and lesson
        // wraps to 0.
        int[][] tabs = {{R.id.rl_progress, R.id.iv_progress, R.id.tv_progress, R.string.exam}, {R.id.rl_message, R.id.iv_message, R.id.tv_message, R.string.message},
                {R.id.rl_offline, R.id.iv_offline, R.id.tv_offline, R.string.sign}, {R.id.rl_lesson, R.id.iv_lesson, R.id.tv_lesson, R.string.lesson}};
        // The lesson tab is taken as selected at start; after each click the previously clicked
        // tab must drop back to the normal colours.
        int[] last = tabs[3];
        for (int page = 0; page < tabs.length; page++) {
            int[] tab = tabs[page];
            home.findViewById(tab[0]).performClick();
            // For page 0: rl_progress gives item 1, the exam title and green on its icon and
            // label, while the lesson tab returns to xb_tab_normal and xb_text_normal.
            assertEquals((page + 1) % 4, pager.getCurrentItem());
            assertEquals(home.getString(tab[3]), bar.getTitle());
            assertEquals(green, ((TextView) home.findViewById(tab[1])).getCurrentTextColor());
            assertEquals(green, ((TextView) home.findViewById(tab[2])).getCurrentTextColor());
            assertEquals(home.getResources().getColor(R.color.xb_tab_normal), ((TextView) home.findViewById(last[1])).getCurrentTextColor());
            assertEquals(home.getResources().getColor(R.color.xb_text_normal), ((TextView) home.findViewById(last[2])).getCurrentTextColor());
            last = tab;
        }

        // Drawer entries with their expected screen and mode, matched by index. Only
        // PersonActivity screens carry a mode; for the others -1 is compared with -1.
        int[] entries = {R.id.rl_eaxm, R.id.rl_learn, R.id.rl_sign, R.id.rl_person, R.id.rl_share, R.id.rl_feedback, R.id.rl_about_us};
        Class<?>[] screens = {ExamActivity.class, ProgressActivity.class, OfflineActivity.class, PersonActivity.class, PersonActivity.class,
                PersonActivity.class, PersonActivity.class};
        int[] modes = {-1, -1, -1, PersonActivity.PERSON_INFO, PersonActivity.SHARE, PersonActivity.FEEDBACK, PersonActivity.ABOUT_US};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            // TestServer.next gives back the screen the click started, which is then checked for
            // its class, its mode and that it is not finishing.
            android.app.Activity screen = TestServer.next(home);
            assertEquals(screens[i], screen.getClass());
            assertEquals(modes[i], screen instanceof PersonActivity ? screen.getIntent().getIntExtra("mode", -1) : -1);
            assertFalse(screen.isFinishing());
        }

        // The name and the head show the stored user, also after a course (with its cover) was opened.
        String avatar = System.getProperty("app.host") + "files/img/head-m.png";
        openFirstCourse(home);
        // Pausing and resuming runs the resume path again, so the name and head checks below read
        // the views after that pass.
        controller.pause().resume();
        assertEquals("张伟", ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(avatar, imageUrl((ImageView) home.findViewById(R.id.iv_head)));
        home.findViewById(R.id.iv_head).performClick();
        // A tap on the head shows an XBImageDialog; its image is the first child of the dialog's
        // content view and must load the same URL.
        XBImageDialog big = (XBImageDialog) ShadowDialog.getLatestDialog();
        assertTrue(big.isShowing());
        assertEquals(avatar, imageUrl((ImageView) ((ViewGroup) big.findViewById(android.R.id.content)).getChildAt(0)));
    }

    @Test
    public void theOnlineServiceRunsUntilLogoutFromTheDrawer() {
        TestServer.login("stu01", "123456");
        MainActivity1 home = Robolectric.buildActivity(MainActivity1.class).setup().get();
        boolean online = false;
        // Every started service is checked and the flag is OR-ed over all of them, so
        // OnlineService may appear at any position.
        for (Intent service : shadowOf(app).getAllStartedServices()) {
            online |= OnlineService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(online);
        home.findViewById(R.id.rl_quit).performClick();
        // Confirming the logout dialog, found by its title, must stop OnlineService first, clear
        // the login, finish the main screen and open PersonActivity in LOGIN mode.
        dialog(home.getString(R.string.logout)).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(OnlineService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(UserInfoData.getInstance().isLogin());
        assertTrue(home.isFinishing());
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(PersonActivity.LOGIN, login.getIntExtra("mode", -1));
    }

    /** Builds the main screen with the app installed at this version code; returns once the update answer was handled. */
    private MainActivity1 startAtVersion(int versionCode) {
        // The version code is written into the shadow package info before create, so the screen
        // reads that version when it checks for an update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
        ActivityController<MainActivity1> controller = Robolectric.buildActivity(MainActivity1.class).create();
        final MainActivity1 home = controller.get();
        final List<Integer> answered = new ArrayList<>();
        // The API callback is replaced between create and start. Each answer still reaches the
        // screen's own success or faile, and its request id is recorded so the caller can wait for
        // the UPDATE answer.
        home.apiClient.setRequestCallBack(new ApiClient.RequestCallBack() {
            @Override
            public void success(Object protocol, int id) {
                home.success(protocol, id);
                answered.add(id);
            }

            @Override
            public void faile(com.cytebex.protocol.mode.common.Error error, int id) {
                home.faile(error, id);
                answered.add(id);
            }
        });
        controller.start().postCreate(null).resume().visible();
        // Returns only after the UPDATE request was answered, either successfully or with a
        // failure, so by then the update dialog is either shown or absent.
        TestServer.await(() -> answered.contains(MainActivity1.UPDATE));
        return home;
    }

    @Test
    public void aNewerVersionOffersTheDownloadWhichAForcedUpdateCannotDismiss() throws Exception {
        TestServer.login("stu01", "123456");
        String title = app.getString(R.string.update_tip);
        // At version 2 no update dialog appears; at version 1 it appears and can be cancelled; at
        // version 0 it cannot be cancelled.
        startAtVersion(2);
        assertNull(dialog(title));

        MainActivity1 home = startAtVersion(1);
        MaterialDialog update = dialog(title);
        assertTrue(shadowOf(update).isCancelable() && shadowOf(update).isCancelableOnTouchOutside());
        update.getActionButton(DialogAction.POSITIVE).performClick();
        // Other started services such as OnlineService may come first, so the queue is read until
        // the DownLoadService intent; without one the loop reaches a null intent and throws.
        Intent download = shadowOf(app).getNextStartedService();
        while (!DownLoadService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(app).getNextStartedService();
        }
        String url = download.getStringExtra("url");
        assertEquals(System.getProperty("app.host") + "files/app/app-1.1.apk", url);
        // The download URL must serve at least one byte from the test host.
        try (InputStream apk = new URL(url).openStream()) {
            assertTrue(apk.read() >= 0);
        }
        assertFalse(home.isFinishing());

        // Below the oldest supported version the update is forced: it cannot be dismissed and the download closes the app.
        home = startAtVersion(0);
        update = dialog(title);
        // The forced dialog is neither cancelable nor cancelable on touch outside, and its
        // positive button finishes the screen.
        assertFalse(shadowOf(update).isCancelable() || shadowOf(update).isCancelableOnTouchOutside());
        update.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(home.isFinishing());
    }
}
