/*
 * Checks that a failed OLS answer, either HTTP 500 or a 200 whose body reports an error, is logged
 * but leaves the stored call interval and last call time at their defaults. A JDK HttpServer on
 * the loopback address answers every request with the status and body last set through answerWith.
 * Each round reports a region, fires the API alarm and waits for one more API Response row.
 */
package com.accenture.plugin;

import static com.accenture.plugin.TestSupport.await;
import static com.accenture.plugin.TestSupport.context;
import static com.accenture.plugin.TestSupport.fire;
import static com.accenture.plugin.TestSupport.rows;
import static org.junit.Assert.assertEquals;

import com.accenture.plugin.core.FRTApiManager;
import com.accenture.plugin.core.FRTPrefs;
import com.accenture.plugin.core.FRTServiceManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ApiAnswersTest {

    /**
     * Status and body of the next answer, set on the test thread and read by the server's handler.
     */
    private int code;
    private String answer;

    @Test
    public void errorStatusAndErrorBodyKeepTheIntervalAndCallTime() throws Exception {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            final byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The length passed must be the body's byte count, not its character count.
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            FRTServiceManager.initializeWithContext(context());
            FRTPrefs.updateValue(context(), "api", "http://127.0.0.1:" + server.getAddress().getPort() + "/ols");
            FRTPrefs.updateValue(context(), "olsjwt", "jwt");
            final FRTApiManager am = FRTApiManager.getInstance(context());

            answerWith(500, "{}");
            TestSupport.report(() -> am.sendRegionResult(Config.DEFAULT_UUID, 0, 0, true));
            fire("FRT_API_SEND_REQUEST");
            await("the logged answer", () -> rows("API", "Response").size() == 1);
            // The third column of a Response row holds the HTTP status as text.
            assertEquals("500", rows("API", "Response").get(0)[2]);

            // status 1 with errInfo counts as an error even under HTTP 200, so its callInterval of
            // 5 must not be stored.
            answerWith(200, "{\"status\":1,\"errInfo\":{\"errorCode\":\"E1\",\"errorMsg\":\"bad\"},"
                    + "\"data\":{\"callInterval\":5}}");
            TestSupport.report(() -> am.sendRegionResult(Config.DEFAULT_UUID, 0, 0, true));
            fire("FRT_API_SEND_REQUEST");
            await("the logged answer", () -> rows("API", "Response").size() == 2);
            // The fourth column holds the error as the code in parentheses followed by the
            // message.
            assertEquals("(E1) bad", rows("API", "Response").get(1)[3]);

            // 300000 ms and Long.MIN_VALUE are what the getters return when nothing was stored, so
            // neither answer stored a value.
            assertEquals(300000L, FRTPrefs.getOlsCallInterval(context()));
            assertEquals(Long.MIN_VALUE, FRTPrefs.getOlsLastCallTime(context()));
        } finally {
            server.stop(0);
        }
    }

    private void answerWith(int code, String answer) {
        this.code = code;
        this.answer = answer;
    }
}
