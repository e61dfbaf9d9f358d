/*
 * The calls the script can make on a banner presenter, which reach it through
 * BannerPresenterAdapter. DraraTixBannerPresenter implements each one by acting on its banner
 * view, its visibility tracker, the SDK's browser overlay or an Android intent.
 */
package com.draratix.android.sdk.banner

/**
 * The banner presenter as [BannerPresenterAdapter] drives it. Each method is named for the adapter
 * method that calls it.
 */
internal interface AdWebController {
    /** The ad is loaded; the banner view shows it. */
    fun loadAdSuccess()

    /** Samples the banner view every [intervalTime] ms. */
    fun startVisibilityTracking(intervalTime: Long, threshold: Int)

    /** The banner view hears the failure. */
    fun loadAdFailed(error: String)

    /** The banner view hears the click. */
    fun onAdClicked()

    /** Saves the picture at [url] to the device. */
    fun storePicture(url: String)

    /**
     * Ends the sampling begun by startVisibilityTracking, so no further samples reach the script
     * until tracking is started again.
     */
    fun stopVisibilityTracking()

    /** Opens the calendar insert screen for the event in [data]. */
    fun createCalendarEvent(data: String)

    /** The SDK's own browser was closed. */
    fun draraTixBrowserClosed()

    /** Opens [data] (a URL) in another application. */
    fun openOutsideApplication(data: String)

    /** Opens the SDK's own browser for the view model [viewModelIdentifier]. */
    fun showDraraTixBrowser(viewModelIdentifier: String)

    /** Opens [url] in the device's browser. */
    fun showPlatformBrowser(url: String)
}
