/*
 * Relays a video controller's callbacks to the JavaScript side through a single JsViewModelBridge,
 * which is the only state the class holds. Most methods publish a fixed event name, some with a
 * small map of arguments. The query methods instead read a named property back from the bridge and
 * cast it. No call order is imposed here, since each method is a single independent call on the
 * bridge.
 */
package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.presentation.JsViewModel
import com.draratix.android.sdk.presentation.JsViewModelBridge
import com.draratix.android.sdk.utility.PermissionResult
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * A controller class that lets us bridge from Android into JS.
 *
 * @suppress
 */
internal class PresentationEventBridge(
    eventPublisher: JsViewModelBridge
) : VideoControllerListener {
    val eventPublisher: JsViewModelBridge = eventPublisher

    /**
     * Each PermissionResult becomes a JSONObject with "permission" and "granted" keys. The list
     * goes under "permissions", and requestId goes under "permissionId" so the JS side can match
     * the response to its request.
     */
    override fun sendPermissionResponse(permissionResults: ArrayList<PermissionResult>, requestId: Int) {
        eventPublisher.publishEvent(
            "permissionResponse",
            mapOf(
                "permissions" to permissionResults.map {
                    JSONObject()
                        .put("permission", it.permission)
                        .put("granted", it.granted)
                },
                "permissionId" to requestId
            )
        )
    }

    /**
     * The event sent is exactly the string literal shown, with no arguments, and is not derived
     * from the method name; the methods below follow the same pattern.
     */
    override fun showControls() {
        eventPublisher.publishEvent("cancelDialogExitPressed", null)
    }

    override fun hideControls() {
        eventPublisher.publishEvent("clearBrowserRequest", null)
    }

    override fun onBackPressed() {
        eventPublisher.publishEvent("didTapClose", null)
    }

    override fun dismiss() {
        eventPublisher.publishEvent("internetLossDetected", null)
    }

    override fun onPause() {
        eventPublisher.publishEvent("nativeClosePressed", null)
    }

    override fun onResume() {
        eventPublisher.publishEvent("onBackButtonPressed", null)
    }

    override fun onDestroy() {
        eventPublisher.publishEvent("onClose", null)
    }

    override fun onStop() {
        eventPublisher.publishEvent("onErrorDialogOKPressed", null)
    }

    override fun getUrl(): String {
        // The value returned by publishEvent is cast to a non-null String, so a null or non-String
        // result throws at the cast.
        return eventPublisher.publishEvent("openMeasurementCustomData", null) as String
    }

    override fun refresh() {
        eventPublisher.publishEvent("restoreState", null)
    }

    override fun onShow() {
        eventPublisher.publishEvent("vastVideoNotFound", null)
    }

    override fun onHide() {
        eventPublisher.publishEvent("didTapFinish", null)
    }

    override fun onLoad() {
        eventPublisher.publishEvent("didTapNext", null)
    }

    override fun onError() {
        eventPublisher.publishEvent("webTrafficPageMinTimeComplete", null)
    }

    /**
     * Width and height are sent unchanged as integers under their own keys.
     */
    override fun setDimensions(width: Int, height: Int) {
        eventPublisher.publishEvent(
            "containerSizeChange",
            mapOf(
                "width" to width,
                "height" to height
            )
        )
    }

    /**
     * nativeObject must be a CoroutineScope; any other type throws ClassCastException before
     * setPresenter runs.
     */
    override fun sendNativeObject(nativeObject: Any) {
        eventPublisher.setPresenter(nativeObject as CoroutineScope)
    }

    override fun setControlsVisible(visible: Boolean) {
        eventPublisher.publishEvent(
            "containerVisibleChange",
            mapOf(
                "visible" to visible
            )
        )
    }

    /**
     * A null url is sent as an empty string, so the "url" key is always present.
     */
    override fun sendImageCaptured(url: String?) {
        eventPublisher.publishEvent(
            "imageCaptured",
            mapOf(
                "url" to (url ?: "")
            )
        )
    }

    override fun reportUnknownError(message: String) {
        eventPublisher.reportUnknownError(message)
    }

    /**
     * The cast is non-nullable, so an absent or non-Boolean property throws instead of reading as
     * false; isMuted and isFinished behave the same way.
     */
    override fun isReady(): Boolean {
        return eventPublisher.getProperty("adCompleted") as Boolean
    }

    override fun setStatus(url: String) {
        eventPublisher.publishEvent(
            "windowOpenAttempt",
            mapOf(
                "url" to url
            )
        )
    }

    override fun isMuted(): Boolean {
        return eventPublisher.getProperty("closable") as Boolean
    }

    override fun isFinished(): Boolean {
        return eventPublisher.getProperty("payoutComplete") as Boolean
    }

    /**
     * The nullable cast lets a missing property come back as null rather than throwing.
     */
    override fun getTitle(): String? {
        return eventPublisher.getProperty("thankYouUrl") as String?
    }

    /**
     * Returns the bridge's view model identifier directly, without a property lookup.
     */
    override fun getCurrentUrl(): String {
        return eventPublisher.viewModelIdentifier
    }

    override fun getViewingId(): String? {
        return eventPublisher.getProperty("viewingId") as String?
    }

    /**
     * Removes the view model from the bridge and publishes nothing.
     */
    override fun dispatchPendingEvents() {
        eventPublisher.removeViewModel()
    }
}
