/*
 * Receives per-job download events from DownLoadManger1, each carrying the row, index, keyPoint
 * and courseId the job was added with.
 */
package com.fenrevel.download;

public interface DownloadNotify {

    void DownloadSuccessNotify(int row, int index, String keyPoint , String courseId);

    void DownloadIngNotify(int row, int index, int progress, int taskCount, String keyPoint , String courseId);

    void DownloadFaileNotify(int row, int index, String keyPoint , String courseId);
}
