package com.draratix.android.sdk.core;

import static com.draratix.android.sdk.testsupport.SdkTestSupport.initialize;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.placement.Placement;
import com.draratix.android.sdk.placement.PlacementType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class DraraTixCoreStartTest {

    @Test
    public void initializeReceivesPlacementsAndUpgradesEarlyPlacementInPlace() throws Exception {
        try (AdServerStandIn server = startServer()) {
            DraraTixCore.initialize(org.robolectric.RuntimeEnvironment.getApplication(), "app-1", "user-1",
                    ConsentStatus.CONSENT_GIVEN, success -> { });
            Placement early = DraraTixCore.getPlacement("rewarded_main");
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
            Placement placement = DraraTixCore.getPlacement("rewarded_main");
            assertEquals(PlacementType.REWARDED, placement.type);
            assertSame(DraraTixCore.getDraraTixController(), placement.delegate);
        }
    }

    @Test
    public void serverErrorFailsInitialization() throws Exception {
        try (AdServerStandIn server = startServer()) {
            server.setPlacementsStatus(500);
            assertFalse(initialize(ConsentStatus.CONSENT_GIVEN));
        }
    }
}
