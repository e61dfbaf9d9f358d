/*
 * Checks script error reporting in a started SDK: every listener on the controller's engine hears
 * every failure from each of the engine's four entry points. It also checks that an error thrown
 * while the script handles the placements answer makes initialize fail.
 */
package com.draratix.android.sdk.core.js;

import static com.draratix.android.sdk.testsupport.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.content.pm.PackageInfo;
import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.core.DraraTixCore;
import com.draratix.android.sdk.utility.ServiceUrls;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import server.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScriptErrorTest {

    @Test
    public void everyFailingScriptCallReachesEveryEngineCallback() throws Exception {
        try (AdServerStandIn server = startServer()) {
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
            QuackScriptEngine engine = DraraTixCore.getDraraTixController().getJsEngine();
            List<String> first = new ArrayList<>();
            List<String> second = new ArrayList<>();
            engine.addListener(first::add);
            engine.addListener(second::add);
            // Each of the four calls fails once, including insertGlobal with a throwing
            // initializer and loadSharedCode with broken syntax, which also returns false.
            engine.evaluate("missing.call();");
            engine.evaluateForResponse("missing.value");
            engine.insertGlobal("Broken", "missing.make()");
            assertFalse(engine.loadSharedCode("function ("));
            assertEquals(first.toString(), 4, first.size());
            // Both listeners receive the same messages in the same order.
            assertEquals(first, second);
        }
    }

    @Test
    public void scriptErrorWhileInitializingFailsTheStart() throws Exception {
        // A fresh data directory replaces the default one, so the placements file written here is
        // what the server answers with.
        Path data = Files.createTempDirectory("server-data");
        // The script's initialization throws on a placements answer that is no object.
        Files.write(data.resolve("placements.json"), "null".getBytes());
        try (AdServerStandIn server = AdServerStandIn.start(data)) {
            // Points the SDK's service URLs at this server.
            ServiceUrls.setBaseUrl(server.baseUrl());
            ShadowWebView.setCurrentWebViewPackage(new PackageInfo());
            assertFalse(initialize(ConsentStatus.CONSENT_GIVEN));
            // Only the placements request is made: the start stops at the script error before any
            // further request.
            assertEquals(1, server.requests().size());
        }
    }
}
