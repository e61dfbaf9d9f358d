package com.draratix.android.sdk.banner

/**
 * The banner presenter as [BannerPresenterAdapter] drives it. Each method does what the adapter
 * method that calls it is named for.
 */
internal interface AdWebController {
    /** loadAdSuccess: the ad is loaded; the banner view shows it. */
    fun dispose()

    /** startVisibilityTracking: samples the banner view every [intervalTime] ms. */
    fun setVisibility(intervalTime: Long, threshold: Int)

    /** loadAdFailed: the banner view hears the failure. */
    fun loadUrl(error: String)

    /** onAdClicked: the banner view hears the click. */
    fun start()

    /** storePicture: saves the picture at [url] to the device. */
    fun setContent(url: String)

    /** stopVisibilityTracking. */
    fun reset()

    /** createCalendarEvent: opens the calendar insert screen for the event in [data]. */
    fun evaluate(data: String)

    /** draraTixBrowserClosed: the SDK's own browser was closed. */
    fun stop()

    /** openOutsideApplication: opens [data] (a URL) in another application. */
    fun postEvent(data: String)

    /** showDraraTixBrowser: opens the SDK's own browser for the view model [viewModelIdentifier]. */
    fun navigate(viewModelIdentifier: String)

    /** showPlatformBrowser: opens [url] in the device's browser. */
    fun sendMessage(url: String)
}
