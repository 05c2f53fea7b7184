/*
 * Checks under Robolectric that startup loads the expected settings and copies script.atc into
 * files, and how GlobalConfig falls back from stored preferences to config values. The tests rely
 * on Robolectric giving each test a fresh application and preferences, since the version and
 * values stored here would otherwise change the other tests' results.
 */
package killer.elfin;

import static org.junit.Assert.*;

import java.io.File;

import killer.elfin.config.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FreeTest {

    @Test
    public void startLoadsSettingsAndPreparesTheEngine() {
        assertEquals("elfin", GlobalConfig.getCloudAppId());
        assertEquals("https://script-bucket.example/version.json", GlobalConfig.getScriptUpdateUrl());
        assertTrue(GlobalConfig.isRunScriptUpdate());
        assertFalse(GlobalConfig.isStopScriptUpdate());
        assertTrue(new File(Free.getContext().getFilesDir(), "script.atc").exists());
    }

    @Test
    public void scriptVersionFallsBackToConfigUntilStored() {
        assertEquals(1, GlobalConfig.getScriptVersion());
        GlobalConfig.setScriptVersion(7L);
        assertEquals(7, GlobalConfig.getScriptVersion());
    }

    @Test
    public void cloudIdentityPrefersNonBlankStoredValues() {
        assertEquals("未命名", GlobalConfig.getDeviceName());
        // Two spaces count as blank, so the config app id still wins, while the non-blank device
        // name replaces the default.
        Free.getSharedPreferences().edit().putString("cloudAppId", "  ").putString("cloudDeviceName", "phone").commit();
        assertEquals("elfin", GlobalConfig.getCloudAppId());
        assertEquals("phone", GlobalConfig.getDeviceName());
        Free.getSharedPreferences().edit().putString("cloudAppId", "mine").commit();
        assertEquals("mine", GlobalConfig.getCloudAppId());
    }
}
