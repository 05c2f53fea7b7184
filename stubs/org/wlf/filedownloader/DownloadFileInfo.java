/* Replacement for the FileDownloader library. */
package org.wlf.filedownloader;

public class DownloadFileInfo {

    String url;
    String filePath;

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }
}
