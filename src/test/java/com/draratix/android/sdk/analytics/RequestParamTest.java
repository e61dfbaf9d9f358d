/*
 * Checks, under Robolectric, the values the script-side request parameter listener reads from the
 * device and from the SDK's mediation info. It also checks that initialization installs a
 * parameter manager whose values end up in ad request bodies. Each test starts the local test
 * server, initializes with consent given, and reads values by evaluating script expressions
 * through the shared test support. The first test seeds the device shadows and the mediation
 * fields before initializing, so every answer is known in advance.
 */
package com.draratix.android.sdk.analytics;

import static com.draratix.android.sdk.testsupport.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.security.NetworkSecurityPolicy;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.core.DraraTixCore;
import java.util.Arrays;
import java.util.Locale;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTelephonyManager;
import server.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class RequestParamTest {
    /**
     * Mediation info is one shared object from the SDK's static info, so values written here would
     * carry into later tests unless clearMediationInfo resets them.
     */
    private final DraraTixCore.MediationInfo mediation = DraraTixCore.getSdkInfo().getMediationInfo();

    /**
     * Evaluates a zero-argument call on the script global HYPRRequestParamListener and returns
     * what the script hands back; numeric answers compare equal to Double values, which is why the
     * assertions below cast to double.
     */
    private static Object param(String getter) {
        return script("HYPRRequestParamListener." + getter + "()");
    }

    /**
     * Runs after every test, so the two mediation fields set by one test never reach the next
     * through the shared object.
     */
    @After
    public void clearMediationInfo() {
        mediation.unityVersion = null;
        mediation.mediatorName = null;
    }

    @Test
    public void paramListenerAnswersEachGetterFromTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every shadow is set before initialize so the listener reads known states; the SIM has to
        // be ready for the carrier entry to appear in the device JSON.
        Shadows.shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        ShadowTelephonyManager telephony = Shadows.shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setNetworkOperator("310260");
        telephony.setNetworkOperatorName("Carrier");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        mediation.unityVersion = "2022.3";
        mediation.mediatorName = "med";
        try (AdServerStandIn server = startServer()) {
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
            // The expected permissions are read back from the package manager rather than written
            // out, so the assertion follows whatever the test manifest requests.
            String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            assertEquals(new JSONArray(Arrays.asList(permissions)).toString(), param("getUserAgent"));
            assertEquals("{\"unity_version\":\"2022.3\"}", param("getAppId"));
            assertEquals("{\"mediator\":{\"name\":\"med\"}}", param("getAppName"));
            DisplayMetrics metrics = app.getResources().getDisplayMetrics();
            // Sizes are pixels divided by density and floored to an int; for example 320 px at
            // density 2.0 gives 160.
            assertEquals("{\"width\":" + (int) Math.floor(metrics.widthPixels / metrics.density)
                    + ",\"height\":" + (int) Math.floor(metrics.heightPixels / metrics.density) + "}", param("getDeviceToken"));
            assertEquals((double) metrics.density, param("getScreenScale"));
            assertEquals((double) metrics.widthPixels, param("getScreenWidth"));
            assertEquals((double) metrics.heightPixels, param("getScreenHeight"));
            assertEquals(true, param("isDebugBuild"));
            // The operator code is split into its first three digits and the rest, and stored with
            // the operator name under the key 0.
            assertEquals("{\"0\":{\"carrier_name\":\"Carrier\",\"mobile_country_code\":\"310\",\"mobile_network_code\":\"260\"}}",
                    param("getDeviceJson"));
            assertEquals("android-1", param("getDeviceIdentifier"));
            assertEquals((double) app.getApplicationInfo().targetSdkVersion, param("getDisplayDensity"));
            assertEquals(Locale.getDefault().toString(), param("getLocale"));
            assertEquals(app.getPackageName(), param("getTimeZone"));
            assertEquals(NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(), param("isSideloaded"));
            assertEquals(true, param("isNetworkAvailable"));
            // No advertising id client in this host: no id, no limit flag.
            assertEquals(Arrays.asList(null, null, false), Arrays.asList(param("getNetworkType"), param("getCarrierName"), param("isDarkMode")));
            // Only the camera permission was granted above, so it alone reads authorized and every
            // other entry reads not_determined.
            assertEquals("{\"calendar\":\"not_determined\",\"storage\":\"not_determined\",\"location\":\"not_determined\","
                    + "\"camera\":\"authorized\",\"microphone\":\"not_determined\"}", param("getDeviceInfoJson"));
            // With the SIM absent the carrier entry is dropped and an empty object remains, so the
            // listener reads the SIM state on each call, not once at initialize.
            telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
            assertEquals("{}", param("getDeviceJson"));
        }
    }

    @Test
    public void initializeInstallsTheRequestParameterManagerThatAdRequestsUse() throws Exception {
        try (AdServerStandIn server = startServer()) {
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
            // Right after initialize there are no preload parameters, so the manager serializes
            // them as an empty object, and the ad request must carry that same empty preload
            // entry.
            assertEquals("{}", script("JSON.stringify(HYPRRequestParameterManager.preloadParameters)"));
            RecordingListener listener = new RecordingListener();
            DraraTixCore.getPlacement("rewarded_main").setListener(listener);
            DraraTixCore.getPlacement("rewarded_main").load();
            // Any listener event means the load has finished its round trip, so the /ads request
            // is already recorded.
            waitFor(() -> !listener.events.isEmpty());
            String body = server.requests().stream().filter(r -> r.path.equals("/ads")).findFirst().get().body;
            // The body doubles as the failure message, so a mismatch prints the whole request.
            assertTrue(body, body.contains("\"locale\":\"" + Locale.getDefault() + "\"") && body.contains("\"preload\":{}"));
        }
    }
}
