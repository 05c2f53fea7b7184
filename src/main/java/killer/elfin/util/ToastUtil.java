/*
 * Shows a toast at a given screen offset for a chosen number of milliseconds, from any thread: the
 * toast is made and shown on the main looper, and a cancel is posted on the same handler ms later.
 * LENGTH_SHORT still caps how long it can stay.
 */
package killer.elfin.util;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import killer.elfin.Free;

public class ToastUtil {

    public static void toast(final String text, final int ms, final int x, final int y) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(Free.getContext(), text, Toast.LENGTH_SHORT);
                // Offsets count from the top-start corner, so x and y are pixels right and down
                // from it.
                toast.setGravity(Gravity.TOP | Gravity.START, x, y);
                toast.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, ms);
            }
        });
    }
}
