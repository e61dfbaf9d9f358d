package com.draratix.android.sdk.api.data

/**
 * A calendar event as the ad asks for it (MRAID createCalendarEvent), before it is turned into the
 * extras of the Android calendar insert intent. Every field may be absent.
 */
data class CalendarEvent(
    val title: String?,
    val location: String?,
    val description: String?,
    val start: String?,
    val end: String?,
    val availability: String?,
    val rule: CalendarRepeatRule?
)
