/*
 * Drives the native network bridge from the script side against a local test server and checks
 * what reaches the script callback. send sets up a results map and a callback named cb in the
 * script, then calls HYPRNativeNetworkController.sendRequest with the id, URL, body, method,
 * config JSON and callback name. request waits until cb has stored that id's answer and parses it
 * as JSON. The config string decides redirect following, read timeout and extra headers, so tests
 * vary it per request. The last test reaches the offer viewer's connectivity monitor through
 * Robolectric's shadow ConnectivityManager.
 */
package com.draratix.android.sdk.network;

import static com.draratix.android.sdk.testsupport.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.os.Looper;
import com.draratix.android.sdk.consent.ConsentStatus;
import java.util.Set;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import server.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Default config: follow redirects, a 5000 ms read timeout, and the X-Echo header whose value
     * the echo endpoint sends back in its body.
     */
    private static final String CONFIG = config(true, 5000);

    private static String config(boolean followRedirect, int readTimeout) {
        // Built by string concatenation, and only followRedirect and readTimeout vary; for
        // example, config(false, 5000) gives {"followRedirect":false,"readTimeout":5000,...} with
        // the fixed connection timeout and headers.
        return "{\"followRedirect\":" + followRedirect + ",\"readTimeout\":" + readTimeout
                + ",\"connectionTimeout\":5000,\"headers\":{\"X-Echo\":\"hi\"}}";
    }

    /** Sends as the core script does, to a script callback that keeps each answer. */
    private static void send(String id, String url, String body, String method, String config) {
        // The comma expression keeps an existing results object, so answers from earlier sends
        // survive. It also redefines cb on every call to store the stringified answer under its
        // id.
        script("(results = this.results || {}, cb = function (id, r) { results[id] = JSON.stringify(r); })");
        // Arguments are spliced inside single quotes without escaping, so no id, URL, body or
        // config may contain a single quote. A null body becomes the script literal null rather
        // than a string.
        script("HYPRNativeNetworkController.sendRequest('" + id + "', '" + url + "', " + (body == null ? "null" : "'" + body + "'")
                + ", '" + method + "', '" + config + "', 'cb')");
    }

    private static JSONObject request(String id, String url, String body, String method, String config) throws Exception {
        send(id, url, body, method, config);
        // Polls until cb has stored this id, and || null turns undefined into null for the Java
        // side. Reusing an id from an earlier call would match at once with the old answer.
        waitFor(() -> script("results['" + id + "'] || null") != null);
        return new JSONObject((String) script("results['" + id + "']"));
    }

    @Test
    public void requestsCarryMethodHeadersAndBodyAndCallBackTheScript() throws Exception {
        try (AdServerStandIn server = startServer()) {
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
            String echo = server.baseUrl() + "/echo";
            JSONObject get = request("g", echo, null, "GET", CONFIG);
            assertEquals(200, get.getInt("code"));
            // The echo reply reads as method, a second field, the X-Echo value and the request
            // body, so a bodiless GET ends in a space.
            assertEquals("GET null hi ", get.getString("body"));
            // Response headers come back as a JSON object, and lower-casing makes the check ignore
            // header-name case.
            assertTrue(get.toString(), get.getJSONObject("headers").toString().toLowerCase().contains("\"x-echo\":\"reply\""));
            // PATCH reaches the server as a POST with PATCH in the echoed second field, while PUT
            // goes out as itself. That is why the second-to-last logged request, the PATCH, is
            // recorded as POST.
            assertEquals("POST PATCH hi p", request("pa", echo, "p", "PATCH", CONFIG).getString("body"));
            assertEquals("PUT null hi u", request("pu", echo, "u", "PUT", CONFIG).getString("body"));
            assertEquals("POST /echo p", server.requests().get(server.requests().size() - 2).toString());
        }
    }

    @Test
    public void configDecidesRedirectsAndTimeoutsAndFailuresAnswerWithCodeAndError() throws Exception {
        try (AdServerStandIn server = startServer()) {
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
            String base = server.baseUrl();
            // With followRedirect false the 302 itself is answered, while the default config
            // follows it to the echo reply.
            assertEquals(302, request("r1", base + "/redirect", null, "GET", config(false, 5000)).getInt("code"));
            assertEquals("GET null hi ", request("r2", base + "/redirect", null, "GET", CONFIG).getString("body"));
            // A 1500 ms server delay against a 100 ms read timeout fails the request, and the
            // error text carries the exception's class name.
            JSONObject timeout = request("t", base + "/slow?ms=1500", null, "GET", config(true, 100));
            assertTrue(timeout.toString(), timeout.getString("error").contains("SocketTimeoutException"));
            JSONObject missing = request("m", base + "/missing", null, "GET", CONFIG);
            // An HTTP error status still reports its code, alongside an error field.
            assertTrue(missing.toString(), missing.getInt("code") == 404 && missing.has("error"));
            // An empty config makes the request fail before any response, answered with code -1
            // and a fixed message.
            assertEquals("{\"code\":-1,\"error\":\"Exception making network request\"}",
                    request("x", base + "/echo", null, "GET", "{}").toString());
        }
    }

    @Test
    public void cancelledRequestNeverCallsBack() throws Exception {
        try (AdServerStandIn server = startServer()) {
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
            // Sent without waiting, so the cancel arrives while the 300 ms delay is still running.
            send("c", server.baseUrl() + "/slow?ms=300", null, "GET", CONFIG);
            script("HYPRNativeNetworkController.cancelRequest('c')");
            // The 900 ms request acts as a clock: by the time it answers, the cancelled one would
            // have finished, so a missing answer for c shows its callback was suppressed.
            request("d", server.baseUrl() + "/slow?ms=900", null, "GET", CONFIG);
            assertNull(script("results['c'] || null"));
        }
    }

    @Test
    public void offerViewMonitorReportsNetworkLossAndUnregistersWhenOfferCloses() throws Exception {
        try (AdServerStandIn server = startServer()) {
            ActivityController<?> offer = showOffer("rewarded_main", new RecordingListener());
            ShadowConnectivityManager connectivity = Shadows.shadowOf(
                    RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
            // Showing the offer registers exactly one callback, and it is a DefaultNetworkMonitor.
            Set<NetworkCallback> callbacks = connectivity.getNetworkCallbacks();
            assertEquals(1, callbacks.size());
            NetworkCallback monitor = callbacks.iterator().next();
            assertTrue(monitor instanceof DefaultNetworkMonitor);
            // Regaining a network shows no dialog. Only onLost does, and its dialog appears only
            // after the main looper runs posted work.
            monitor.onAvailable(ShadowNetwork.newInstance(1));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            monitor.onLost(ShadowNetwork.newInstance(1));
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals("The internet connection was lost.",
                    Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Destroying the activity must unregister that same callback object.
            offer.pause().stop().destroy();
            assertFalse(connectivity.getNetworkCallbacks().contains(monitor));
        }
    }
}
