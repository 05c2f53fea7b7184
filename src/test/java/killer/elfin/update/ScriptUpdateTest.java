/*
 * Drives ScriptUpdateHelper against a local HTTP server that serves a version JSON and a zip
 * holding main.lua, then checks the resulting toasts, files under files/assets, stored version and
 * MqRunner log. Each test gets a new server on a free port. update() writes /v.json with the given
 * version, the download path and the current sha256, starts an update from the stored version,
 * then polls the main looper until a toast starting with the awaited text shows or about five
 * seconds pass.
 */
package killer.elfin.update;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import killer.elfin.Free;
import killer.elfin.config.GlobalConfig;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScriptUpdateTest {

    /**
     * Response bodies by request path; concurrent because the server thread reads while the test
     * thread writes.
     */
    private final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    /**
     * The hot-update folder that Free.initScript prefers when it holds script.atc.
     */
    private final File assets = new File(Free.getContext().getFilesDir(), "assets");
    private HttpServer server;
    private String host;
    /**
     * Lowercase hex digest of the served zip; one test overwrites it to force a mismatch.
     */
    private String sha256;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = pages.getOrDefault(exchange.getRequestURI().getPath(), new byte[0]);
                // Unknown paths get an empty body and a 404, which is how /missing.zip fails; a
                // length of 0 means chunked encoding, so the body can be written afterwards.
                exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, 0);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("main.lua"));
            out.write("new".getBytes(UTF_8));
        }
        pages.put("/script.zip", zip.toByteArray());
        // Signum 1 keeps the digest positive, and %064x pads leading zeros so the hex is always 64
        // characters.
        sha256 = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(zip.toByteArray())));
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String update(long version, String downloadUrl, String awaited) throws InterruptedException {
        pages.put("/v.json", ("{\"version\":" + version + ",\"sha256\":\"" + sha256 + "\",\"downloadUrl\":\"" + host + downloadUrl + "\"}").getBytes(UTF_8));
        ScriptUpdateHelper.get().updateScript(host + "/v.json", GlobalConfig.getScriptVersion());
        String text = null;
        // At most 100 rounds of 50 ms; the latest toast seen is returned, or null if none
        // appeared.
        for (int i = 0; i < 100 && (text == null || !text.startsWith(awaited)); i++) {
            Thread.sleep(50);
            // Runs tasks posted to the main looper so toasts from the update thread are actually
            // shown.
            shadowOf(Looper.getMainLooper()).idle();
            text = ShadowToast.getTextOfLatestToast();
        }
        return text;
    }

    @Test
    public void newerVersionIsUnzippedFromTheResolvedLinkAndTheRunningEngineRestarted() throws Exception {
        // /link answers with the zip's URL as text, so the update succeeds only if the helper
        // follows that body to /script.zip.
        pages.put("/link", (host + "/script.zip").getBytes(UTF_8));
        // Starts the engine first so the test can check that it is run again on the new script.
        Free.runner.runScript();
        assertEquals("脚本热更成功", update(2, "/link?url=script", "脚本热更成功"));

        assertTrue(ShadowToast.showedToast("检测到更新"));
        assertEquals("new", FileUtils.readFileToString(new File(assets, "main.lua"), UTF_8));
        assertTrue(new File(assets, "script.atc").exists());
        assertEquals(2, GlobalConfig.getScriptVersion());
        for (int i = 0; i < 100 && !Free.runner.isScriptStarted(); i++) {
            Thread.sleep(50);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MqRunner");
        // The last MqRunner log line must be a run of files/assets/script.atc, showing the engine
        // was restarted on the hot-updated script.
        assertEquals("run " + assets + "/script.atc", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void versionNotNewerDownloadsNothing() throws Exception {
        // Version 1 equals the stored default, so no toast should appear; "-" never matches and
        // update() returns null after its timeout.
        assertNull(update(1, "/script.zip", "-"));
        assertFalse(assets.exists());
    }

    @Test
    public void failedOrUnmatchedDownloadToastsAndKeepsTheVersion() throws Exception {
        assertTrue(update(2, "/missing.zip", "脚本热更失败-").startsWith("脚本热更失败-"));
        ShadowToast.reset();
        // A digest of "0" cannot match the zip, so the download must be rejected with the SHA-256
        // message.
        sha256 = "0";
        assertEquals("脚本热更失败-SHA-256 不符", update(2, "/script.zip", "脚本热更失败-"));
        // Neither failure may store version 2 or create files/assets.
        assertEquals(1, GlobalConfig.getScriptVersion());
        assertFalse(assets.exists());
    }
}
