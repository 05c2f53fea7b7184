/* Replacement for the FileDownloader library, which no registry here serves. */
package org.wlf.filedownloader;

public class DownloadFileInfo {

    private final String url;
    private final String filePath;

    DownloadFileInfo(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }
}
