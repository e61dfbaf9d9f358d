package com.draratix.android.sdk.utility

import java.util.Locale

/** Connection-related facts reported with ad requests. */
class ConnectionInfo {
    /** The device's current locale, e.g. `en_US`. */
    val locale: String
        get() = Locale.getDefault().toString()
}
