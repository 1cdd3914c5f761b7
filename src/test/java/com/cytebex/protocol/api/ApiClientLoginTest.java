/*
 * Robolectric tests that drive the app's API against the replacement server that TestServer
 * starts. The first goes through ApiClient and reads the RPLogin replies it posts on the bus
 * through the Logins subscriber. The second builds its own Retrofit adapter on the same Api
 * interface, with a client that records each outgoing request, so it can check exactly what is
 * sent to the server.
 */
package com.cytebex.protocol.api;

import com.cytebex.protocol.mode.request.RQLogin;
import com.cytebex.protocol.mode.response.RPLatestVer;
import com.cytebex.protocol.mode.response.RPLogin;
import com.cytebex.protocol.mode.response.RPModifyPassword;
import com.fenrevel.TestServer;
import com.fenrevel.app.AppKey;
import com.fenrevel.data.Constant;
import com.fenrevel.core.event.BusProvider;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiClientLoginTest {

    public static class Logins {
        /**
         * Every RPLogin posted on the bus while registered, in arrival order.
         */
        final List<RPLogin> got = new ArrayList<>();

        @Subscribe
        public void on(RPLogin login) {
            got.add(login);
        }
    }

    private final Logins logins = new Logins();

    @Before
    public void setUp() {
        TestServer.start();
        // Registered after TestServer.start, which drops the earlier bus; registering first would
        // leave this subscriber on the discarded bus.
        BusProvider.getInstance().register(logins);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(logins);
    }

    private RPLogin login(String name, String password) {
        // Counting first lets each of several logins in one test wait for and return its own
        // reply: with two replies already held, the next call waits for a third and returns index
        // 2.
        final int before = logins.got.size();
        ApiClient.getInstance().login(RQLogin.build(name, password, null));
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logins.got.size() > before;
            }
        });
        return logins.got.get(before);
    }

    @Test
    public void loginCarriesAFreshTokenAndAWrongPasswordTheServersMessage() {
        RPLogin ok = login("stu01", "123456");
        assertTrue(ok.isSuccessFlg());
        assertEquals("stu01", ok.getUserName());
        assertFalse(ok.getAccessToken().isEmpty());
        // A second login with the same password must bring a different token.
        assertNotEquals(ok.getAccessToken(), login("stu01", "123456").getAccessToken());

        RPLogin wrong = login("stu01", "wrong");
        assertFalse(wrong.isSuccessFlg());
        // A rejected login carries a non-empty error text from the server.
        assertFalse(wrong.getErrMsg().isEmpty());
    }

    private static <T> Callback<T> into(final List<Object> replies) {
        return new Callback<T>() {
            @Override
            public void success(T reply, Response response) {
                // Replies and failures go into one list, so the wait below counts both and the
                // later check can find failures.
                replies.add(reply);
            }

            @Override
            public void failure(RetrofitError error) {
                replies.add(error);
            }
        };
    }

    /** The API as the server receives it: passwords in the request body, not the URL; the version check gets its reply. */
    @Test
    public void passwordsTravelInTheBodyAndTheVersionCheckIsAnswered() {
        final List<Request> sent = new ArrayList<>();
        final List<Object> replies = new ArrayList<>();
        // The OkClient subclass records every request, then sends it on unchanged.
        Api api = new RestAdapter.Builder().setEndpoint(Constant.HOST).setClient(new OkClient() {
            @Override
            public Response execute(Request request) throws IOException {
                sent.add(request);
                return super.execute(request);
            }
        }).build().create(Api.class);
        api.login("stu01", "123456", "d1", AppKey.appId, AppKey.appKey, ApiClientLoginTest.<RPLogin>into(replies));
        api.modifyPassword("stu01", "123456", "abc123", ApiClientLoginTest.<RPModifyPassword>into(replies));
        api.checkVersion(ApiClientLoginTest.<RPLatestVer>into(replies));
        // All three calls are asynchronous; their callbacks arrive on the main looper, which await
        // idles.
        TestServer.await(() -> replies.size() == 3);
        for (Request request : sent) {
            // Neither password may appear anywhere in a URL, query string included; the failure
            // message names the offending URL.
            assertFalse(request.getUrl(), request.getUrl().contains("123456") || request.getUrl().contains("abc123"));
        }
        for (Object reply : replies) {
            // A RetrofitError means that call failed; its text becomes the failure message.
            assertFalse(String.valueOf(reply), reply instanceof RetrofitError);
        }
    }
}
