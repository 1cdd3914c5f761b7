package com.cytebex.protocol.api;

import com.cytebex.protocol.mode.request.RQLogin;
import com.cytebex.protocol.mode.response.RPLogin;
import com.fenrevel.TestServer;
import com.fenrevel.core.event.BusProvider;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        BusProvider.getInstance().register(logins);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(logins);
    }

    private RPLogin login(String name, String password) {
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
        assertNotEquals(ok.getAccessToken(), login("stu01", "123456").getAccessToken());

        RPLogin wrong = login("stu01", "wrong");
        assertFalse(wrong.isSuccessFlg());
        assertFalse(wrong.getErrMsg().isEmpty());
    }
}
