/*
 * Downloads question resources on its own ThinDownloadManager and broadcasts every event to all
 * registered listeners. Each download is identified by the questionId stored as the request's tag
 * id. Unlike DownLoadManger1, it keeps no job records. A duplicate request is detected by asking
 * the manager for a live request with the same tag, and a file that already exists is not fetched
 * again. Listeners are held in a Vector and must filter events by questionId themselves.
 */
package com.fenrevel.download;

import android.net.Uri;

import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;
import com.fenrevel.core.util.XBFileUtil;

import java.util.Vector;

public class XBDownLoadManager implements DownloadStatusListenerV1 {

    private static final int DOWNLOAD_THREAD_POOL_SIZE = 1000;

    private static XBDownLoadManager mDownLoadManager = null;

    private ThinDownloadManager downloadManager;

    private Vector<DownLoadTask> list = new Vector<DownLoadTask>();

    private Vector<DownLoadListern> listernList = new Vector<DownLoadListern>();

    /**
     * Lazily creates the single shared instance, so all screens register against the same listener
     * list.
     */
    public static XBDownLoadManager getInstance() {
        if (mDownLoadManager == null) {
            mDownLoadManager = new XBDownLoadManager();
        }
        return mDownLoadManager;
    }

    private XBDownLoadManager() {
        downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
    }

    /**
     * Does nothing when the target file already exists, or when a non-canceled request for this
     * questionId is still known to the manager. A canceled request can be queued again.
     */
    public void addTask(String path, String saveFilePath, long questionId) {
        if (XBFileUtil.isFileExists(saveFilePath)) {
            return;
        }
        DownloadRequest _request = queryResIdForDownloadRequest(questionId);
        if (_request != null && !_request.isCanceled()) {
            return;
        }
        Uri downloadUri = Uri.parse(path);
        Uri destinationUri = Uri.parse(saveFilePath);
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.NORMAL).setStatusListener(this);

        // The tag id is the only link from the callbacks back to questionId.
        downloadRequest.setTagId(questionId);

        downloadManager.add(downloadRequest);
    }

    public void addListern(DownLoadListern listern) {
        listernList.add(listern);
    }

    public void removeListern(DownLoadListern listern) {
        listernList.remove(listern);
    }

    /**
     * Returns the manager's status for the request tagged with this id, or STATUS_NOT_FOUND when
     * no manager is present.
     */
    public int query(long id) {
        if (downloadManager != null) {
            return downloadManager.queryResId(id);
        }
        return ThinDownloadManager.STATUS_NOT_FOUND;
    }


    public DownloadRequest queryResIdForDownloadRequest(long id) {
        return downloadManager.queryResIdForDownloadRequest(id);
    }

    public void cancle(int id) {
        downloadManager.cancel(id);
    }

    public void clearListern() {
        if (listernList != null)
            listernList.clear();
    }

    /**
     * Every listener is told about every download; null entries are skipped.
     */
    @Override
    public void onDownloadComplete(DownloadRequest downloadRequest) {
        for (DownLoadListern listern : listernList) {
            if (listern != null) {
                listern.success(downloadRequest.getTagId());
            }
        }
    }

    @Override
    public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
        for (DownLoadListern listern : listernList) {
            if (listern != null) {
                listern.faile(downloadRequest.getTagId());
            }
        }
    }

    @Override
    public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
        for (DownLoadListern listern : listernList) {
            if (listern != null) {
                listern.downloading(downloadRequest.getTagId(), progress);
            }
        }
    }

    class DownLoadTask {
        private String url;
        private String path;
        private long resId;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public long getResId() {
            return resId;
        }

        public void setResId(long resId) {
            this.resId = resId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Each callback receives the questionId given to addTask. progress is the percent value from
     * the download callback.
     */
    public interface DownLoadListern {
        void downloading(long questionId, int progress);

        void faile(long questionId);

        void success(long questionId);
    }

}
