/*
 * Stand-in for com.umeng.fb.model.Conversation (Umeng feedback SDK), which no registry serves. It
 * keeps the user's replies in memory. sync reports, on the main thread, the replies added since the
 * last sync as sent; no developer replies ever arrive, since there is no server.
 */
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private final List<Reply> replies = new ArrayList<Reply>();

    private int sentCount;

    public synchronized void addUserReply(String content) {
        replies.add(new Reply(content));
    }

    public void sync(final SyncListener listener) {
        final List<Reply> sent;
        synchronized (this) {
            sent = new ArrayList<Reply>(replies.subList(sentCount, replies.size()));
            sentCount = replies.size();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSendUserReply(sent);
                listener.onReceiveDevReply(new ArrayList<Reply>());
            }
        });
    }
}
