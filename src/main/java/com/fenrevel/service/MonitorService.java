package com.fenrevel.service;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.request.RQLearnRecord;
import com.fenrevel.data.UserInfoData;

import java.util.ArrayList;

/**
 * Times how long a downloaded resource stays open in an outside app. Started just before the app
 * ("apps": the packages that can open it) is launched, it looks at the foreground app every second
 * through usage access, counts the seconds one of "apps" is in front, and when the user leaves it
 * posts them as a learning record ("courseId", "resId", "actionType") and stops. It gives up after
 * a minute when no such app comes to the front (for example without usage access).
 */
public class MonitorService extends Service {

    private static final int WAIT_SECONDS = 60;

    private final Handler handler = new Handler();

    private String courseId;
    private String resId;
    private String actionType;
    private ArrayList<String> apps;

    private long lastQuery;
    private String foreground;
    private boolean viewing;
    private int seconds;
    private int waited;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateForeground();
            if (foreground != null && apps.contains(foreground)) {
                viewing = true;
                seconds++;
            } else if (viewing || ++waited >= WAIT_SECONDS) {
                stopSelf();
                return;
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A new resource ends the timing of the previous one.
        record();
        handler.removeCallbacks(tick);
        courseId = intent.getStringExtra("courseId");
        resId = intent.getStringExtra("resId");
        actionType = intent.getStringExtra("actionType");
        apps = intent.getStringArrayListExtra("apps");
        if (apps == null) {
            apps = new ArrayList<>();
        }
        lastQuery = System.currentTimeMillis();
        foreground = null;
        viewing = false;
        waited = 0;
        handler.postDelayed(tick, 1000);
        return START_NOT_STICKY;
    }

    /**
     * Follows the apps moved to or from the front since the last look.
     */
    private void updateForeground() {
        UsageStatsManager usm = (UsageStatsManager) getSystemService("usagestats");
        long now = System.currentTimeMillis();
        UsageEvents events = usm.queryEvents(lastQuery, now);
        lastQuery = now;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foreground = event.getPackageName();
            } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND
                    && event.getPackageName().equals(foreground)) {
                foreground = null;
            }
        }
    }

    private void record() {
        if (seconds > 0) {
            ApiClient.getInstance().postLearnRecord(RQLearnRecord.build(UserInfoData.getInstance().getUserName(),
                    actionType, courseId, resId, seconds));
            seconds = 0;
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        record();
        super.onDestroy();
    }
}
