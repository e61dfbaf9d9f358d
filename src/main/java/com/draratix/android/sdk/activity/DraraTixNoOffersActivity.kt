/*
 * Shows the no-ad screen for the NoOffersViewModel in ViewModelHolder, or finishes at once when
 * the holder is empty. onCreate builds a white FrameLayout with a centred title from
 * uiComponents.noAd and a close button at the top end. The close button and the back key both go
 * through close, which reports the dismissal to the view model's listener once and then finishes.
 * parseTitleColor adds a missing '#' so Color.parseColor can read the colour.
 */
package com.draratix.android.sdk.activity

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Tells the user that no ad can be shown, with the title, colour and size of `UiComponents.noAd`.
 * Closing it (close button or back key) tells the script the ad was dismissed.
 */
class DraraTixNoOffersActivity : AppCompatActivity() {
    /**
     * Main.immediate: a call made from a click runs at once, before the activity is destroyed.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var viewModel: NoOffersViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelHolder.noOffersViewModel
        // An empty holder leaves nothing to show or report, so the screen finishes without
        // building a view.
        if (viewModel == null) {
            finish()
            return
        }
        this.viewModel = viewModel
        val noAd = viewModel.uiComponents.noAd

        val layout = FrameLayout(this)
        layout.setBackgroundColor(Color.WHITE)
        val title = TextView(this).apply {
            id = TITLE_ID
            text = noAd.title
            setTextColor(parseTitleColor(noAd.titleColor))
            // titleSize is read as scaled pixels (sp), so it follows the user's font scale.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, noAd.titleSize.toFloat())
            gravity = Gravity.CENTER
        }
        layout.addView(title, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        val closeButton = ImageButton(this).apply {
            id = CLOSE_BUTTON_ID
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            contentDescription = "Close"
            setOnClickListener { close() }
        }
        layout.addView(closeButton, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        setContentView(layout)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        close()
    }

    private fun close() {
        // viewModel is cleared before reporting. A second click or back press then returns here,
        // so onAdDismissed is reported only once.
        val viewModel = viewModel ?: return
        this.viewModel = null
        // Launched from a click on the main thread, Main.immediate starts the call before finish()
        // and before onDestroy cancels the scope.
        scope.launch { viewModel.listener.onAdDismissed(true) }
        finish()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        const val TITLE_ID = 0x0d0a0001
        const val CLOSE_BUTTON_ID = 0x0d0a0002
    }
}

/**
 * Colours come as "#282828" or as "FFFFFF" without the '#'.
 */
internal fun parseTitleColor(color: String): Int =
    Color.parseColor(if (color.startsWith("#")) color else "#$color")
