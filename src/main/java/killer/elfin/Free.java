/*
 * Application class that, at process start, loads settings, prepares the script file and points
 * the shared MqRunner at it, then starts a script update when settings enable updates and do not
 * stop them. The static context is set first in onCreate and backs getContext and
 * getSharedPreferences, so both need the application to have been created; before that the
 * preferences come back null. initScript prefers a hot-updated script under files/assets over the
 * copy of the bundled asset.
 */
package killer.elfin;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyjh.mq.sdk.MqRunner;

import java.io.File;
import java.io.IOException;

import killer.elfin.config.GlobalConfig;
import killer.elfin.update.ScriptUpdateHelper;

import org.apache.commons.io.FileUtils;

public class Free extends Application {

    private static Context context;

    public static MqRunner runner;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        GlobalConfig.initConfig();
        initScript();

        if (GlobalConfig.isRunScriptUpdate() && !GlobalConfig.isStopScriptUpdate()) {
            ScriptUpdateHelper.get().updateScript(GlobalConfig.getScriptUpdateUrl(), GlobalConfig.getScriptVersion());
        }
    }

    public static Context getContext() {
        return context;
    }

    public static SharedPreferences getSharedPreferences() {
        return context == null ? null : context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void initScript() {
        File script = new File(context.getFilesDir(), "script.atc");
        File hotScript = new File(context.getFilesDir(), "assets/script.atc");
        try {
            // An existing copy is never replaced, so a newer bundled script.atc is ignored while a
            // copy is already present.
            if (!script.exists()) {
                FileUtils.copyInputStreamToFile(context.getAssets().open("script.atc"), script);
            }
        } catch (IOException e) {
            Log.e("Free", "initScript", e);
        }

        runner = MqRunner.getInstance();
        runner.setScript((hotScript.exists() ? hotScript : script).getAbsolutePath());
    }
}
