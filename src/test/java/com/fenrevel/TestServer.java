package com.fenrevel;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import stubserver.ReplacementServer;

/**
 * Starts the replacement server once on a free loopback port and points the app at it through the
 * app.host setting; waits for replies by idling the main looper, where Retrofit delivers them.
 */
public final class TestServer {

    private static ReplacementServer server;

    private TestServer() {
    }

    public static synchronized ReplacementServer start() {
        if (server == null) {
            try {
                server = ReplacementServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("app.host", "http://127.0.0.1:" + server.getPort() + "/");
        }
        return server;
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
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
