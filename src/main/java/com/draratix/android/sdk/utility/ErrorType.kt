/*
 * The download, cache journal and asset URL helpers report the first three constants through the
 * client error controller.
 */
package com.draratix.android.sdk.utility

/** The error types that client error reports carry to the ad server. */
enum class ErrorType {
    HYPRErrorTypeSDKInternalError,
    HYPRErrorTypeCacheJournal,
    HYPRErrorInvalidEndpoint,
    HYPRErrorAdDisplay,
    HYPRErrorTypeJSONParsingFailure,
}
