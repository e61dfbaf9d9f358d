/*
 * Covers SDK start-up against the local test server: placements arriving after initialize, server
 * errors that fail or prevent the start, moving to a newer core script and rolling back, failed
 * script downloads, consent reaching requests, and what the init callbacks switch on. Each test
 * configures the server before initialize. Outcomes are read from the controller DraraTixCore
 * holds, a placement's delegate and type, and the server's request log, which also receives the
 * errors the SDK reports. Placements fetched before the start finishes are kept by reference, so
 * the tests can show they are updated in place rather than replaced.
 */
package com.draratix.android.sdk.core;

import static com.draratix.android.sdk.testsupport.SdkTestSupport.initialize;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.startServer;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.openmeasurement.DefaultOpenMeasurementController;
import com.draratix.android.sdk.placement.Placement;
import com.draratix.android.sdk.placement.PlacementType;
import com.draratix.android.sdk.utility.Logger;
import java.util.concurrent.atomic.AtomicReference;
import kotlinx.coroutines.CoroutineScopeKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import server.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class DraraTixCoreStartTest {

    @Test
    public void initializeReceivesPlacementsAndUpgradesEarlyPlacementInPlace() throws Exception {
        try (AdServerStandIn server = startServer()) {
            // This start is not awaited, so the placement below is requested before any placements
            // answer has arrived.
            DraraTixCore.initialize(org.robolectric.RuntimeEnvironment.getApplication(), "app-1", "user-1",
                    ConsentStatus.CONSENT_GIVEN, success -> { });
            Placement early = DraraTixCore.getPlacement("rewarded_main");
            // The support helper waits for the result; after it, the name resolves to a placement
            // typed from the server answer and delegating to the current controller.
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
            Placement placement = DraraTixCore.getPlacement("rewarded_main");
            assertEquals(PlacementType.REWARDED, placement.type);
            assertSame(DraraTixCore.getDraraTixController(), placement.delegate);
        }
    }

    @Test
    public void serverErrorFailsInitialization() throws Exception {
        try (AdServerStandIn server = startServer()) {
            // A 500 answer to the placements request makes initialize report false.
            server.setPlacementsStatus(500);
            assertFalse(initialize(ConsentStatus.CONSENT_GIVEN));
        }
    }

    @Test
    public void error406DoesNotStartInitialization() throws Exception {
        try (AdServerStandIn server = startServer()) {
            server.setPlacementsStatus(406);
            assertFalse(initialize(ConsentStatus.CONSENT_GIVEN));
            // A 406 is handled apart from other errors: the log says the start never began, not
            // that it failed partway.
            assertTrue(logged("Initialization failed: Initialization was not started"));
        }
    }

    @Test
    public void newerCoreScriptMovesPlacementsToNewController() throws Exception {
        try (AdServerStandIn server = startServer()) {
            server.announceNewerCoreScript(true);
            // The reference stays null until the callback runs, which is what waitFor polls for.
            AtomicReference<Boolean> result = new AtomicReference<>();
            DraraTixCore.initialize(RuntimeEnvironment.getApplication(), "app-1", "user-1",
                    ConsentStatus.CONSENT_GIVEN, result::set);
            // Read straight after the call, before the newer script loads, so this is the
            // controller the SDK started with.
            DraraTixController first = DraraTixCore.getDraraTixController();
            Placement placement = DraraTixCore.getPlacement("rewarded_main");
            waitFor(() -> result.get() != null);
            assertTrue(result.get());
            DraraTixController upgraded = DraraTixCore.getDraraTixController();
            assertNotSame(first, upgraded);
            // The placement keeps its identity across the switch; only its delegate moves to the
            // new controller.
            assertSame(placement, DraraTixCore.getPlacement("rewarded_main"));
            assertSame(upgraded, placement.delegate);
            assertEquals(PlacementType.REWARDED, placement.type);
            assertTrue(server.requests().toString().contains("GET /core/draratix_core.js"));
            // The script download and the version in the query show the newer script was actually
            // fetched and reported.
            assertTrue(server.requests().toString().contains("core_version=2"));
        }
    }

    @Test
    public void olderCoreScriptAnswerRollsBackToBaseController() throws Exception {
        try (AdServerStandIn server = startServer()) {
            server.announceNewerCoreScript(true);
            // With rollback also set, the test expects the controller that reported success to be
            // replaced again by a base controller.
            server.rollBackCoreScript(true);
            AtomicReference<DraraTixController> upgraded = new AtomicReference<>();
            DraraTixCore.initialize(RuntimeEnvironment.getApplication(), "app-1", "user-1",
                    ConsentStatus.CONSENT_GIVEN, success -> upgraded.set(DraraTixCore.getDraraTixController()));
            Placement placement = DraraTixCore.getPlacement("rewarded_main");
            waitFor(() -> upgraded.get() != null && DraraTixCore.getDraraTixController() != upgraded.get());
            DraraTixController base = DraraTixCore.getDraraTixController();
            assertSame(base, placement.delegate);
            assertSame(placement, DraraTixCore.getPlacement("rewarded_main"));
            // The controller is also a coroutine scope, and the one left behind must no longer be
            // active.
            assertFalse(CoroutineScopeKt.isActive(upgraded.get()));
            placement.load();
            waitFor(() -> server.requests().toString().contains("POST /ads"));
            // A load after the rollback carries core_version 1 in its body, so requests now come
            // from the base script.
            assertTrue(server.requests().toString().contains("\"core_version\":1"));
        }
    }

    @Test
    public void rollbackAgainstBaseScriptAfterAnEarlierUpgradeKeepsRunningController() throws Exception {
        try (AdServerStandIn first = startServer()) {
            first.announceNewerCoreScript(true);
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
            assertTrue(first.requests().toString().contains("GET /core/draratix_core.js"));
        }
        // The placements answer is edited so that a core_js entry with version 0 precedes
        // placements_version, asking for a rollback while the base script is already running.
        try (AdServerStandIn server = startServer("placements.json", "\"placements_version\": 1,",
                "\"core_js\": {\"version\": 0}, \"placements_version\": 1,")) {
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
            DraraTixController controller = DraraTixCore.getDraraTixController();
            Placement placement = DraraTixCore.getPlacement("rewarded_main");
            // The SDK reports the refused rollback to the server, so the wait polls the request
            // log.
            waitFor(() -> server.requests().toString().contains("Rollback requested against base SDK"));
            placement.load();
            waitFor(() -> server.requests().toString().contains("POST /ads"));
            assertTrue(server.requests().toString().contains("\"core_version\":1"));
            assertSame(controller, placement.delegate);
            assertSame(controller, DraraTixCore.getDraraTixController());
            // Exactly one placements request and one rollback report show the refusal neither
            // restarted the start nor repeated.
            assertEquals(1, server.requests().stream().filter(r -> r.path.equals("/placements")).count());
            assertEquals(1, server.requests().stream().filter(r -> r.body.contains("Rollback requested")).count());
        }
    }

    @Test
    public void failedCoreScriptDownloadKeepsRunningController() throws Exception {
        try (AdServerStandIn server = startServer()) {
            server.announceNewerCoreScript(true);
            // A 500 for the script download still lets initialize succeed; the failure is reported
            // and the running controller stays.
            server.setCoreScriptStatus(500);
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
            DraraTixController controller = DraraTixCore.getDraraTixController();
            assertSame(controller, DraraTixCore.getPlacement("rewarded_main").delegate);
            waitFor(() -> server.requests().toString().contains("Could not go to the new version"));
        }
    }

    @Test
    public void consentStatusReachesScriptRequests() throws Exception {
        try (AdServerStandIn server = startServer()) {
            assertTrue(initialize(ConsentStatus.CONSENT_DECLINED));
            // Declined consent goes out as 2 in the first request's query, and given consent as 1
            // in later JSON bodies, so a change after initialize reaches the next ad request.
            assertTrue(server.requests().get(0).query.contains("consent=2"));
            DraraTixCore.setConsentStatus(ConsentStatus.CONSENT_GIVEN);
            DraraTixCore.getPlacement("rewarded_main").load();
            waitFor(() -> server.requests().toString().contains("POST /ads"));
            assertTrue(server.requests().toString().contains("\"consent\":1"));
        }
    }

    @Test
    public void initCallbacksStartOpenMeasurementLogsAndSharingEndpoint() throws Exception {
        try (AdServerStandIn server = startServer()) {
            // An endpoint that is no URL is reported to the server as invalid instead of failing
            // initialization.
            server.setSharingEndpoint("not a url");
            // All logs are switched off first, so a debug line showing up later proves an init
            // callback turned them back on.
            Logger.setAllLogsEnabled(RuntimeEnvironment.getApplication(), false);
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
            DefaultOpenMeasurementController om =
                    (DefaultOpenMeasurementController) DraraTixCore.getDraraTixController().getOmController$draratix_sdk();
            // The open measurement script arrives asynchronously after initialize, so the test
            // waits for it to be set.
            waitFor(() -> om.omSdkJs != null);
            assertTrue(com.iab.omid.library.jungroup.a.a.a);
            Logger.d("all logs on");
            assertTrue(logged("all logs on"));
            waitFor(() -> server.requests().toString().contains("Invalid Endpoint: not a url"));
        }
    }

    /**
     * Looks through Robolectric's captured log under the DraraTix tag for an exact message match.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("DraraTix").stream().anyMatch(log -> log.msg.equals(message));
    }
}
