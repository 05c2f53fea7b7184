/* Replacement for the FileDownloader library. */
package org.wlf.filedownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

public class FileDownloader {

    private static FileDownloadConfiguration configuration;
    private static ExecutorService executor;
    private static final Map<String, DownloadFileInfo> records = new ConcurrentHashMap<>();
    private static final List<OnFileDownloadStatusListener> listeners = new CopyOnWriteArrayList<>();

    public static boolean isInit() {
        return configuration != null;
    }

    public static void init(FileDownloadConfiguration config) {
        executor = Executors.newFixedThreadPool(config.downloadTaskSize);
        configuration = config;
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.add(listener);
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * The listener argument is ignored and never told of the deletion, unlike the FileDownloader
     * library, which reports to its delete listener.
     */
    public static void delete(String url, boolean deleteDownloadedFile, Object onDeleteDownloadFileListener) {
        DownloadFileInfo info = url == null ? null : records.remove(url);
        if (info != null && deleteDownloadedFile) {
            new File(info.getFilePath()).delete();
        }
    }

    public static void start(final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        });
    }

    private static void download(String url) {
        DownloadFileInfo info = null;
        try {
            URL source = new URL(url);
            info = new DownloadFileInfo();
            info.url = url;
            info.filePath = new File(configuration.downloadDir, new File(source.getPath()).getName()).getPath();
            records.put(url, info);
            for (int retries = configuration.retryDownloadTimes; ; retries--) {
                try {
                    download(source, info);
                    break;
                } catch (IOException e) {
                    if (retries <= 0) {
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            for (OnFileDownloadStatusListener listener : listeners) {
                listener.onFileDownloadStatusFailed(url, info, new FileDownloadStatusFailReason(e));
            }
            return;
        }
        for (OnFileDownloadStatusListener listener : listeners) {
            listener.onFileDownloadStatusCompleted(info);
        }
    }

    private static void download(URL source, DownloadFileInfo info) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) source.openConnection();
        connection.setConnectTimeout(configuration.connectTimeout);
        if (connection.getResponseCode() != 200) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        long total = connection.getContentLengthLong();
        File file = new File(info.getFilePath());
        file.getParentFile().mkdirs();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long begin = System.currentTimeMillis(), reported = 0, done = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (now - reported >= 500) {
                    reported = now;
                    float speed = done / 1024f * 1000 / Math.max(now - begin, 1);
                    long remainingTime = total < 0 ? -1 : (long) ((total - done) / 1024f / speed);
                    for (OnFileDownloadStatusListener listener : listeners) {
                        listener.onFileDownloadStatusDownloading(info, speed, remainingTime);
                    }
                }
            }
        }
    }
}
