/*
 * Hosts the offer's web view for the DraraTixBaseViewController in ViewModelHolder, finishing at
 * once when there is none. onCreate sets the orientation from the ad, calls attach to get the
 * container and lays it out above an optional footer. Every later lifecycle call, activity result,
 * permission result and back press is forwarded to the controller. onDestroy forwards first and
 * then drops the controller, so nothing reaches it afterwards.
 */
package com.draratix.android.sdk.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.sdk.model.ad.AdWithTrafficHeader
import com.draratix.android.sdk.model.ad.Orientation

/**
 * Shows an offer: its web view (loading the offer's catalog frame) filling the screen, with the
 * footer of a web traffic offer (with its header's value) under it, in the orientation the offer
 * allows. The offer's view model ([DraraTixBaseViewController]) hears the activity's events.
 */
class DraraTixOfferViewerActivity : AppCompatActivity() {
    private var viewController: DraraTixBaseViewController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewController = ViewModelHolder.offerViewModel
        if (viewController == null) {
            finish()
            return
        }
        this.viewController = viewController
        val ad = viewController.ad
        // PORTRAIT and LANDSCAPE follow the sensor within that orientation, either way up. Any
        // other value leaves the orientation to the system.
        requestedOrientation = when (ad.allowedOrientation) {
            Orientation.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            Orientation.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }

        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // attach supplies the container and starts its loading, so it must run before the
        // container is given its id and placed.
        val container = viewController.attach(this)
        container.id = WEB_VIEW_CONTAINER_ID
        // A height of 0 with weight 1 gives the web view all the height the footer leaves.
        layout.addView(container, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        // Only a traffic-header ad has a footer, and it shows only when enabled. With a header the
        // text has two lines: header "A" and text "B" give "A\nB". Without a header only the text
        // is shown.
        val footer = (ad as? AdWithTrafficHeader)?.footer
        if (footer != null && footer.enabled) {
            layout.addView(TextView(this).apply {
                id = FOOTER_ID
                text = footer.header?.let { "$it\n${footer.text}" } ?: footer.text
            })
        }
        setContentView(layout)
    }

    override fun onResume() {
        super.onResume()
        viewController?.onResume()
    }

    override fun onPause() {
        viewController?.onPause()
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewController?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        viewController?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The script decides whether the back key closes the offer.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        viewController?.onBackPressed()
    }

    override fun onDestroy() {
        viewController?.onDestroy()
        viewController = null
        super.onDestroy()
    }

    companion object {
        const val WEB_VIEW_CONTAINER_ID = 0x0d0a0021
        const val FOOTER_ID = 0x0d0a0022
    }
}
