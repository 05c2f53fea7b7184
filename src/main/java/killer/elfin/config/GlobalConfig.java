/*
 * Holds app-wide settings in static fields loaded once from the bundled config.json asset, with
 * values saved in the app's SharedPreferences layered over some of them. initConfig must run
 * before the getters are useful, since every field keeps its default until then. The script
 * version and cloud app id prefer a stored preference and fall back to the asset value, the device
 * name falls back to a fixed label, and the host, update URL and update flags come only from the
 * asset.
 */
package killer.elfin.config;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import killer.core.util.AssetsUtil;
import killer.elfin.Free;

public class GlobalConfig {

    private static String cloudAppId;
    private static String cloudHost;
    private static Long scriptVersion;
    private static String scriptUpdateUrl;
    private static boolean stopScriptUpdate = false;
    private static boolean runScriptUpdate = false;

    /**
     * Any failure (no context, missing asset, bad JSON) is logged and swallowed; fields are
     * assigned in order, so an exception partway leaves earlier ones set and later ones at their
     * defaults.
     */
    public static void initConfig() {
        try {

            if (Free.getContext() != null) {

                String json = AssetsUtil.readFileString(Free.getContext(), "config.json");

                if (!TextUtils.isEmpty(json)) {

                    JSONObject object = JSON.parseObject(json);
                    if (object != null) {

                        cloudAppId = object.getString("cloudAppId");
                        cloudHost = object.getString("cloudHost");
                        scriptVersion = object.getLong("scriptVersion");
                        scriptUpdateUrl = object.getString("scriptUpdateUrl");

                        // Only an update URL containing the expected bucket marker is kept; any
                        // other value becomes null, which getScriptUpdateUrl then returns.
                        if (scriptUpdateUrl != null && !scriptUpdateUrl.contains("script-bucket.example")) {
                            scriptUpdateUrl = null;
                        }

                        stopScriptUpdate = object.getBoolean("stopScriptUpdate");
                        runScriptUpdate = object.getBoolean("runScriptUpdate");
                    }
                }
            }

        } catch (Exception e) {
            Log.e("GlobalConfig", "initConfig", e);
        }
    }

    public static void setScriptVersion(Long scriptVersion) {
        SharedPreferences preferences = Free.getSharedPreferences();
        if (preferences != null) {
            // commit writes synchronously, so the new version is stored before this call returns.
            preferences.edit().putLong("scriptVersion", scriptVersion).commit();
        }
    }

    /**
     * A version saved by setScriptVersion after a successful update wins over the asset's value,
     * e.g. asset 5 but stored 7 returns 7.
     */
    public static long getScriptVersion() {
        SharedPreferences preferences = Free.getSharedPreferences();
        if (preferences != null) {
            return preferences.getLong("scriptVersion", scriptVersion);
        }

        return scriptVersion;
    }

    public static String getScriptUpdateUrl() {
        return scriptUpdateUrl;
    }

    public static String getCloudAppId() {
        SharedPreferences preferences = Free.getSharedPreferences();
        if (preferences != null) {
            String cloudAppId = preferences.getString("cloudAppId", "");
            // A blank or whitespace-only stored id is ignored so the asset id is used instead.
            if (!TextUtils.isEmpty(cloudAppId) && cloudAppId.trim().length() > 0) {
                return cloudAppId;
            }
        }

        return cloudAppId;
    }

    public static String getDeviceName() {
        SharedPreferences preferences = Free.getSharedPreferences();
        if (preferences != null) {
            String deviceName = preferences.getString("cloudDeviceName", null);
            if (!TextUtils.isEmpty(deviceName)) {
                return deviceName;
            }
        }

        return "未命名";
    }

    public static String getCloudHost() {
        return cloudHost;
    }

    public static boolean isRunScriptUpdate() {
        return runScriptUpdate;
    }

    public static boolean isStopScriptUpdate() {
        return stopScriptUpdate;
    }
}
