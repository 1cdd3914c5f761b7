package com.fenrevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.request.RQLogin;
import com.cytebex.protocol.mode.response.RPLogin;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.data.UserInfoData;
import com.squareup.otto.Subscribe;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.ReplacementServer;

/**
 * Starts the replacement server on a free loopback port and points the app at it through the
 * app.host setting, then for each later test starts it afresh from its seed on the same port; waits for replies by idling the main looper, where Retrofit delivers them.
 * Each start also drops the bus of an earlier test, so no screen of that test still subscribes,
 * and the file provider's roots, which it keeps from the first test's folders.
 */
public final class TestServer {

    private static ReplacementServer server;

    private TestServer() {
    }

    public static synchronized ReplacementServer start() {
        try {
            Field bus = BusProvider.class.getDeclaredField("mBus");
            bus.setAccessible(true);
            bus.set(null, null);
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        try {
            if (server == null) {
                server = ReplacementServer.start(0);
            } else {
                int port = server.getPort();
                server.stop();
                server = ReplacementServer.start(port);
            }
            // Set on every start: a test in another sandbox (another graphics mode) has its own server.
            System.setProperty("app.host", "http://127.0.0.1:" + server.getPort() + "/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** Logs in through the app's own client and stores the user as LoginFragment does. */
    public static RPLogin login(String userName, String password) {
        final List<RPLogin> got = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void on(RPLogin login) {
                got.add(login);
            }
        };
        BusProvider.getInstance().register(subscriber);
        ApiClient.getInstance().login(RQLogin.build(userName, password, null));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !got.isEmpty();
            }
        });
        BusProvider.getInstance().unregister(subscriber);
        UserInfoData.getInstance().storeUserInfo(got.get(0));
        return got.get(0);
    }

    /** Builds and starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until the condition holds, for at most thirty seconds. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for the server's reply");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
