/*
 * Implementations provide only sendClientError. reportError is a default method that passes its
 * arguments through unchanged.
 */
package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.utility.ErrorType

/** Reports an error of the SDK's to the ad server: type, message and severity. */
interface ClientErrorController {
    fun sendClientError(errorType: ErrorType, message: String, severity: Int)

    /** The same report under the name some callers use. */
    fun reportError(errorType: ErrorType, message: String, severity: Int) = sendClientError(errorType, message, severity)
}
