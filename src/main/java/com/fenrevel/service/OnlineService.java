/*
 * A worker thread opens the push connection and registers by sending one line. It then turns each
 * incoming JSON line into a Notify, which a main-looper handler posts to the bus. The running
 * flag, the socket and the thread are shared between that worker and the service's main-thread
 * callbacks. onDestroy clears the flag, closes the socket to unblock a pending read and interrupts
 * the thread to end a pending sleep, so the loop ends whichever call it is blocked in.
 */
package com.fenrevel.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.cytebex.protocol.mode.common.Notify;
import com.fenrevel.config.PushConfig;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.data.UserInfoData;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

/**
 * Keeps the logged-in user online with the push server (PushConfig.HOST, PUSH_PORT) while it runs:
 * it sends the user name as one line, then reads one JSON Notify per line and posts it on the bus,
 * where the main screen handles it. A lost connection is retried every 30 seconds until the
 * service is stopped (logout).
 */
public class OnlineService extends Service {

    /**
     * Bound to the main looper, so bus posts made from the worker thread are delivered on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because the worker thread reads it while onDestroy writes it on the main thread.
     */
    private volatile boolean running;

    /**
     * Replaced by the worker on each connection and closed from the main thread in onDestroy;
     * volatile so that thread sees the current socket.
     */
    private volatile Socket socket;

    private Thread thread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands reuse the one worker thread; only the first start creates it.
        if (thread == null) {
            running = true;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (running) {
                        listen();
                        try {
                            // The first connection is tried at once; each later one only after 30
                            // seconds have passed since the previous one ended or failed.
                            Thread.sleep(30000);
                        } catch (InterruptedException e) {
                            // onDestroy interrupts the sleep, which ends the thread at once.
                            return;
                        }
                    }
                }
            });
            thread.start();
        }
        // Sticky, so after the system kills the service it is recreated, and the next
        // onStartCommand starts a new worker.
        return START_STICKY;
    }

    private void listen() {
        try {
            // A non-numeric port or an unreachable host throws here and is handled like a dropped
            // connection.
            socket = new Socket(PushConfig.HOST, Integer.parseInt(PushConfig.PUSH_PORT));
            Writer writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            writer.write(UserInfoData.getInstance().getUserName() + "\n");
            writer.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            Gson gson = new Gson();
            String line;
            // readLine blocks; closing the socket from onDestroy makes it throw, and the server
            // ending the stream returns null and ends the loop.
            while (running && (line = reader.readLine()) != null) {
                final Notify notify = gson.fromJson(line, Notify.class);
                // Gson returns null for an empty line, which is skipped.
                if (notify == null) {
                    continue;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.getInstance().post(notify);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, so each retry starts from a new connection.
            close();
        }
    }

    private void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        running = false;
        close();
        if (thread != null) {
            thread.interrupt();
        }
        super.onDestroy();
    }
}
