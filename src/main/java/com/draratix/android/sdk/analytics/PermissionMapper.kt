/*
 * Both whens are exhaustive over Permission, so a new constant fails to compile until both
 * mappings cover it.
 */
package com.draratix.android.sdk.analytics

import android.Manifest

/** Maps a [Permission] to its Android permission name and to its key in the reported JSON. */
object PermissionMapper {
    @JvmStatic
    fun toPermissionName(permission: Permission): String = when (permission) {
        // Calendar and storage map to the write permissions; location maps to fine location.
        Permission.CALENDAR -> Manifest.permission.WRITE_CALENDAR
        Permission.STORAGE -> Manifest.permission.WRITE_EXTERNAL_STORAGE
        Permission.LOCATION -> Manifest.permission.ACCESS_FINE_LOCATION
        Permission.CAMERA -> Manifest.permission.CAMERA
        Permission.MICROPHONE -> Manifest.permission.RECORD_AUDIO
    }

    @JvmStatic
    fun toPermissionKey(permission: Permission): String = when (permission) {
        Permission.CALENDAR -> "calendar"
        Permission.STORAGE -> "storage"
        Permission.LOCATION -> "location"
        Permission.CAMERA -> "camera"
        Permission.MICROPHONE -> "microphone"
    }
}
