/*
 * Stand-in for com.thin.downloadmanager.DownloadStatusListenerV1 (ThinDownloadManager), which no
 * registry serves. Progress and outcome of one DownloadRequest, always called on the main thread.
 * A cancelled request gets no further calls.
 */
package com.thin.downloadmanager;

public interface DownloadStatusListenerV1 {

    void onDownloadComplete(DownloadRequest downloadRequest);

    /** errorCode is the HTTP status for a refused response, or -1 for a network or file error. */
    void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage);

    /** totalBytes is -1 when the server gives no length; progress is then 0. */
    void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);
}
