/*
 * Stand-in for com.umeng.fb.model.Reply (Umeng feedback SDK), which no registry serves. One
 * message in a feedback conversation.
 */
package com.umeng.fb.model;

public class Reply {

    private final String content;

    Reply(String content) {
        this.content = content;
    }
}
