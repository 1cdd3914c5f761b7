/*
 * Serializable data holder for a notice: id, title, content, sender and type strings, several time
 * values kept as text, a target id, a tClzName string, a list of attachments and a User.
 * NoticeAttachment implements Serializable, and because the user field is not transient, User must
 * also be serializable for a Notice to serialize.
 */
package com.cytebex.protocol.mode.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 通知
 */
public class Notice implements Serializable {
    /**
     * No serialVersionUID is declared, so the JVM computes one from the class structure, and
     * adding or removing fields changes it.
     */
    private String noticeId;
    /**
     * createTs, relativeTime and createLongtime are three independent strings; no method derives
     * one from another.
     */
    private String createTs;
    private String content;
    private String title;
    private String relativeTime;
    private String senderName;
    /**
     * noticeType and noticeTypeName are set separately; nothing here keeps the type and its name
     * in step.
     */
    private String noticeType;
    private String targetId;
    private String createLongtime;
    private String noticeTypeName;
    private String tClzName;
    /**
     * Stored as given and null until set; as an ArrayList it serializes together with its
     * elements.
     */
    private ArrayList<NoticeAttachment> attachmentList;
    private User user;


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTs() {
        return createTs;
    }

    public void setCreateTs(String createTs) {
        this.createTs = createTs;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getRelativeTime() {
        return relativeTime;
    }

    public void setRelativeTime(String relativeTime) {
        this.relativeTime = relativeTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getCreateLongtime() {
        return createLongtime;
    }

    public void setCreateLongtime(String createLongtime) {
        this.createLongtime = createLongtime;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getNoticeTypeName() {
        return noticeTypeName;
    }

    public void setNoticeTypeName(String noticeTypeName) {
        this.noticeTypeName = noticeTypeName;
    }

    public ArrayList<NoticeAttachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(ArrayList<NoticeAttachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public String gettClzName() {
        return tClzName;
    }

    public void settClzName(String tClzName) {
        this.tClzName = tClzName;
    }
}
