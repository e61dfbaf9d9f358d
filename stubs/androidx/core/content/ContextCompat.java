// Stands in for androidx.core.content.ContextCompat (AndroidX Core, not served as a jar).
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public final class ContextCompat {
    private ContextCompat() {
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission must be non-null");
        }
        // Always asks checkPermission; AndroidX answers POST_NOTIFICATIONS below API 33 from
        // notification settings.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
