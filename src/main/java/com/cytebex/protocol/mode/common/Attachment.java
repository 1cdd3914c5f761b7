/*
 * Describes one file by id, display name, URL and size; build sets all four in one call. The id
 * can be set but not read back here, while name, URL and size each have a getter and a setter.
 */
package com.cytebex.protocol.mode.common;

public class Attachment {

    private String attachmentId;
    private String attachmentName;
    private String attachmentUrl;
    /**
     * Size is a long, so values above the int limit of 2,147,483,647 still fit; build stores it
     * unchecked, so zero or a negative value passes through.
     */
    private long attachmentSize;

    public static Attachment build(String attachmentId, String attachmentName, String attachmentUrl, long attachmentSize) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentId(attachmentId);
        attachment.setAttachmentName(attachmentName);
        attachment.setAttachmentUrl(attachmentUrl);
        attachment.setAttachmentSize(attachmentSize);
        return attachment;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public long getAttachmentSize() {
        return attachmentSize;
    }

    public void setAttachmentSize(long attachmentSize) {
        this.attachmentSize = attachmentSize;
    }
}
