package com.draratix.android.sdk.placement

/** The SDK's Kotlin files call [Placement] by this name; it is the same class. */
typealias PlacementImpl = Placement
