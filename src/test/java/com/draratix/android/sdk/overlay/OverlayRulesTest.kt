/*
 * Checks layout and visibility rules of the video overlay views on a Robolectric activity of 400
 * by 800 dp at mdpi. SkipButton replaces whatever visibility is set with one decided by its
 * current position, its offset and its elapsed time. VideoControllerView places the close button
 * and logo by its boolean constructor argument, is sized by LayoutParamsFactory from screen width,
 * and formats its countdown with timeFormat.
 */
package com.draratix.android.sdk.overlay

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.sdk.listener.ListenerHolderImpl
import java.util.Date
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The rules of the video ad's overlay views. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
class OverlayRulesTest {
    /**
     * Each view gets a freshly set-up activity, so it reads the qualifiers current at that moment.
     */
    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun skipButtonIsForcedVisibleFromJustAfterOneSecondBeforeTheOffsetToJustBeforeThreeAfter() {
        // Offset 5000 ms: forced visible for positions 4001 through 7999, that is, more than 1000
        // before to under 3000 after the offset. It also needs elapsedMillis of at least 1000, so
        // 999 keeps it hidden even at 6000.
        val skip = SkipButton(activity(), 5000, ListenerHolderImpl())
        assertEquals(View.INVISIBLE, skip.visibility)
        for ((position, elapsed, expected) in listOf(
            Triple(4000, 1000, View.INVISIBLE), Triple(4001, 1000, View.VISIBLE), Triple(7999, 1000, View.VISIBLE),
            Triple(8000, 1000, View.INVISIBLE), Triple(6000, 999, View.INVISIBLE))) {
            skip.currentPosition = position
            skip.elapsedMillis = elapsed
            // Setting INVISIBLE is what applies the rule, and the getter then reports the forced
            // value.
            skip.visibility = View.INVISIBLE
            assertEquals("at $position after $elapsed ms", expected, skip.visibility)
        }
        // A click resets the elapsed time, so the next set stays INVISIBLE even though the
        // position is still inside the window.
        skip.performClick()
        skip.visibility = View.INVISIBLE
        assertEquals("a click restarts the elapsed time", View.INVISIBLE, skip.visibility)
    }

    @Test
    fun closeButtonIsOnTheLeftOrHiddenInTheMiddle() {
        // true puts the close button first, aligned left and shown, with the logo centred. false
        // centres the close button, moves the logo left and starts the button hidden.
        val left = VideoControllerView(activity(), true)
        assertEquals(left.closeButton, left.getChildAt(0))
        assertEquals(RelativeLayout.TRUE, (left.closeButton.layoutParams as RelativeLayout.LayoutParams).rules[RelativeLayout.ALIGN_PARENT_LEFT])
        assertEquals(RelativeLayout.TRUE, (left.logoView.layoutParams as RelativeLayout.LayoutParams).rules[RelativeLayout.CENTER_HORIZONTAL])
        assertEquals(View.VISIBLE, left.closeButton.visibility)

        val middle = VideoControllerView(activity(), false)
        assertEquals(RelativeLayout.TRUE, (middle.closeButton.layoutParams as RelativeLayout.LayoutParams).rules[RelativeLayout.CENTER_HORIZONTAL])
        assertEquals(RelativeLayout.TRUE, (middle.logoView.layoutParams as RelativeLayout.LayoutParams).rules[RelativeLayout.ALIGN_PARENT_LEFT])
        assertEquals(View.INVISIBLE, middle.closeButton.visibility)
    }

    @Test
    fun controllerHasFixedWidthOnlyOnScreensWiderThanItWithItsMargins() {
        // mdpi: 1 dp is 1 px, so the bar (270) with its two 34 dp margins needs more than 338 px.
        RuntimeEnvironment.setQualifiers("w339dp-h800dp-mdpi")
        // At 339 dp the bar gets its fixed 270 px width and only a 35 px bottom margin. At 338 dp
        // it matches the parent with 34 px margins on three sides and is aligned to the bottom.
        val wide = VideoControllerView.LayoutParamsFactory.create(activity())
        assertEquals(listOf(270, 0, 0, 35), listOf(wide.width, wide.leftMargin, wide.rightMargin, wide.bottomMargin))
        RuntimeEnvironment.setQualifiers("w338dp-h800dp-mdpi")
        val narrow = VideoControllerView.LayoutParamsFactory.create(activity())
        assertEquals(listOf(RelativeLayout.LayoutParams.MATCH_PARENT, 34, 34, 34),
            listOf(narrow.width, narrow.leftMargin, narrow.rightMargin, narrow.bottomMargin))
        assertEquals(RelativeLayout.TRUE, narrow.rules[RelativeLayout.ALIGN_PARENT_BOTTOM])
    }

    @Test
    fun countDownIsMinutesAndSecondsWhateverTheTimeZone() {
        val zone = TimeZone.getDefault()
        // With a half-hour zone, formatting in local time would show up in the minutes, so 65000
        // ms must still read 01:05. The finally block restores the default zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"))
        try {
            val controller = VideoControllerView(activity(), false)
            assertEquals("00:00", controller.countdownView.text.toString())
            // 599999 ms reads 09:59, so the seconds are truncated, not rounded.
            assertEquals(listOf("00:00", "01:05", "09:59"), listOf(0L, 65_000L, 599_999L).map { controller.timeFormat.format(Date(it)) })
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
