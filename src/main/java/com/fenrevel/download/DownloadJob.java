/*
 * Holds one tracked download: the caller's row and index, the manager's download id, and the
 * keyPoint and courseId that are echoed back in notifications. It also keeps the latest percent
 * progress and a status taken from the three constants below. Instances come from build and are
 * then updated through setters by the download manager's callbacks.
 */
package com.fenrevel.download;

public class DownloadJob {

    /**
     * row and index are passed back unchanged in every DownloadNotify call, so the caller can
     * locate the item they belong to.
     */
    private int row;
    private int index;
    private int downloadId;  //下载返回的id
    private String keyPoint;
    /**
     * The last percent value received from the progress callback for this download.
     */
    private int progress;
    private int downloadStatus; //下载状态(DOWNLOADING , DOWNLOADFAILE , DOWNLOADSUCCESS)
    /**
     * The manager compares this against new requests to reject a second job for the same URL.
     */
    private String downLoadPath;
    private long fileSize;
    private String courseId;
    /**
     * Status codes for downloadStatus. The default 0, before build sets DOWNLOADING, matches none
     * of them.
     */
    public final static int DOWNLOADING = 1;
    public final static int DOWNLOADFAILE = 2;
    public final static int DOWNLOADSUCCESS = 3;

    /**
     * Every job starts as DOWNLOADING, and the manager treats a list with no DOWNLOADING job as
     * finished. downLoadPath receives the source URL the manager passes in.
     */
    public static DownloadJob build(int row, int index, int downloadId, String keyPoint, String courseId, String downLoadPath, long fileSize) {
        DownloadJob downloadJob = new DownloadJob();
        downloadJob.setRow(row);
        downloadJob.setIndex(index);
        downloadJob.setDownloadId(downloadId);
        downloadJob.setKeyPoint(keyPoint);
        downloadJob.setDownloadStatus(DownloadJob.DOWNLOADING);
        downloadJob.setDownLoadPath(downLoadPath);
        downloadJob.setFileSize(fileSize);
        downloadJob.setCourseId(courseId);
        return downloadJob;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public String getKeyPoint() {
        return keyPoint;
    }

    public void setKeyPoint(String keyPoint) {
        this.keyPoint = keyPoint;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getDownLoadPath() {
        return downLoadPath;
    }

    public void setDownLoadPath(String downLoadPath) {
        this.downLoadPath = downLoadPath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }
}
