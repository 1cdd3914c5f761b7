/*
 * Stand-in for com.umeng.fb.SyncListener (Umeng feedback SDK), which no registry serves. Receives
 * the result of Conversation.sync on the main thread.
 */
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

    /** The user replies sent by this sync, in the order they were added. */
    void onSendUserReply(List<Reply> replyList);

    /** The developer replies received by this sync. */
    void onReceiveDevReply(List<Reply> replyList);
}
