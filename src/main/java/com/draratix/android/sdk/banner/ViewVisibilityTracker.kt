/*
 * Samples a view's on-screen geometry and its ancestors' opacity at a fixed interval, and passes
 * each sample to a ViewLayoutListener. startTracking launches one polling coroutine in the
 * supplied scope and stores its Job. stopTracking cancels that Job and clears it, which is what
 * allows a later startTracking to begin a new loop. The loop otherwise runs until the scope itself
 * is cancelled.
 */
package com.draratix.android.sdk.banner

import android.graphics.Rect
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.draratix.android.sdk.utility.Logger

internal class ViewVisibilityTracker(private val scope: CoroutineScope)
    : BannerCallback, CoroutineScope by scope {

    /**
     * Holds the running polling loop; null means no loop is active.
     */
    private var trackingJob: Job? = null

    override fun stopTracking() {
        trackingJob?.also {
            it.cancel()
            trackingJob = null
        }
    }

    override fun startTracking(
        view: View,
        tickTime: Long,
        opacityThreshold: Int,
        listener: ViewLayoutListener
    ) {
        // A non-null job means a loop is already running, so a second call is ignored until
        // stopTracking clears it.
        if (trackingJob != null) {
            Logger.d("Tracking job already started on view ${view.hashCode()}")
            return
        }
        Logger.d("tracking starting on view ${view.hashCode()}")

        trackingJob = launch {
            while (true) {
                val mVisibleRect = Rect()
                // getGlobalVisibleRect returns false when no part of the view is visible, so the
                // rect is cleared and width and height read as zero.
                if (!view.getGlobalVisibleRect(mVisibleRect)) mVisibleRect.setEmpty()
                val visRectWidth = mVisibleRect.right - mVisibleRect.left
                val visRectHeight = mVisibleRect.bottom - mVisibleRect.top
                val mHeight = view.measuredHeight
                val mWidth = view.measuredWidth
                // Only height is compared. For example, with measured height 100, a visible height
                // of 100 is fully on screen, 40 is mostly on screen, and 0 is off screen. A view
                // measured at height 0 counts as fully on screen and not off screen.
                val fullyOnScreen = visRectHeight == mHeight
                val mostlyOnScreen = visRectHeight >= 1 && visRectHeight < mHeight
                val offScreen = visRectHeight < mHeight && visRectHeight <= 0
                // Check this view's location on screen
                val xy = intArrayOf(0, 0)
                view.getLocationOnScreen(xy)
                val x = xy[0]
                val y = xy[1]
                val isShown = view.isShown
                val alpha = view.alpha

                // This checks only the ancestors; the view's own alpha is reported separately as
                // alpha.
                val isOpaque =
                    isAlphaAboveThreshold(
                        view,
                        opacityThreshold
                    )

                listener.applyLayout(
                    isShown,
                    visRectHeight,
                    visRectWidth,
                    mHeight,
                    mWidth,
                    fullyOnScreen,
                    mostlyOnScreen,
                    offScreen,
                    x,
                    y,
                    alpha,
                    isOpaque
                )

                // delay suspends between samples, and it is where a cancel from stopTracking ends
                // the loop.
                delay(tickTime)
            }
        }
    }

    /**
     * Returns false if any ancestor view has an alpha (in percent) below the threshold.
     */
    private fun isAlphaAboveThreshold(
        view: View,
        opacityThreshold: Int
    ): Boolean {
        var parent = view.parent
        // The walk ends at the first parent that is not a View, such as the view root, or at null.
        while (parent is View) {
            // The alpha is scaled to a percent and truncated. For example, an alpha of 0.599 gives
            // 59, which fails a threshold of 60.
            if ((parent.alpha * 100).toInt() < opacityThreshold) {
                return false
            }
            parent = parent.parent
        }
        return true
    }
}
