/* Replacement for the FileDownloader library. */
package org.wlf.filedownloader;

import android.content.Context;

/**
 * Builder extends the configuration, build() returns that same builder, and Context goes unused.
 */
public class FileDownloadConfiguration {

    String downloadDir;
    int downloadTaskSize;
    int retryDownloadTimes;
    int connectTimeout;

    public static class Builder extends FileDownloadConfiguration {

        public Builder(Context context) {
        }

        public void configFileDownloadDir(String dir) {
            downloadDir = dir;
        }

        public void configDownloadTaskSize(int size) {
            downloadTaskSize = size;
        }

        public void configRetryDownloadTimes(int times) {
            retryDownloadTimes = times;
        }

        public void configConnectTimeout(int ms) {
            connectTimeout = ms;
        }

        public FileDownloadConfiguration build() {
            return this;
        }
    }
}
