/*
 * Stand-in for com.thin.downloadmanager.DownloadRequest (ThinDownloadManager), which no registry
 * serves. One download from an http(s) URI to a local file, with the members of the fork this app
 * was written against: a caller-chosen tag id (setTagId/getTagId) and isCanceled().
 */
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {

    /** Requests run in the order they are added; the priority is only recorded. */
    public enum Priority {
        NORMAL
    }

    private final Uri uri;

    private Uri destinationURI;

    private Priority priority = Priority.NORMAL;

    private DownloadStatusListenerV1 statusListener;

    private int downloadId;

    private long tagId;

    private volatile boolean canceled;

    private volatile int status;

    /** Only http and https URIs are accepted. */
    public DownloadRequest(Uri uri) {
        String scheme = uri.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
        }
        this.uri = uri;
    }

    /** The file to write; its path is used, so a plain file path parsed as a Uri works too. */
    public DownloadRequest setDestinationURI(Uri destinationURI) {
        this.destinationURI = destinationURI;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 statusListener) {
        this.statusListener = statusListener;
        return this;
    }

    /** The id ThinDownloadManager.add assigned, 0 before it is added. */
    public int getDownloadId() {
        return downloadId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public long getTagId() {
        return tagId;
    }

    public boolean isCanceled() {
        return canceled;
    }

    Uri getUri() {
        return uri;
    }

    Uri getDestinationURI() {
        return destinationURI;
    }

    DownloadStatusListenerV1 getStatusListener() {
        return statusListener;
    }

    void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    void cancel() {
        canceled = true;
    }

    int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }
}
