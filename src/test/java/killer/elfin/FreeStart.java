/*
 * Robolectric run that boots the application and, for 15 seconds, drains the main looper every 20
 * ms, printing each new toast's text so startup and any script update can be watched; it asserts
 * nothing.
 */
package killer.elfin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FreeStart {

    @Test
    public void start() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int shown = 0;
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            while (!looper.isIdle()) {
                looper.runOneTask();
                // If several toasts appear in one task, each is counted but the latest text is
                // printed for all of them.
                for (; shown < ShadowToast.shownToastCount(); shown++) {
                    System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
                }
            }
        }
    }
}
