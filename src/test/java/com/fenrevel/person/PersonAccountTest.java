/*
 * Covers login and veteran registration in Robolectric and holds static helpers that the other
 * person tests import. The helpers create and log in a fresh account over the app's own ApiClient
 * and event bus, and read the URL Glide was given from a view's tag. They also find a shown
 * MaterialDialog by its text and read the latest toast. The login test checks the client-side
 * field checks before the server's refusal and acceptance. The registration test starts from
 * LaunchActivity with a fixed Android id, so the server sees the same device again on the later
 * relaunch.
 */
package com.fenrevel.person;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.request.RQSoldierRegister;
import com.cytebex.protocol.mode.response.RPSoldierRegister;
import com.fenrevel.TestServer;
import com.fenrevel.app.AppKey;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.main.LaunchActivity;
import com.fenrevel.main.MainActivity1;
import com.guokai.app.R;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonAccountTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /** Registers a new account through the app's client and logs it in: tests that change an account use their own. */
    public static void newAccount(String idNo, String name) {
        // The reply comes back on the bus, not as a return value, so the anonymous subscriber
        // collects it into this list for await to watch.
        final List<RPSoldierRegister> got = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void on(RPSoldierRegister reply) {
                got.add(reply);
            }
        };
        // The subscriber must be registered before soldierRegister is called, or a quick reply
        // could be posted with no one listening and await would never end.
        BusProvider.getInstance().register(subscriber);
        ApiClient.getInstance().soldierRegister(RQSoldierRegister.build(null, "Android", idNo, "test", "13900001111", name,
                AppKey.appId, AppKey.appKey));
        // The lambda reads got, which the bus subscriber fills, and await returns once the first
        // reply has been added.
        TestServer.await(() -> !got.isEmpty());
        // Unregistering stops later registration replies in the same test from reaching this
        // subscriber.
        BusProvider.getInstance().unregister(subscriber);
        // The server's error message becomes the assertion message, so a refused registration,
        // such as an ID number already taken, reports why.
        assertTrue(got.get(0).getErrMsg(), got.get(0).isSuccessFlg());
        // The password is the ID number from index 12 on, its last six characters for an
        // 18-character number: "320102199203150018" gives "150018".
        TestServer.login(idNo, idNo.substring(12));
    }

    /** The URL Glide was last asked to load into the view (its request sits in the view's tag), or null. */
    public static Object imageUrl(ImageView view) throws ReflectiveOperationException {
        // No tag means no load was requested for the view, and the method then returns null rather
        // than failing on the reflection below.
        Object request = view.getTag();
        if (request == null) {
            return null;
        }
        // The request object's class field named "model" holds what was passed to load, read by
        // reflection because it is not public.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /** The last shown dialog whose title, text or positive button reads the given text, or null. */
    public static MaterialDialog dialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walking from the end means that when several dialogs carry the text, the most recently
        // shown one is returned.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof MaterialDialog) {
                MaterialDialog d = (MaterialDialog) shown.get(i);
                // String.valueOf turns a missing text into the string "null" instead of throwing,
                // so a dialog without a title still gets its other texts compared.
                if (text.equals(String.valueOf(d.getTitleView().getText())) || text.equals(String.valueOf(d.getContentView().getText()))
                        || text.equals(String.valueOf(d.getActionButton(DialogAction.POSITIVE).getText()))) {
                    return d;
                }
            }
        }
        return null;
    }

    public static String toast() {
        // Robolectric keeps the last toast's text across steps, so a check made right after an
        // action with no toast of its own would see an older one.
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void loginChecksTheFieldsShowsTheServersRefusalAndOpensTheMainScreen() throws Exception {
        final PersonActivity login = Robolectric.buildActivity(PersonActivity.class).setup().get();
        View button = login.findViewById(R.id.btn_login);
        button.performClick();
        // With the name empty, the name check fires before the password is looked at, and no
        // request reaches the server.
        assertEquals(login.getString(R.string.login_miss_name), toast());
        type(login, R.id.et_name, "stu01");
        button.performClick();
        assertEquals(login.getString(R.string.login_miss_password), toast());
        type(login, R.id.et_password, "000000");
        button.performClick();
        // The wrong password passes the client checks, so this toast is the server's refusal text
        // and has to be waited for.
        TestServer.await(() -> "用户名或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertFalse(UserInfoData.getInstance().isLogin());

        type(login, R.id.et_password, "123456");
        button.performClick();
        // The screen finishes only after the server accepts the login, so this wait also covers
        // the reply's arrival.
        TestServer.await(login::isFinishing);
        assertEquals(MainActivity1.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The next login screen shows the stored name and the stored avatar.
        PersonActivity again = Robolectric.buildActivity(PersonActivity.class).setup().get();
        assertEquals("stu01", ((EditText) again.findViewById(R.id.et_name)).getText().toString());
        // The avatar URL is the app.host system property plus the file path, and it is stored from
        // the login reply, because this new screen made no request of its own.
        assertEquals(System.getProperty("app.host") + "files/img/head-m.png", imageUrl((ImageView) again.findViewById(R.id.iv_head)));
    }

    @Test
    public void soldierRegistrationChecksTheFieldsCreatesTheAccountAndOpensTheMainScreen() {
        // No phone-state grant: the IMEI can't be read, so the Android id stands for the device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60004");
        final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // LaunchActivity finishes once it has decided where to go, and for this unknown device it
        // goes to registration.
        TestServer.await(launch::isFinishing);
        final PersonActivity register = TestServer.next(launch);
        assertEquals(PersonActivity.SOLDIERREGISTER, register.getIntent().getIntExtra("mode", -1));
        View button = register.findViewById(R.id.btn_register);
        button.performClick();
        assertEquals(register.getString(R.string.empty_info), toast());
        type(register, R.id.et_person_num, "320102199203150018");
        // The confirmation differs in its last digit, and the ID number is compared before the
        // phone number, so only the ID toast shows even though the phones also differ.
        type(register, R.id.et_sure_person_num, "320102199203150017");
        type(register, R.id.et_person_name, "周磊");
        type(register, R.id.et_phone_number, "13912345678");
        type(register, R.id.et_sure_phone_number, "13912345679");
        button.performClick();
        assertEquals(register.getString(R.string.tip_person_number_wrong), toast());
        type(register, R.id.et_sure_person_num, "320102199203150018");
        button.performClick();
        assertEquals(register.getString(R.string.tip_phone_number_wrong), toast());
        type(register, R.id.et_sure_phone_number, "13912345678");
        button.performClick();
        // The account is logged in before the dialog is dismissed, and only its positive button
        // finishes the screen and opens the main screen.
        TestServer.await(() -> dialog("了解了") != null);
        assertTrue(UserInfoData.getInstance().isLogin());
        dialog("了解了").getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(register.isFinishing());
        assertEquals(MainActivity1.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        // The server now knows the device and the account: a new start opens the main screen, and
        // the ID number logs in with its last six digits as the password.
        final LaunchActivity relaunch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The relaunch uses the same Android id as the first start, which is why it now skips
        // registration.
        TestServer.await(relaunch::isFinishing);
        assertEquals(MainActivity1.class.getName(), shadowOf(relaunch).getNextStartedActivity().getComponent().getClassName());
        assertEquals("周磊", TestServer.login("320102199203150018", "150018").getRealName());
        // The same ID number again is refused with the server's message.
        PersonActivity twice = Robolectric.buildActivity(PersonActivity.class, register.getIntent()).setup().get();
        for (int id : new int[]{R.id.et_person_num, R.id.et_sure_person_num}) {
            type(twice, id, "320102199203150018");
        }
        type(twice, R.id.et_person_name, "周磊");
        type(twice, R.id.et_phone_number, "13912345678");
        type(twice, R.id.et_sure_phone_number, "13912345678");
        twice.findViewById(R.id.btn_register).performClick();
        TestServer.await(() -> "该身份证号已注册，请直接登录".equals(toast()));
    }
}
