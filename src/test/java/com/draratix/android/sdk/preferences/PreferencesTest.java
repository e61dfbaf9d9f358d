/*
 * Checks, under Robolectric, how the core script sees the app's default SharedPreferences and its
 * own local storage once the SDK is initialized with consent given. Each test starts the local ad
 * server and writes values through the Java editor. It then reads them back or listens for them
 * through script calls, so the prefs field is the store both sides share. Listener delivery is
 * asynchronous, so the listener test polls the script's array before asserting and drains the main
 * looper before checking that nothing more arrived.
 */
package com.draratix.android.sdk.preferences;

import static com.draratix.android.sdk.testsupport.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import com.draratix.android.sdk.consent.ConsentStatus;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import server.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    /**
     * The default store of the Robolectric application; the tests expect HYPRSharedDataController
     * to read and watch this same store.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static Object value(String key) {
        // Builds the call by plain concatenation, so the key must not contain a single quote; the
        // answer is the JSON string the script produced.
        return script("HYPRSharedDataController.getValueJson('" + key + "')");
    }

    @Test
    public void getValueJsonAnswersEachStoredTypeAndNothingOtherwise() throws Exception {
        try (AdServerStandIn server = startServer()) {
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
            prefs.edit().putBoolean("b", true).putString("s", "x").putInt("i", 7).putFloat("f", 1.5f)
                    .putLong("l", 9L).putStringSet("set", Collections.singleton("a")).commit();
            assertEquals("{\"value\":true}", value("b"));
            assertEquals("{\"value\":\"x\"}", value("s"));
            assertEquals("{\"value\":7}", value("i"));
            assertEquals("{\"value\":1.5}", value("f"));
            assertEquals("{\"value\":9}", value("l"));
            // A string set is not one of the answered types, so it reads back as an empty object,
            // exactly like a key that was never written.
            assertEquals("{}", value("set"));
            assertEquals("{}", value("absent"));
        }
    }

    @Test
    public void registeredScriptListenerHearsItsKeyUntilClear() throws Exception {
        try (AdServerStandIn server = startServer()) {
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
            script("(changes = [], prefListener = { onValueChanged: function (c) { changes.push(JSON.stringify(c)); } })");
            script("HYPRSharedDataController.registerListener('prefListener', 'k')");
            // A write to a key nobody registered for must not be reported; the later check that
            // exactly one change arrived covers it.
            prefs.edit().putString("other", "o").commit();
            prefs.edit().putString("k", "v1").commit();
            waitFor(() -> ((Number) script("changes.length")).intValue() > 0);
            assertEquals("{\"key\":\"k\",\"value\":\"v1\"} 1", script("changes[0] + ' ' + changes.length"));
            script("HYPRSharedDataController.clear()");
            prefs.edit().putString("k", "v2").commit();
            // Runs any pending main-looper work, so a listener call still queued after clear()
            // would be delivered before the count is checked.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // Numbers come back from the script as doubles, hence 1.0 and not 1.
            assertEquals(1.0, script("changes.length"));
        }
    }

    @Test
    public void localStorageKeepsItemsAndAdIdOptOutReadsFalseUntilSet() throws Exception {
        try (AdServerStandIn server = startServer()) {
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
            assertEquals("app-1", script("draraTixLocalStorage.getItem('app_id')"));
            assertNull(script("draraTixLocalStorage.getItem('missing')"));
            // The opt-out flag already reads as the string false before any setItem call, and
            // setItem then replaces it.
            assertEquals("false", script("draraTixLocalStorage.getItem('ad_id_opted_out')"));
            script("draraTixLocalStorage.setItem('ad_id_opted_out', 'true')");
            assertEquals("true", script("draraTixLocalStorage.getItem('ad_id_opted_out')"));
        }
    }
}
