/*
 * Reads a whole bundled asset file as UTF-8 text, returning null instead of throwing when the
 * asset is missing or cannot be read.
 */
package killer.core.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class AssetsUtil {

    public static String readFileString(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
