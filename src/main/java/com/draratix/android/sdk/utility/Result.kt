/*
 * A generic success value, or a failure carrying a message, a code and an optional cause; Failure
 * is a Result<Nothing>, so it fits any Result<T>.
 */
package com.draratix.android.sdk.utility

/** The outcome of a parse or other step that can fail with a message. */
sealed class Result<out T> {
    data class Success<out T>(val value: T) : Result<T>()

    data class Failure(val message: String, val code: Int, val throwable: Throwable?) : Result<Nothing>()
}
