/*
 * Tests placements obtained through DraraTixCore. A placement's type comes from the placements
 * list fetched at initialization, load goes through the script to the server's /ads endpoint, and
 * the results reach the AdListener. listen attaches a RecordingListener by name, and adRequests
 * counts recorded /ads calls so a test can prove no request was made. Most tests initialize with
 * consent given first. badPlacementsListLeavesTrackedSetUntouched instead builds a
 * PlacementControllerImpl directly on a new script engine and feeds it lists by hand.
 */
package com.draratix.android.sdk.placement;

import static com.draratix.android.sdk.testsupport.SdkTestSupport.initialize;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.startServer;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.core.DraraTixController;
import com.draratix.android.sdk.core.DraraTixCore;
import com.draratix.android.sdk.core.js.ScriptEngineFactory;
import com.draratix.android.sdk.presentation.JsViewModelFactory;
import com.draratix.android.sdk.testsupport.SdkTestSupport.RecordingListener;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import server.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PlacementTest {

    /**
     * getPlacement returns the same object for a name, so this listener stays attached when that
     * placement is later loaded or shown.
     */
    private static RecordingListener listen(String name) {
        RecordingListener listener = new RecordingListener();
        DraraTixCore.getPlacement(name).setListener(listener);
        return listener;
    }

    private static long adRequests(AdServerStandIn server) {
        // Counts only /ads paths, so requests to other paths do not affect before-and-after
        // comparisons.
        return server.requests().stream().filter(r -> r.path.equals("/ads")).count();
    }

    @Test
    public void getPlacementIsTypedFromPlacementsListAndUnknownNameIsUpgradedInPlace() throws Exception {
        try (AdServerStandIn server = startServer()) {
            // Holds the initialization result, and stays null until initialize calls back, which
            // the wait below relies on.
            AtomicReference<Boolean> done = new AtomicReference<>();
            DraraTixCore.initialize(RuntimeEnvironment.getApplication(), "app-1", "user-1",
                    ConsentStatus.CONSENT_GIVEN, done::set);
            // Asked for before initialization finishes, the name is still unknown, so the
            // placement is INVALID. The same object is later upgraded in place to REWARDED and
            // gets the controller as its delegate.
            Placement early = DraraTixCore.getPlacement("rewarded_main");
            assertEquals(PlacementType.INVALID, early.type);
            waitFor(() -> done.get() != null);
            assertSame(early, DraraTixCore.getPlacement("rewarded_main"));
            assertEquals(PlacementType.REWARDED, early.type);
            assertSame(DraraTixCore.getDraraTixController(), early.delegate);
            assertEquals(PlacementType.INTERSTITIAL, DraraTixCore.getPlacement("interstitial_main").type);
            assertEquals(PlacementType.BANNER, DraraTixCore.getPlacement("banner_main").type);
            // A name missing from the list stays INVALID even after initialization.
            assertEquals(PlacementType.INVALID, DraraTixCore.getPlacement("not_listed").type);
        }
    }

    @Test
    public void loadAsksTheServerThroughTheScriptAndAnswersOnTheMainThread() throws Exception {
        try (AdServerStandIn server = startServer()) {
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
            List<String> events = new CopyOnWriteArrayList<>();
            Placement placement = DraraTixCore.getPlacement("rewarded_main");
            // A dynamic proxy records every AdListener call by method name and marks whether it
            // ran on the main looper, so any unexpected callback also shows up in the list.
            placement.setListener((AdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {AdListener.class}, (proxy, method, args) -> events.add(
                            method.getName() + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""))));
            placement.load();
            waitFor(() -> !events.isEmpty());
            // Exactly one callback arrived, onAdAvailable, and it ran on the main thread.
            assertEquals(List.of("onAdAvailable on main"), events);
            assertTrue(server.requests().stream().anyMatch(
                    r -> r.path.equals("/ads") && r.body.contains("\"placement\":\"rewarded_main\"")));
        }
    }

    @Test
    public void noFillServerDownAndInvalidPlacementTellNotAvailable() throws Exception {
        try (AdServerStandIn server = startServer()) {
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
            RecordingListener noFill = listen("no_fill_main");
            DraraTixCore.getPlacement("no_fill_main").load();
            waitFor(() -> !noFill.events.isEmpty());
            assertEquals(List.of("notAvailable"), noFill.events);

            RecordingListener invalid = listen("not_listed");
            long before = adRequests(server);
            // An INVALID placement answers notAvailable at once, with no wait, and sends no /ads
            // request, as the unchanged count shows.
            DraraTixCore.getPlacement("not_listed").load();
            assertEquals(List.of("notAvailable"), invalid.events);
            assertEquals(before, adRequests(server));

            // With the server closed, loading a valid placement fails and also answers
            // notAvailable.
            server.close();
            RecordingListener down = listen("rewarded_main");
            DraraTixCore.getPlacement("rewarded_main").load();
            waitFor(() -> !down.events.isEmpty());
            assertEquals(List.of("notAvailable"), down.events);
        }
    }

    @Test
    public void isAvailableFollowsTheScriptsLoadedAd() throws Exception {
        try (AdServerStandIn server = startServer()) {
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
            Placement placement = DraraTixCore.getPlacement("interstitial_main");
            // Not available before load. Once the listener hears back, isAvailable is true because
            // the script holds a loaded ad.
            assertFalse(placement.isAvailable());
            RecordingListener listener = listen("interstitial_main");
            placement.load();
            waitFor(() -> !listener.events.isEmpty());
            assertTrue(placement.isAvailable());
        }
    }

    @Test
    public void expiredAdIsNotAvailableAndTellsTheListener() throws Exception {
        try (AdServerStandIn server = startServer()) {
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
            Placement placement = DraraTixCore.getPlacement("expiring_main");
            RecordingListener listener = listen("expiring_main");
            placement.load();
            waitFor(() -> !listener.events.isEmpty());
            // The sleep gives the expiring ad time to lapse. isAvailable then reports false, and
            // the listener hears expired after available.
            Thread.sleep(300);
            assertFalse(placement.isAvailable());
            waitFor(() -> listener.events.size() == 2);
            assertEquals(List.of("available", "expired"), listener.events);
        }
    }

    @Test
    public void adClearedKeepsThePlacementAndTellsNobody() throws Exception {
        try (AdServerStandIn server = startServer()) {
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
            Placement placement = DraraTixCore.getPlacement("rewarded_main");
            RecordingListener listener = listen("rewarded_main");
            // Calls the script's listener directly, as the script would when an ad is cleared.
            // Idling the main looper runs any posted callback, so an empty event list proves none
            // was sent.
            DraraTixCore.getDraraTixController().getJsEngine().evaluate("HYPRPlacementListener.onAdCleared('rewarded_main')");
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertSame(placement, DraraTixCore.getPlacement("rewarded_main"));
            assertEquals(PlacementType.REWARDED, placement.type);
            assertTrue(listener.events.isEmpty());
        }
    }

    @Test
    public void badPlacementsListLeavesTrackedSetUntouched() throws Exception {
        // Built without initialization, so getPlacement("a") creates an INVALID placement for the
        // lists below to upgrade or leave alone.
        PlacementControllerImpl controller = new PlacementControllerImpl(ScriptEngineFactory.create());
        Placement early = controller.getPlacement("a");
        Placement.PlacementDelegate delegate = new NoOpPlacementDelegate();
        // An unknown type makes the whole list fail with IllegalArgumentException, and the valid
        // first entry is not applied either.
        assertThrows(IllegalArgumentException.class, () -> controller.loadPlacement(
                "[{\"name\":\"a\",\"type\":\"Rewarded\"},{\"name\":\"b\",\"type\":\"video\"}]", delegate));
        // An element that is a JSON string rather than an object, or a bare number as in [7],
        // throws JSONException.
        assertThrows(JSONException.class, () -> controller.loadPlacement(
                "[{\"name\":\"a\",\"type\":\"rewarded\"},\"{\\\"name\\\":\\\"b\\\",\\\"type\\\":\\\"banner\\\"}\"]", delegate));
        assertThrows(JSONException.class, () -> controller.loadPlacement("[7]", delegate));
        // After all three failures only a is tracked, and it is still INVALID.
        assertEquals(1, controller.getPlacementNames().size());
        assertEquals(PlacementType.INVALID, early.type);
        // A good list upgrades the same object in place, and the type name is accepted with a
        // capital R.
        controller.loadPlacement("[{\"name\":\"a\",\"type\":\"Rewarded\"}]", delegate);
        assertSame(early, controller.getPlacement("a"));
        assertEquals(PlacementType.REWARDED, early.type);
    }

    @Test
    public void namesWithQuotesReachTheScriptSafely() throws Exception {
        try (AdServerStandIn server = startServer()) {
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
            // A name holding both kinds of quote checks that names reach the script without
            // breaking its syntax.
            String name = "it's \"quoted\"";
            DraraTixController controller = DraraTixCore.getDraraTixController();
            RecordingListener listener = listen(name);
            // The name is not in the list, so load answers notAvailable and show answers a display
            // error, in that order.
            controller.loadPlacement(name);
            waitFor(() -> !listener.events.isEmpty());
            assertFalse(controller.isPlacementAvailable(name));
            controller.showPlacement(name);
            waitFor(() -> listener.events.size() == 2);
            assertEquals(List.of("notAvailable", "displayError DISPLAY_ERROR"), listener.events);
            // Binding a banner view model for the same name still yields a non-empty identifier.
            assertNotEquals("", JsViewModelFactory.bindBannerViewModel(controller.getJsEngine(), name).getViewModelIdentifier());
        }
    }
}
