/*
 * Runs course downloads on one ThinDownloadManager and tracks each request as a DownloadJob in a
 * shared list, keyed by the id the manager returns. addTask registers this object as the status
 * listener, so each progress, success and failure callback is matched back to its job by that id.
 * The event is then forwarded, with the job's row, index, keyPoint and courseId, to the single
 * DownloadNotify if one is set. Every access to the list in these paths locks on the list itself.
 * Once no job is left in DOWNLOADING state the list is emptied, and isDownloading reports whether
 * any job is still listed.
 */
package com.fenrevel.download;

import android.net.Uri;

import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.util.Iterator;
import java.util.Vector;

public class DownLoadManger1 implements DownloadStatusListenerV1 {

    private static final int DOWNLOAD_THREAD_POOL_SIZE = 1000;


    private Vector<DownloadJob> downList = new Vector<DownloadJob>();

    private DownloadNotify downloadNotify;

    private ThinDownloadManager downloadManager;

    private static DownLoadManger1 mDownLoadManager = null;

    private Vector<String> keyPointList;

    public Vector<DownloadJob> getDownList() {
        return downList;
    }

    public DownloadNotify getDownloadNotify() {
        return downloadNotify;
    }

    /**
     * Lazily creates the one shared instance on first call, so all callers share the same job list
     * and notifier.
     */
    public static DownLoadManger1 getInstance() {
        if (mDownLoadManager == null) {
            mDownLoadManager = new DownLoadManger1();
        }
        return mDownLoadManager;
    }

    private DownLoadManger1() {
        downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
    }

    public void setDownloadNotify(DownloadNotify downloadNotify) {
        this.downloadNotify = downloadNotify;
    }

    /**
     * Queues a download that reports to the caller's own listener instead of this manager, so it
     * is not tracked in downList and never reaches downloadNotify. Returns the manager's download
     * id.
     */
    public int addDownloadTask(String uri, String destination, DownloadStatusListenerV1 listener) {
        Uri downloadUri = Uri.parse(uri);
        Uri destinationUri = Uri.parse(destination);
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.NORMAL)
                .setStatusListener(listener);
        return downloadManager.add(downloadRequest);
    }

    /**
     * Returns the new download id, or 0 when a job with the same source URL is already listed, in
     * which case nothing is queued. A URL can be added again once the list has been cleared.
     */
    public int addTask(final int row, final int index, String downlodPath, String saveFilePath, String keyPoint, String courseId, long fileSize) {
        int task = 0;
        boolean isTag = false;
        // Holding the lock across both the duplicate check and the add keeps two callers with the
        // same URL from both queuing it.
        synchronized (downList) {
            for (DownloadJob mdownJob : downList) {
                if (mdownJob.getDownLoadPath().equals(downlodPath)) {
                    isTag = true;
                    break;
                }
            }
            if (!isTag) {
                Uri downloadUri = Uri.parse(downlodPath);
                Uri destinationUri = Uri.parse(saveFilePath);
                DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                        .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.NORMAL).setStatusListener(this);
                task = downloadManager.add(downloadRequest);
                downList.add(DownloadJob.build(row, index, task, keyPoint, courseId, downlodPath, fileSize));
            }
        }
        return task;
    }

    public void cancle(int id) {
        downloadManager.cancel(id);
    }

    public boolean isDownloading() {
        // Stays true while any job is listed, including finished ones, until the last DOWNLOADING
        // job ends and the list is cleared.
        return downList.size() > 0;
    }

    @Override
    public void onDownloadComplete(DownloadRequest downloadRequest) {
        int id = downloadRequest.getDownloadId();
        synchronized (downList) {
            for (Iterator<DownloadJob> it = downList.iterator(); it.hasNext(); ) {
                DownloadJob os = it.next();
                if (os.getDownloadId() == id) {
                    os.setDownloadStatus(DownloadJob.DOWNLOADSUCCESS);
                    if (downloadNotify != null) {
                        downloadNotify.DownloadSuccessNotify(os.getRow(), os.getIndex(), os.getKeyPoint(), os.getCourseId());
                    }
                }
            }
            // Example: jobs A and B are both DOWNLOADING. When A completes, B is still
            // DOWNLOADING, so the list stays. When B then completes, nothing is DOWNLOADING and
            // both records are dropped.
            boolean isFinish = true;
            for (DownloadJob os : downList) {
                if (os.getDownloadStatus() == DownloadJob.DOWNLOADING) {
                    isFinish = false;
                    break;
                }
            }
            if (isFinish) {
                downList.clear();
            }
        }
    }

    @Override
    public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
        // Without a notifier, the failed job keeps its DOWNLOADING status and the list is not
        // checked for clearing.
        if (downloadNotify != null) {
            synchronized (downList) {
                for (Iterator<DownloadJob> it = downList.iterator(); it.hasNext(); ) {
                    DownloadJob os = it.next();
                    if (downloadNotify != null && os.getDownloadId() == downloadRequest.getDownloadId()) {
                        os.setDownloadStatus(DownloadJob.DOWNLOADFAILE);
                        downloadNotify.DownloadFaileNotify(os.getRow(), os.getIndex(), os.getKeyPoint(), os.getCourseId());
                    }
                }
                boolean isFinish = true;
                for (DownloadJob os : downList) {
                    if (os.getDownloadStatus() == DownloadJob.DOWNLOADING) {
                        isFinish = false;
                        break;
                    }
                }
                if (isFinish) {
                    downList.clear();
                }
            }
        }
    }

    @Override
    public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
        synchronized (downList) {
            synchronized (downList) {
                for (DownloadJob downloadJob : downList) {
                    if (downloadJob.getDownloadId() == downloadRequest.getDownloadId()) {
                        downloadJob.setProgress(progress);
                        if (downloadNotify != null) {
                            // The status is set to DOWNLOADING only when a notifier is present.
                            // taskCount is the list size, which still counts jobs that have
                            // already finished until the list is cleared.
                            downloadJob.setDownloadStatus(DownloadJob.DOWNLOADING);
                            downloadNotify.DownloadIngNotify(downloadJob.getRow(), downloadJob.getIndex(), progress, downList.size(), downloadJob.getKeyPoint(), downloadJob.getCourseId());
                        }
                    }
                }
            }
        }
    }
}
