/*
 * Serializable record of one notice attachment: name, size, type and URL, all kept as strings and
 * passed through the accessors unchanged. Because it implements Serializable, a Notice that holds
 * a list of these can be serialized along with them.
 */
package com.cytebex.protocol.mode.common;

import java.io.Serializable;

public class NoticeAttachment implements Serializable{

    private String noticeAttachmentName;
    /**
     * Size is a string, not a number, so any byte count must be parsed by whoever reads it.
     */
    private String noticeAttachmentSize;
    private String noticeAttachmentType;
    private String noticeAttachmentUrl;

    public String getNoticeAttachmentName() {
        return noticeAttachmentName;
    }

    public void setNoticeAttachmentName(String noticeAttachmentName) {
        this.noticeAttachmentName = noticeAttachmentName;
    }

    public String getNoticeAttachmentSize() {
        return noticeAttachmentSize;
    }

    public void setNoticeAttachmentSize(String noticeAttachmentSize) {
        this.noticeAttachmentSize = noticeAttachmentSize;
    }

    public String getNoticeAttachmentType() {
        return noticeAttachmentType;
    }

    public void setNoticeAttachmentType(String noticeAttachmentType) {
        this.noticeAttachmentType = noticeAttachmentType;
    }

    public String getNoticeAttachmentUrl() {
        return noticeAttachmentUrl;
    }

    public void setNoticeAttachmentUrl(String noticeAttachmentUrl) {
        this.noticeAttachmentUrl = noticeAttachmentUrl;
    }
}
