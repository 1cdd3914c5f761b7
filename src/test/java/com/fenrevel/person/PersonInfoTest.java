/*
 * Tests the profile screen and its sub-pages against TestServer, each on an account made for it by
 * PersonAccountTest.newAccount, except the logout test. Helpers open the profile from the main
 * screen's drawer and wait for the server's data. They pick an item from the showing select
 * dialog, download a URL's bytes, and fake the photo picker by writing into the file the app named
 * in its picker intent. The tests cover editing and reloading the profile, avatar upload from both
 * sources with a refused session, a password change, and a paged list of training projects with
 * apply and refresh races. The last one covers logout.
 */
package com.fenrevel.person;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.fenrevel.TestServer;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.exam.ExamListTest;
import com.fenrevel.main.MainActivity1;
import com.fenrevel.main.MainScreenTest;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static com.fenrevel.person.PersonAccountTest.dialog;
import static com.fenrevel.person.PersonAccountTest.imageUrl;
import static com.fenrevel.person.PersonAccountTest.newAccount;
import static com.fenrevel.person.PersonAccountTest.toast;
import static com.fenrevel.person.PersonAccountTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest {

    /**
     * Kept for the logout test, which reads the stopped service from the application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.start();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the profile from the main screen's drawer and waits for the server's profile. */
    static PersonActivity openProfile(MainActivity1 home) {
        home.findViewById(R.id.rl_person).performClick();
        final PersonActivity person = TestServer.next(home);
        // A non-empty class text is the sign that the server's profile reply has been applied to
        // the screen.
        TestServer.await(() -> text(person, R.id.tv_class).length() > 0);
        return person;
    }

    /** Picks an item of the select dialog showing. */
    private static void pick(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    static byte[] download(String url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            // The loop ends when read returns -1 at the end of the stream, and the bytes come back
            // exactly as the server sent them.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** Picks the head image from the camera (0) or the gallery (1); the picker writes the photo where the app asked. */
    private static void choosePhoto(PersonActivity person, int source, byte[] photo) throws IOException {
        person.findViewById(R.id.rl_head).performClick();
        pick(source);
        // The tap started the picker for a result, and its intent carries the EXTRA_OUTPUT Uri
        // where the app will look for the photo.
        Intent picker = shadowOf(person).getNextStartedActivityForResult().intent;
        try (OutputStream out = new FileOutputStream(new File(((Uri) picker.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()))) {
            out.write(photo);
        }
        // The result intent is empty, so the app has to read the photo from the file written above
        // rather than from returned data.
        shadowOf(person).receiveResult(picker, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void theProfileShowsTheServersDataAndASaveShowsOnReload() throws Exception {
        // A new account gives known starting values: its phone number is the one newAccount
        // registers, and it has no avatar.
        newAccount("320102199001010021", "刘洋");
        ActivityController<MainActivity1> controller = Robolectric.buildActivity(MainActivity1.class).setup();
        MainActivity1 home = controller.get();
        MainScreenTest.openFirstCourse(home);
        final PersonActivity person = openProfile(home);
        // The two arrays are parallel: each text is checked against the view id at the same index.
        String[] shown = {"320102199001010021", "刘洋", "女", "1990-1-1", "未就业", "13900001111", "退役军人职业技能培训中心"};
        int[] ids = {R.id.tv_account, R.id.et_name, R.id.tv_gender, R.id.tv_birthday, R.id.tv_employment_status, R.id.et_mobile, R.id.tv_class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(person, ids[i]));
        }

        person.findViewById(R.id.rl_gender).performClick();
        // Gender item 0 shows as the first expected value on reload below.
        pick(0);
        person.findViewById(R.id.rl_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 2 here is shown as "1991-3-5" on
        // reload.
        date.updateDate(1991, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work left by the date button before the next row is tapped.
        shadowOf(getMainLooper()).idle();
        person.findViewById(R.id.rl_employment_status).performClick();
        pick(2);
        type(person, R.id.et_name, "刘洋洋");
        type(person, R.id.et_email, "liuyang@example.com");
        ((Toolbar) person.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        TestServer.await(() -> person.getString(R.string.modify_success).equals(toast()));
        person.finish();
        // Pausing and resuming the main screen makes it show the saved name, as checked on
        // tv_name.
        controller.pause().resume();
        assertEquals("刘洋洋", text(home, R.id.tv_name));

        PersonActivity again = openProfile(home);
        shown = new String[]{"刘洋洋", "男", "1991-3-5", "创业", "liuyang@example.com"};
        ids = new int[]{R.id.et_name, R.id.tv_gender, R.id.tv_birthday, R.id.tv_employment_status, R.id.et_email};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(again, ids[i]));
        }
        // The account has no avatar: the cover of the course opened before was not saved as one.
        assertNull(imageUrl((ImageView) again.findViewById(R.id.iv_head)));
    }

    @Test
    public void aHeadImageFromTheGalleryOrCameraIsUploadedAndShownAndAFailedUploadSaysSo() throws Exception {
        newAccount("320102199001010039", "赵磊");
        ActivityController<MainActivity1> controller = Robolectric.buildActivity(MainActivity1.class).setup();
        final PersonActivity person = openProfile(controller.get());
        final ImageView head = (ImageView) person.findViewById(R.id.iv_head);
        // The test photo is a PNG fetched from the test server, so the gallery upload below can be
        // compared byte for byte.
        byte[] photo = download(System.getProperty("app.host") + "files/img/head-f.png");

        // Source 1 is the gallery item of the select dialog, and source 0 below is the camera.
        choosePhoto(person, 1, photo);
        // The loading dialog closes on the profile update's reply, which shows the server's avatar.
        TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing() && String.valueOf(imageUrl(head)).contains("/files/upload/head/"));
        final String gallery = UserInfoData.getInstance().getAvatarImgUrl();
        assertEquals(gallery, imageUrl(head));
        // Downloading the stored avatar and matching it to the photo shows the gallery image
        // reached the server unchanged.
        assertArrayEquals(photo, download(gallery));

        choosePhoto(person, 0, photo);
        // The second wait also needs a URL different from the gallery one, or the view's earlier
        // avatar would satisfy it at once.
        TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing() && !gallery.equals(imageUrl(head))
                && String.valueOf(imageUrl(head)).contains("/files/upload/head/"));
        String camera = UserInfoData.getInstance().getAvatarImgUrl();
        assertEquals(camera, imageUrl(head));
        // Only a non-empty file is checked for the camera upload, not equal bytes.
        assertTrue(download(camera).length > 0);
        // The server keeps it, and the main screen shows it.
        assertEquals(camera, TestServer.login("320102199001010039", "010039").getAvatarImgUrl());
        controller.pause().resume();
        assertEquals(camera, imageUrl((ImageView) controller.get().findViewById(R.id.iv_head)));

        // A session the server no longer knows: the upload is refused.
        UserInfoData.getInstance().storeAccessToken("ended");
        choosePhoto(person, 1, photo);
        TestServer.await(() -> person.getString(R.string.uploading_failed).equals(toast()));
        // A failed upload leaves the stored avatar at the last good URL.
        assertEquals(camera, UserInfoData.getInstance().getAvatarImgUrl());
    }

    @Test
    public void aPasswordChangeRefusesAWrongOldPasswordAndTheNewOneLogsIn() {
        newAccount("320102199001010047", "孙丽");
        MainActivity1 home = Robolectric.buildActivity(MainActivity1.class).setup().get();
        final PersonActivity person = openProfile(home);
        person.findViewById(R.id.rl_modify_password).performClick();
        shadowOf(getMainLooper()).idle();
        // With all fields empty the empty-fields toast comes before any check that needs the
        // server.
        person.findViewById(R.id.btn_sure).performClick();
        assertEquals(person.getString(R.string.empty_info), toast());
        type(person, R.id.et_old_password, "000000");
        type(person, R.id.et_new_password, "abc123");
        type(person, R.id.et_again_new_password, "abc124");
        person.findViewById(R.id.btn_sure).performClick();
        // The new password and its repetition are compared on the device, so this toast needs no
        // wait.
        assertEquals(person.getString(R.string.tip_new_password_wrong), toast());
        type(person, R.id.et_again_new_password, "abc123");
        person.findViewById(R.id.btn_sure).performClick();
        TestServer.await(() -> "原密码错误".equals(toast()));
        // The old password is the account's first password, the ID number's last six digits.
        type(person, R.id.et_old_password, "010047");
        person.findViewById(R.id.btn_sure).performClick();
        TestServer.await(() -> person.getString(R.string.modify_success).equals(toast()));
        // A successful change closes the profile and the main screen behind it.
        assertTrue(home.isFinishing() && person.isFinishing());
        // The stored session stays valid: a restart opens the main screen and its courses.
        MainScreenTest.openFirstCourse(Robolectric.buildActivity(MainActivity1.class).setup().get());

        // TestServer.next gives the login screen the profile started, and its name field holds the
        // stored ID number.
        final PersonActivity login = TestServer.next(person);
        assertEquals("320102199001010047", text(login, R.id.et_name));
        type(login, R.id.et_password, "010047");
        login.findViewById(R.id.btn_login).performClick();
        TestServer.await(() -> "用户名或密码错误".equals(toast()));
        type(login, R.id.et_password, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        TestServer.await(login::isFinishing);
        assertEquals(MainActivity1.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void applyingForATrainingProjectShowsItsStateInTheReloadedList() throws Exception {
        newAccount("320102199001010055", "吴磊");
        final PersonActivity person = openProfile(Robolectric.buildActivity(MainActivity1.class).setup().get());
        person.findViewById(R.id.rl_class).performClick();
        shadowOf(getMainLooper()).idle();
        final RecyclerView list = (RecyclerView) person.findViewById(R.id.rv_list);
        // The first page holds ten of the twelve projects, with the footer below.
        TestServer.await(() -> list.getAdapter() instanceof XBRecycleAdapter && ((XBRecycleAdapter) list.getAdapter()).getHYItemCount() == 10
                && ((XBRecycleAdapter) list.getAdapter()).mShowFooter && list.getChildCount() >= 3);
        String[] names = {"Java软件开发工程师培训", "网络工程师培训", "全栈开发综合实训"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.tv_project_name)).getText().toString());
            assertEquals("申请", ((TextView) list.getChildAt(i).findViewById(R.id.tv_pass)).getText().toString());
        }
        // Child 1 is the second project, and a tap on a row still saying "申请" asks for
        // confirmation in a dialog.
        list.getChildAt(1).performClick();
        dialog("确定申请该项目吗？").getActionButton(DialogAction.POSITIVE).performClick();
        TestServer.await(() -> "审核中".equals(((TextView) list.getChildAt(1).findViewById(R.id.tv_pass)).getText().toString()));
        assertEquals("申请", ((TextView) list.getChildAt(0).findViewById(R.id.tv_pass)).getText().toString());
        // An applied project asks nothing more.
        int dialogs = ShadowDialog.getShownDialogs().size();
        list.getChildAt(1).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // A pull while the second page is loading (its reply already in) reloads the first page alone.
        final XBRecycleAdapter rows = (XBRecycleAdapter) list.getAdapter();
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) person.findViewById(R.id.refresh);
        // Scrolling to the end starts the second page's load, and the sleep gives its reply time
        // to arrive before the pull starts the reload.
        list.scrollBy(0, 100000);
        Thread.sleep(500);
        ExamListTest.pull(refresh);
        TestServer.await(() -> !refresh.isRefreshing());
        // After the refresh only the first page's ten rows remain: the late second page was not
        // appended to the reloaded list.
        assertEquals(10, rows.getHYItemCount());
        // Scrolling back to the top first lets the next scroll to the end start a fresh load of
        // the second page.
        list.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();

        // Scrolling to the end loads the second page: the other two, and each project once.
        list.scrollBy(0, 100000);
        // Twelve rows and no footer mean the second page arrived and was the last page.
        TestServer.await(() -> rows.getHYItemCount() == 12 && !rows.mShowFooter);
        // A 100000-pixel-tall layout makes RecyclerView lay out every row as a child, since it
        // creates children only for rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_project_name)).getText().toString());
        }
        assertEquals(12, list.getChildCount());
        // Twelve distinct names among twelve children shows that no project was listed twice.
        assertEquals(12, shown.size());
        assertTrue(shown.contains("物联网技术应用培训"));
    }

    @Test
    public void logoutFromTheProfileStopsTheOnlineServiceAndShowsLogin() {
        TestServer.login("stu01", "123456");
        PersonActivity person = openProfile(Robolectric.buildActivity(MainActivity1.class).setup().get());
        person.findViewById(R.id.rl_quit).performClick();
        // The logout dialog is found by its text, and only its positive button logs out.
        dialog(person.getString(R.string.logout)).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(OnlineService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(UserInfoData.getInstance().isLogin());
        assertTrue(person.isFinishing());
        Intent login = shadowOf(person).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), login.getComponent().getClassName());
        // Login mode on the intent makes the started PersonActivity open as the login screen.
        assertEquals(PersonActivity.LOGIN, login.getIntExtra("mode", -1));
    }
}
