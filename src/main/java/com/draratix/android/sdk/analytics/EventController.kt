package com.draratix.android.sdk.analytics

/**
 * The SDK's event controller: sharing tracking to the sharing endpoint, and duration updates
 * handed to the script's event controller.
 */
interface EventController {
    /** Posts the sharing tracking for [viewingId] to the sharing endpoint. */
    suspend fun sendSharingTracking(viewingId: String?)

    /** Replaces the sharing endpoint with [sharingEndpoint] when it is a valid URL. */
    fun setSharingEndpoint(sharingEndpoint: String)

    /** Sends a duration update for the viewing to the script. */
    fun sendDurationUpdateTracking(token: String, viewingId: String, duration: String)
}
