/*
 * Stand-in for com.thin.downloadmanager.ThinDownloadManager, which no registry serves. Downloads
 * each added request with HttpURLConnection on a background thread and writes it to the request's
 * destination file. Progress, completion and failure go to the request's listener on the main
 * looper. A request stays known (query by download id or by tag id) until its outcome is delivered
 * or it is cancelled. A cancelled request gets no further callbacks, and an unfinished file is
 * deleted on cancel or failure. queryResId and queryResIdForDownloadRequest come from the fork this
 * app was written against.
 */
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThinDownloadManager {

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 8;
    public static final int STATUS_NOT_FOUND = 64;

    private static final int TIMEOUT_MS = 20000;

    private final Map<Integer, DownloadRequest> requests = new LinkedHashMap<Integer, DownloadRequest>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ExecutorService executor;

    private int lastId;

    /** The pool size is clamped to between 1 and the number of processors. */
    public ThinDownloadManager(int threadPoolSize) {
        int cpus = Runtime.getRuntime().availableProcessors();
        executor = Executors.newFixedThreadPool(Math.max(1, Math.min(threadPoolSize, cpus)));
    }

    /** Queues the request and returns its download id (never 0). */
    public int add(final DownloadRequest request) {
        synchronized (requests) {
            request.setDownloadId(++lastId);
            request.setStatus(STATUS_PENDING);
            requests.put(request.getDownloadId(), request);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        });
        return request.getDownloadId();
    }

    /** Stops the request with this download id; it gets no further callbacks. */
    public void cancel(int downloadId) {
        DownloadRequest request;
        synchronized (requests) {
            request = requests.remove(downloadId);
        }
        if (request != null) {
            request.cancel();
        }
    }

    /** Status of the known request with this tag id, or STATUS_NOT_FOUND. */
    public int queryResId(long tagId) {
        DownloadRequest request = queryResIdForDownloadRequest(tagId);
        return request == null ? STATUS_NOT_FOUND : request.getStatus();
    }

    /** The known (queued or running) request with this tag id, or null. */
    public DownloadRequest queryResIdForDownloadRequest(long tagId) {
        synchronized (requests) {
            for (DownloadRequest request : requests.values()) {
                if (request.getTagId() == tagId) {
                    return request;
                }
            }
        }
        return null;
    }

    private void download(final DownloadRequest request) {
        if (request.isCanceled()) {
            return;
        }
        request.setStatus(STATUS_RUNNING);
        File file = new File(request.getDestinationURI().getPath());
        HttpURLConnection connection = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                deliverFailure(request, code, "HTTP " + code + " " + connection.getResponseMessage());
                return;
            }
            long total = -1;
            String length = connection.getHeaderField("Content-Length");
            if (length != null) {
                total = Long.parseLong(length.trim());
            }
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastProgress = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (request.isCanceled()) {
                    out.close();
                    file.delete();
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    deliverProgress(request, total, done, progress);
                }
            }
            out.close();
            if (request.isCanceled()) {
                file.delete();
                return;
            }
            deliverComplete(request);
        } catch (IOException | RuntimeException e) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                file.delete();
            }
            deliverFailure(request, -1, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void deliverProgress(final DownloadRequest request, final long total, final long done, final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadStatusListenerV1 listener = request.getStatusListener();
                if (!request.isCanceled() && listener != null) {
                    listener.onProgress(request, total, done, progress);
                }
            }
        });
    }

    private void deliverComplete(final DownloadRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finish(request) && request.getStatusListener() != null) {
                    request.getStatusListener().onDownloadComplete(request);
                }
            }
        });
    }

    private void deliverFailure(final DownloadRequest request, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finish(request) && request.getStatusListener() != null) {
                    request.getStatusListener().onDownloadFailed(request, code, message);
                }
            }
        });
    }

    /** Forgets a finished request; false when it was cancelled meanwhile. */
    private boolean finish(DownloadRequest request) {
        if (request.isCanceled()) {
            return false;
        }
        synchronized (requests) {
            requests.remove(request.getDownloadId());
        }
        return true;
    }
}
