// Stands in for androidx.webkit.WebViewCompat (AndroidX WebKit, not served as a jar).
package androidx.webkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

public final class WebViewCompat {
    private WebViewCompat() {
    }

    /** The package that provides WebView on this device, or null when there is none. */
    public static PackageInfo getCurrentWebViewPackage(Context context) {
        // Ignores the context; AndroidX also serves devices below API 26.
        return WebView.getCurrentWebViewPackage();
    }
}
