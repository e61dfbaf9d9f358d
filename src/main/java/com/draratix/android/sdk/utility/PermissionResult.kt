package com.draratix.android.sdk.utility

/** Whether the user granted [permission]. */
data class PermissionResult(val permission: String, val granted: Boolean)
