// Stand-in for PRDownloader (no served version): downloads a URL over HTTP into dirPath/fileName
// on a background thread, reporting progress and the outcome on the main thread.
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public final class PRDownloader {
    public interface OnProgressListener {
        void onProgress(long currentBytes, long totalBytes);
    }

    public interface OnDownloadListener {
        void onDownloadComplete();

        void onError(Exception error);
    }

    private static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final Map<Integer, Future<?>> RUNNING = new ConcurrentHashMap<>();

    private PRDownloader() {
    }

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static Request download(String url, String dirPath, String fileName) {
        return new Request(url, new File(dirPath, fileName));
    }

    /**
     * This stub has only cancel by id. The real PRDownloader also offers pause and resume by id,
     * and cancelling by tag or all at once.
     */
    public static void cancel(int downloadId) {
        Future<?> f = RUNNING.remove(downloadId);
        if (f != null) f.cancel(true);
    }

    public static final class Request {
        private final String url;
        private final File file;
        private OnProgressListener progressListener;

        Request(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public Request setOnProgressListener(OnProgressListener listener) {
            progressListener = listener;
            return this;
        }

        /** Starts the download and returns its id. */
        public int start(OnDownloadListener listener) {
            int id = IDS.incrementAndGet();
            RUNNING.put(id, EXECUTOR.submit(() -> {
                try {
                    fetch();
                    MAIN.post(listener::onDownloadComplete);
                } catch (IOException e) {
                    file.delete();
                    if (!Thread.currentThread().isInterrupted()) MAIN.post(() -> listener.onError(e));
                } finally {
                    RUNNING.remove(id);
                }
            }));
            return id;
        }

        private void fetch() throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(config.connectTimeout);
            c.setReadTimeout(config.readTimeout);
            try {
                if (c.getResponseCode() / 100 != 2) throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
                long total = c.getContentLengthLong();
                File dir = file.getParentFile();
                if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buf)) != -1; ) {
                        if (Thread.currentThread().isInterrupted()) throw new IOException("cancelled");
                        out.write(buf, 0, n);
                        done += n;
                        long current = done;
                        if (progressListener != null) MAIN.post(() -> progressListener.onProgress(current, total));
                    }
                }
            } finally {
                c.disconnect();
            }
        }
    }
}
