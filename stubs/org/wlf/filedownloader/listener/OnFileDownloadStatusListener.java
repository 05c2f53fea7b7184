/* Replacement for the FileDownloader library. */
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

/**
 * Only three callbacks exist here; the library's listener also reports waiting, preparing and
 * paused states.
 */
public interface OnFileDownloadStatusListener {

    void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime);

    void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason);

    class FileDownloadStatusFailReason extends Exception {

        public FileDownloadStatusFailReason(Throwable cause) {
            super(cause.toString(), cause);
        }
    }
}
