/*
 * Checks a remote version file on a background thread and hands newer scripts to ScriptDownload.
 * updateScript parses the response into ScriptVersionInfo, compares its version with the caller's
 * local one, optionally resolves an indirect download link, then calls ScriptDownload.download.
 */
package killer.elfin.update;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import killer.core.entity.ScriptVersionInfo;
import killer.elfin.util.ToastUtil;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class ScriptUpdateHelper {

    private static ScriptUpdateHelper instance = null;

    /**
     * An empty or null url returns at once without starting a thread.
     */
    public void updateScript(final String url, final long version) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Connection connection = Jsoup.connect(url);

                    //忽略Http错误状态
                    connection.ignoreHttpErrors(true);

                    //忽略Http请求类型
                    connection.ignoreContentType(true);

                    // HTTP error statuses and non-JSON content types are not rejected, so any body
                    // is parsed; an empty or malformed one ends in the catch block and is only
                    // logged.
                    String json = connection.execute().body();
                    ScriptVersionInfo scriptVersionInfo = JSON.parseObject(json, ScriptVersionInfo.class);

                    //如果服务端版本大于客户端本地版本
                    if (scriptVersionInfo.version > version) {

                        ToastUtil.toast("检测到更新", 2000, 10, 10);

                        //解析真实下载链接
                        if (!TextUtils.isEmpty(scriptVersionInfo.downloadUrl)
                                && scriptVersionInfo.downloadUrl.contains("url=")) {
                            // A link containing url= is treated as a resolver whose response body,
                            // after redirects, is the real download URL; a body lacking http
                            // clears the URL instead.
                            connection = Jsoup.connect(scriptVersionInfo.downloadUrl);
                            connection.ignoreHttpErrors(true);
                            connection.ignoreContentType(true);
                            connection.followRedirects(true);
                            String downloadUrl = connection.execute().body();
                            if (TextUtils.isEmpty(downloadUrl) || !downloadUrl.contains("http")) {
                                scriptVersionInfo.downloadUrl = null;
                            } else {
                                scriptVersionInfo.downloadUrl = downloadUrl;
                            }
                        }

                        //提交下载任务
                        ScriptDownload.get().download(scriptVersionInfo);
                    }
                } catch (Exception e) {
                    Log.e("ScriptUpdateHelper", "updateScript", e);
                }
            }
        }).start();
    }

    /**
     * Lazy singleton created under a class lock on first use.
     */
    public static ScriptUpdateHelper get() {
        if (instance == null) {
            synchronized (ScriptUpdateHelper.class) {
                if (instance == null) {
                    instance = new ScriptUpdateHelper();
                }
            }
        }
        return instance;
    }
}
