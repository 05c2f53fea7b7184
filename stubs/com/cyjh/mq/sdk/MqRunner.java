/* Stand-in for the script engine's SDK: records the script and whether it runs. */
package com.cyjh.mq.sdk;

import android.util.Log;

/**
 * Stores the script path and a started flag, logging each call.
 */
public class MqRunner {

    private static final MqRunner instance = new MqRunner();

    private String script;
    private volatile boolean started;

    public static MqRunner getInstance() {
        return instance;
    }

    public void setScript(String path) {
        script = path;
        Log.i("MqRunner", "script " + path);
    }

    public void runScript() {
        started = true;
        Log.i("MqRunner", "run " + script);
    }

    public void stop() {
        started = false;
        Log.i("MqRunner", "stop");
    }

    public boolean isScriptStarted() {
        return started;
    }
}
