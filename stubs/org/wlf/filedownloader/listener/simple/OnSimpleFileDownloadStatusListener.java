/* Replacement for the FileDownloader library. */
package org.wlf.filedownloader.listener.simple;

import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

/**
 * Empty here, unlike the library's class, which gives every callback an empty body, so subclasses
 * must implement all three.
 */
public abstract class OnSimpleFileDownloadStatusListener implements OnFileDownloadStatusListener {
}
