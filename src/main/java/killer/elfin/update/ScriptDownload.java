/*
 * Downloads a script archive, checks it against the expected SHA-256, unpacks it into the app's
 * files directory and reloads the script engine. download configures the shared FileDownloader
 * once, registers a status listener and starts the transfer; the completed or failed callback
 * installs or reports, then unregisters itself and deletes the download directory. The new version
 * is persisted only after extraction succeeds, and a script that was running beforehand is
 * restarted.
 */
package killer.elfin.update;

import android.os.SystemClock;
import android.util.Log;

import com.cyjh.mq.sdk.MqRunner;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

import killer.core.entity.ScriptVersionInfo;
import killer.elfin.Free;
import killer.elfin.config.GlobalConfig;
import killer.elfin.util.ToastUtil;

import net.lingala.zip4j.ZipFile;

import org.apache.commons.io.FileUtils;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

public class ScriptDownload {

    private static ScriptDownload instance = null;

    public void download(final ScriptVersionInfo scriptVersionInfo) {

        if (Free.getContext() == null) {
            return;
        }

        // Downloads land in a script folder of the external cache, which both terminal callbacks
        // delete after the attempt.
        final File downloadDir = new File(Free.getContext().getExternalCacheDir(), "script");

        // The downloader is global, so this configuration applies only on the first call; later
        // calls reuse it.
        if (!FileDownloader.isInit()) {

            FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(Free.getContext());
            builder.configFileDownloadDir(downloadDir.getAbsolutePath()); // 配置文件下载目录
            builder.configDownloadTaskSize(1); // 同时最多只允许1个任务下载
            builder.configRetryDownloadTimes(1); // 失败后最多重试1次
            builder.configConnectTimeout(5000); // 超时时间 ：5秒

            FileDownloader.init(builder.build());
        }

        // Drops any earlier task and file for the same URL so start fetches a fresh copy.
        FileDownloader.delete(scriptVersionInfo.downloadUrl, true, null);
        // A new listener is registered on every call, so both terminal callbacks unregister it to
        // keep later downloads from re-running this install.
        FileDownloader.registerDownloadStatusListener(new OnSimpleFileDownloadStatusListener() {

            @Override
            public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
                ToastUtil.toast(String.format("脚本更新中,剩余(%d)秒", remainingTime), 500, 10, 10);
            }

            @Override
            public void onFileDownloadStatusCompleted(final DownloadFileInfo downloadFileInfo) {

                try {

                    byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(FileUtils.readFileToByteArray(new File(downloadFileInfo.getFilePath())));
                    // The digest is printed as 64 zero-padded hex digits, so a hash whose first
                    // byte is 0x0a reads 0a… rather than a…, then compared case-insensitively; a
                    // mismatch aborts before anything is extracted.
                    if (!String.format("%064x", new BigInteger(1, sha256)).equalsIgnoreCase(scriptVersionInfo.sha256)) {
                        throw new IOException("SHA-256 不符");
                    }

                    String toPath = Free.getContext().getFilesDir().getAbsolutePath() + File.separator + "assets";
                    ZipFile zipFile = new ZipFile(new File(downloadFileInfo.getFilePath()));
                    zipFile.extractAll(toPath);

                    //可能没有 script.atc 这个文件 - 尝试拷贝一份
                    File script = new File(toPath, "script.atc");
                    // If the archive has no script.atc, one is copied from the files directory
                    // root; a missing source makes copyFile throw and the update is reported as
                    // failed.
                    if (!script.exists()) {
                        File middleScript = new File(Free.getContext().getFilesDir().getAbsolutePath(), "script.atc");
                        FileUtils.copyFile(middleScript, script, false);
                    }

                    // Captures the running state before stopping, so only a script that was active
                    // is started again after initScript.
                    boolean isScriptRun = Free.runner.isScriptStarted();
                    MqRunner.getInstance().stop();
                    GlobalConfig.setScriptVersion(scriptVersionInfo.version);
                    Free.initScript();
                    if (isScriptRun) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The restart waits five seconds on its own thread so this
                                // callback is not blocked.
                                SystemClock.sleep(5000);
                                Free.runner.runScript();
                            }
                        }).start();
                    }

                    ToastUtil.toast("脚本热更成功", 2000, 10, 10);

                } catch (Exception e) {
                    Log.e("ScriptDownload", "onFileDownloadStatusCompleted", e);
                    ToastUtil.toast("脚本热更失败-" + e.getMessage(), 2000, 10, 10);

                } finally {
                    // Runs on success and failure alike, dropping the task record, archive and
                    // listener so nothing lingers for the next update.
                    FileDownloader.delete(downloadFileInfo.getUrl(), true, null);
                    FileDownloader.unregisterDownloadStatusListener(this);
                    try {
                        FileUtils.deleteDirectory(downloadDir);
                    } catch (IOException ignored) {
                    }
                }
            }

            @Override
            public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo,
                                                   OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
                Log.e("ScriptDownload", "onFileDownloadStatusFailed", failReason);
                ToastUtil.toast("脚本热更失败-" + failReason.getMessage(), 2000, 10, 10);
                FileDownloader.unregisterDownloadStatusListener(this);
                try {
                    FileUtils.deleteDirectory(downloadDir);
                } catch (IOException ignored) {
                }
            }
        });

        FileDownloader.start(scriptVersionInfo.downloadUrl);
    }

    public static int HOT_SCRIPT_DOWNLOAD_IMMEDIATELY_AND_ENGINE_RUNNING = 1003;

    /**
     * Lazily creates the single instance under a class lock; the outer null check skips locking
     * once it exists.
     */
    public static ScriptDownload get() {
        if (instance == null) {
            synchronized (ScriptDownload.class) {
                if (instance == null) {
                    instance = new ScriptDownload();
                }
                return instance;
            }
        }
        return instance;
    }
}
