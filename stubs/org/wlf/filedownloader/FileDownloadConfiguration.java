/* Replacement for the FileDownloader library, which no registry here serves. */
package org.wlf.filedownloader;

import android.content.Context;

public class FileDownloadConfiguration {

    String downloadDir;
    int downloadTaskSize;
    int retryDownloadTimes;
    int connectTimeout;

    public static class Builder extends FileDownloadConfiguration {

        public Builder(Context context) {
        }

        public Builder configFileDownloadDir(String dir) {
            downloadDir = dir;
            return this;
        }

        public Builder configDownloadTaskSize(int size) {
            downloadTaskSize = size;
            return this;
        }

        public Builder configRetryDownloadTimes(int times) {
            retryDownloadTimes = times;
            return this;
        }

        public Builder configConnectTimeout(int ms) {
            connectTimeout = ms;
            return this;
        }

        public FileDownloadConfiguration build() {
            return this;
        }
    }
}
