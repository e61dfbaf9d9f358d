// Stands in for com.safedk.android.analytics.brandsafety.BrandSafetyUtils (the brand-safety library's ad-click hook).
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.util.Log;

public final class BrandSafetyUtils {
    private static final String TAG = "BrandSafety";

    private BrandSafetyUtils() {
    }

    /** Records an ad click: the intent it opens and the package of the SDK that opened it. */
    public static void detectAdClick(Intent intent, String sdkPackageName) {
        Log.d(TAG, "Ad click by " + sdkPackageName + ": " + intent);
    }
}
