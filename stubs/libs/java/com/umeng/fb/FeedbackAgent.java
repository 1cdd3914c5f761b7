/*
 * Stand-in for com.umeng.fb.FeedbackAgent (Umeng feedback SDK), which no registry serves. It hands
 * out one default conversation, kept in memory for the life of the process; nothing is sent over
 * the network.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    private static Conversation defaultConversation;

    public FeedbackAgent(Context context) {
    }

    public Conversation getDefaultConversation() {
        synchronized (FeedbackAgent.class) {
            if (defaultConversation == null) {
                defaultConversation = new Conversation();
            }
            return defaultConversation;
        }
    }
}
