/*
 * Scales by the context's display density: at density 2.625, 16 dp rounds to 42 px, and 42 px
 * gives back 16.0 dp without rounding.
 */
package com.draratix.android.sdk.utility

import android.content.Context
import kotlin.math.roundToInt

/** Conversions between density-independent pixels and pixels. */
object DisplayUtils {
    @JvmStatic
    fun dpToPx(dp: Int, context: Context): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    @JvmStatic
    fun pixelsToDp(px: Int, context: Context): Float = px / context.resources.displayMetrics.density
}
